/*
 * A form for a building location: name, address and the jurisdiction org. It is filled either from
 * the server by building id (param_1) or from a passed BuildInfo (param_2). Once both coordinates
 * are known, nearby orgs of type X4 are fetched to fill the org picker. Save checks the three
 * inputs and posts JSON to the modify endpoint. A non-empty result body is returned as BuildId and
 * BuildName with RESULT_OK, and the screen then closes.
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.BuildDetailResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildJsonBean;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateBuildAct extends BaseAct {

	EditText et_title, et_address;
	RelativeLayout rl_select_org;
	TextView tv_org;

	/**
	 * Used only by the BuildInfo variant of show; the caller's onActivityResult receives BuildId
	 * and BuildName.
	 */
	public static final int REQUEST_CODE = 11;

	private String mBuildId;
	/**
	 * Copied from the loaded info and sent unchanged in save; the user cannot edit them here.
	 */
	private String mLat, mLng;
	private BuildInfo mInfo;
	/**
	 * Stays empty until loadOrgs returns, so an earlier tap on the org row opens a sheet with no
	 * items.
	 */
	private ArrayList<AroundInfo> mAroundInfos = new ArrayList<>();
	private String mOrgId;

	/**
	 * Started with startActivity, so the result set in save is not delivered to the caller.
	 */
	public static void show(Activity context, String buildId) {
		Intent intent = new Intent(context, CreateBuildAct.class);
		intent.putExtra("param_1", buildId);
		context.startActivity(intent);
	}

	public static void show(Activity context, BuildInfo info) {
		Intent intent = new Intent(context, CreateBuildAct.class);
		intent.putExtra("param_2", info);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected BaseAct getAct() {
		return CreateBuildAct.this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.create_build_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		et_title = (EditText) findViewById(R.id.create_build_et_title);
		et_address = (EditText) findViewById(R.id.create_build_et_address);
		rl_select_org = (RelativeLayout) findViewById(R.id.create_build_rl_select_org);
		tv_org = (TextView) findViewById(R.id.create_build_tv_org);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{R.id.create_build_rl_select_org});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.create_build_rl_select_org) {
			selectOrg();
		}
	}

	@Override
	protected void processLogic() {
		setTopTitle("创建位置");
		mTVTopRight.setText("确定");
		mTVTopRight.setOnClickListener(v -> save());

		mBuildId = ActUtil.getString(CreateBuildAct.this, "param_1");
		// A building id means an existing building loaded from the server; otherwise the passed
		// BuildInfo, which may be null, fills the form.
		if (!TextUtils.isEmpty(mBuildId)) {
			loadDatas();
		} else {
			mInfo = (BuildInfo) getIntent().getSerializableExtra("param_2");
			updateUI();
		}
	}

	public void loadDatas() {
		Map<String, String> map = new HashMap<>();
		map.put("id", mBuildId);
		OkHttpHelper.getInstance().post(Config.getRealURL(CreateBuildAct.this, "%s/unit/building/detail"), map,
				new LoadingCallback<BuildDetailResult>(CreateBuildAct.this, false, null) {
					@Override
					public void success(BuildDetailResult result) {
						if (result != null && result.body != null) {
							mInfo = result.body;
							updateUI();
						}
					}
				});
	}

	private void updateUI() {
		if (mInfo != null) {
			// Name and address prefer the geo fields and fall back to the building fields, while
			// latitude and longitude below prefer the building fields and fall back to geo.
			String name = BaseUtil.getStringValue(mInfo.geoTitle);
			if (TextUtils.isEmpty(name)){
				name = BaseUtil.getStringValue(mInfo.buildingName);
			}
			String address = BaseUtil.getStringValue(mInfo.geoLocation);
			if (TextUtils.isEmpty(address)){
				address = BaseUtil.getStringValue(mInfo.buildingLocation);
			}

			et_title.setText(name);
			et_address.setText(address);

			mLat = BaseUtil.getStringValue(mInfo.buildingLocationLat);
			if (TextUtils.isEmpty(mLat)){
				mLat = BaseUtil.getStringValue(mInfo.geoLocationLat);
			}
			mLng = BaseUtil.getStringValue(mInfo.buildingLocationLng);
			if (TextUtils.isEmpty(mLng)){
				mLng = BaseUtil.getStringValue(mInfo.geoLocationLng);
			}

			// Orgs are searched only when both coordinates are non-empty.
			if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
				loadOrgs();
			}

			// Only an existing building takes its org from the info and locks the address; a new
			// one must pick an org from the sheet.
			if (!TextUtils.isEmpty(mBuildId))
			{
				mOrgId = BaseUtil.getStringValue(mInfo.orgId);
				tv_org.setText(BaseUtil.getStringValue(mInfo.orgName));
				et_address.setFocusable(false);
			}
		}
	}

	private void save() {
		String title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			toast("请输入名称！");
			et_title.requestFocus();
			return;
		}
		String location = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(location)) {
			toast("请输入地址！");
			et_address.requestFocus();
			return;
		}
		// Save is blocked until an org id is set, either from the loaded building or from the
		// sheet.
		if (TextUtils.isEmpty(mOrgId)){
			toast("请选择辖区中队！");
			return;
		}

		BuildJsonBean build = new BuildJsonBean(BaseUtil.getStringValue(mBuildId),title,location,mLat,mLng,mOrgId);
		String json = new Gson().toJson(build);

		OkHttpHelper.getInstance().postJson(Config.getRealURL(CreateBuildAct.this, "%s/unit/manager/building/modify"), json,
				new LoadingCallback<StringResult>(CreateBuildAct.this, true, null) {
					@Override
					public void success(StringResult result) {
						// Only a non-empty body closes the screen; otherwise the form stays open
						// for another try.
						if (result != null && !TextUtils.isEmpty(result.body)) {
							Intent intent = new Intent();
							intent.putExtra("BuildId", result.body);
							intent.putExtra("BuildName",title);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	private void loadOrgs() {
		Map<String, String> map = new HashMap<>();
		map.put("lat", BaseUtil.getStringValue(mLat));
		map.put("lng", BaseUtil.getStringValue(mLng));
		// Only the first page of X4 results is requested, so the picker lists just those.
		map.put("type", "X4");
		map.put("page", "1");
		OkHttpHelper.getInstance().post(Config.getRealURL(CreateBuildAct.this, "%s/general/search/s"), map,
				new LoadingCallback<AroundResult>(CreateBuildAct.this, null) {
					@Override
					public void success(AroundResult result) {
						if (result.body != null) {
							mAroundInfos = result.body;
						}
					}
				});
	}

	public void selectOrg() {
		OarageSheetDialog dialog = new OarageSheetDialog(CreateBuildAct.this).builder()
				.setTitle("选择形式")
				.setCancelable(true)
				.setCanceledOnTouchOutside(true);
		// Items are added in mAroundInfos order, which the listener relies on to map a tap back to
		// its entry.
		if (mAroundInfos != null && mAroundInfos.size() > 0) {
			for (AroundInfo info : mAroundInfos) {
				dialog.addSheetItem(info.geoTitle, OarageSheetDialog.SheetItemColor.Blue, mListener);
			}
		}
		dialog.show();
	}

	public OarageSheetDialog.OnSheetItemClickListener mListener = which -> {
		// which is 1-based, so size >= which keeps which-1 in range; with 3 orgs, tapping the
		// third gives which=3 and index 2.
		if (mAroundInfos != null && mAroundInfos.size() >= which){
			AroundInfo info = mAroundInfos.get(which-1);
			mOrgId = info.geoId;
			tv_org.setText(info.geoTitle);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard for both text fields whenever the screen pauses.
		hideSoftInput(et_title, et_address);
	}
}
