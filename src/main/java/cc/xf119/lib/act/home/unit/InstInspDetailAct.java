/*
 * Shows one inspection record of a building inst: where and when it was made, its description,
 * attached media and, optionally, a header about the inspected inst. show passes the inspection id
 * and a showInfo flag. processLogic reads both and calls loadDatas, whose callback stores
 * result.body and runs updateUI. Tapping the header opens InstDetailAct for the inst named in the
 * record, and InstDetailAct's rows open this screen with showInfo false.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.InstInspDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class InstInspDetailAct extends BaseAct {

	public String mInstInspectionId;
	View rl_info;
	ImageView iv_userHead;
	TextView tv_userName;
	TextView tv_orgName;
	// 巡检正文
	TextView tv_location;
	TextView tv_time;
	TextView tv_desc;
	LinearLayout ll_content;

	// 巡检人员
	TextView tv_optionUser;
	TextView tv_optionTime;
	TextView tv_optionLocation;

	public InstInspInfo mInstInspInfo;
	private LayoutInflater mLayoutInflater;
	public LinearLayout.LayoutParams params;

	/**
	 * When false, the rl_info header stays hidden; it defaults to false if the extra is missing.
	 */
	public boolean showInfo = false;

	// --------------------------------------------------------------------------------
	// Public
	// --------------------------------------------------------------------------------
	public static void show(Context mContext, String instInspId, boolean showInfo) {
		Intent mIntent = new Intent(mContext, InstInspDetailAct.class);
		mIntent.putExtra("param_1", instInspId);
		mIntent.putExtra("param_2", showInfo);
		mContext.startActivity(mIntent);
	}

	// --------------------------------------------------------------------------------
	// Override
	// --------------------------------------------------------------------------------
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.inst_insp_detail_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		rl_info = findViewById(R.id.inst_insp_detail_rl_info);
		iv_userHead = (ImageView) findViewById(R.id.inst_insp_detail_iv_userHead);
		tv_userName = (TextView) findViewById(R.id.inst_insp_detail_tv_userName);
		tv_orgName = (TextView) findViewById(R.id.inst_insp_detail_tv_orgName);
		tv_location = (TextView) findViewById(R.id.inst_inspection_detail_tv_location);
		tv_time = (TextView) findViewById(R.id.inst_inspection_detail_tv_time);
		tv_desc = (TextView) findViewById(R.id.inst_inspection_detail_tv_desc);
		ll_content = (LinearLayout) findViewById(R.id.inst_inspection_detail_ll_content);
		tv_optionUser = (TextView) findViewById(R.id.inst_insp_detail_tv_user);
		tv_optionTime = (TextView) findViewById(R.id.inst_insp_detail_tv_time);
		tv_optionLocation = (TextView) findViewById(R.id.inst_insp_detail_tv_location);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[] { R.id.inst_insp_detail_rl_info });
	}

	@Override
	protected void processLogic() {
		setTopTitle("巡检详情");
		mInstInspectionId = ActUtil.getString(this, "param_1");
		showInfo = getIntent().getBooleanExtra("param_2", false);
		mLayoutInflater = LayoutInflater.from(this);
		// Data is loaded from processLogic only; nothing in this class reloads it on resume.
		loadDatas();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.inst_insp_detail_rl_info) {
			// The header navigates only when the record carries an inst with a non-empty
			// buildingInstId.
			if ((mInstInspInfo != null) && (mInstInspInfo.object != null))
			{
				if (!TextUtils.isEmpty(mInstInspInfo.object.buildingInstId))
				{
					InstDetailAct.show(this, mInstInspInfo.object.buildingInstId);
				}
			}
		}
	}

	private void updateUI() {
		if (mInstInspInfo != null) {
			// The header's visibility depends on showInfo alone. Its contents are filled only when
			// object is present.
			rl_info.setVisibility(showInfo ? View.VISIBLE : View.GONE);
			if(mInstInspInfo.object != null){
			    // The inst's picture, name and location fill the header's user-style views, with
			    // the picture drawn rounded.
			    GlideUtils.showRound(this, Config.getImageOrVideoPath(mInstInspInfo.object.buildingInstPic, "Android_Image_120_120"), iv_userHead, 3);
			    tv_userName.setText(BaseUtil.getStringValue(mInstInspInfo.object.buildingInstName));
			    tv_orgName.setText(mInstInspInfo.object.buildingInstLocation);
			}
			tv_location.setText(mInstInspInfo.inspectionLocation);
			tv_time.setText(BaseUtil.getTimeStr(mInstInspInfo.inspectionCreateTime));
			tv_desc.setText(mInstInspInfo.inspectionDescription);

			// The media view replaces any earlier content. The tv_option fields are filled only
			// when there is at least one media item; with none, ll_content and those fields keep
			// their layout values.
			if (mInstInspInfo.medias != null && mInstInspInfo.medias.size() > 0) {
				View view = ViewUtils.getDetailView(this, false, false, "", false, "", "", false, "", false, "", true, mInstInspInfo.medias);
				ll_content.removeAllViews();
				ll_content.addView(view);
				tv_optionUser.setText(BaseUtil.getStringValue(mInstInspInfo.userName));
				tv_optionTime.setText(BaseUtil.getTimeStr(mInstInspInfo.inspectionCreateTime));
				tv_optionLocation.setText(BaseUtil.getStringValue(mInstInspInfo.inspectionLocation));
			}
		}
	}

	public void loadDatas() {
		Map<String, String> mMap = new HashMap<>();
		mMap.put("id", mInstInspectionId);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/inspection/detail"), mMap, new LoadingCallback<InstInspDetailResult>(this, null) {

			@Override
			public void success(InstInspDetailResult result) {
				// updateUI does nothing when body is null.
				mInstInspInfo = result.body;
				updateUI();
			}
		});
	}
}
