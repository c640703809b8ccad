/*
 * Lets the user pick dispatch organisations near the unit, in single or multi-select mode, and
 * returns the choice to the caller. processLogic reads the unit id, preselected org ids, mode and
 * car ids from the intent, builds the list adapter, then posts the unit's stored coordinates to
 * the server. When the reply arrives, the list is replaced and any orgs matching the preselected
 * ids are marked. In multi mode, the confirm button returns the selected list directly. In single
 * mode it opens SelectCarAct for the chosen org, and a result with request code 11 returns that
 * org together with the chosen car.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.adapter.SelectAroundOrgsAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *1、选择附近机构
 */
public class SelectAroundOrgsAct extends BaseAct {

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.select_around_orgs_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		mRecyclerView = (RecyclerView) findViewById(R.id.select_around_orgs_recycleView);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		setTopTitle("选择出动中队");
		mTVTopRight.setText("确定");
		// The confirm button is the top-right text view; it triggers next().
		mTVTopRight.setOnClickListener(v -> next());

		mUnitId = ActUtil.getString(this, "param_1");
		mOrgIds = (List<String>) getIntent().getSerializableExtra("param_2");
		if(mOrgIds == null){
			mOrgIds = new ArrayList<>();
		}
		// Mode defaults to single when the caller passes no "param_3".
		mModel = getIntent().getIntExtra("param_3",MODEL_SINGLE);
		mCarIds = (ArrayList<String>) getIntent().getSerializableExtra("param_4");

		mCarIds = mCarIds != null ? mCarIds : new ArrayList<>();

		mAdapter = new SelectAroundOrgsAdapter(this,mInfos,mModel);
		// Looks the item up in mInfos, which after loading is the list returned by the server.
		mAdapter.setOnItemClickListener((view, position) -> {
			AroundInfo bean = mInfos.get(position);
			if (bean == null) {
				return;
			}
			if(mAdapter != null){
				mAdapter.clickItem(bean);
			}
		});

		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
		loadOrgs();
	}

	private void next(){
		// In single mode nothing happens until one org is selected; that org's geoId is passed on
		// with the car ids.
		if(mModel == MODEL_SINGLE){
			AroundInfo info = getSingleInfo();
			if(info != null){
				SelectCarAct.show(this,info.geoId,mCarIds);
			}
		}else {
			if(mAdapter != null && mAdapter.getSelected() != null && mAdapter.getSelected().size() > 0){
				Intent intent = new Intent();
				// Multi mode finishes only when at least one org is selected, returning the whole
				// selection under "param_1".
				intent.putExtra("param_1", (ArrayList) mAdapter.getSelected());
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		}
	}

	private void loadOrgs(){
		// Coordinates come from shared preferences; when either is missing, no request is sent and
		// the list stays empty.
		String lat = (String) SpUtils.getParam(this, "unit_lat","");
		String lng = (String) SpUtils.getParam(this, "unit_lng","");
		if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
			toast("定位失败！");
			return;
		}
		Map<String,String> map = new HashMap<>();
		map.put("enterpriseId",mUnitId);
		map.put("lat",lat);
		map.put("lng",lng);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/deploy/modify/org/selector"), map, new LoadingCallback<AroundResult>(this, null) {
			@Override
			public void success(AroundResult result) {
				// A null result or body leaves the previous list and selection unchanged.
				if(result != null && result.body != null){
					mInfos = result.body;
					mAdapter.setList(mInfos);
					updateSelectedList();
				}
			}
		});
	}

	//更新已选机构
	private void updateSelectedList(){
		// Matches preselected ids to loaded orgs by geoId, ignoring case. Orgs with a null or
		// empty geoId are skipped, and each org is added at most once because the inner loop
		// breaks on the first match.
		if(mOrgIds != null && mOrgIds.size() >0 && mInfos != null && mInfos.size() > 0){
			List<AroundInfo> infos = new ArrayList<>();
			for(AroundInfo info : mInfos){
				if(info != null && !TextUtils.isEmpty(info.geoId)){
					for(String orgId : mOrgIds){
						if(orgId.equalsIgnoreCase(info.geoId)){
							infos.add(info);
							break;
						}
					}
				}
			}

			if(infos != null && infos.size() > 0){
				mAdapter.setSelectedInfos(infos);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
			case REQUEST_CODE:

				break;
			// Code 11 is the car-picker result. Returns the selected org as "param_1" and the
			// chosen CarInfo as "param_2", then closes.
			case 11:
				CarInfo cardInfo = (CarInfo) data.getSerializableExtra("param_1");
				if(cardInfo == null){
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("param_1",getSingleInfo());
				intent.putExtra("param_2",cardInfo);
				setResult(Activity.RESULT_OK,intent);
				finish();
				break;
			}
		}
	}

	/**
	 * Returns the first selected org, or null when nothing is selected.
	 */
	private AroundInfo getSingleInfo() {
		AroundInfo info = null;
		if(mAdapter != null && mAdapter.getSelected() != null && mAdapter.getSelected().size() > 0){
			info = mAdapter.getSelected().get(0);
		}
		return info;
	}

	public static void show(Activity context, String unitId, ArrayList<String> orgIds, int model, ArrayList<String> carIds) {
		Intent intent = new Intent(context,SelectAroundOrgsAct.class);
		intent.putExtra("param_1",unitId);
		intent.putExtra("param_2",orgIds);
		intent.putExtra("param_3",model);
		intent.putExtra("param_4",carIds);
		// Starts for a result with REQUEST_CODE, so the caller receives whatever next() or
		// onActivityResult sets.
		context.startActivityForResult(intent,REQUEST_CODE);
	}

	private String mUnitId;
	private int mModel;
	private List<AroundInfo> mInfos = new ArrayList<>();
	private List<String> mOrgIds = new ArrayList<>();
	private ArrayList<String> mCarIds = new ArrayList<>();

	RecyclerView mRecyclerView;
	private SelectAroundOrgsAdapter mAdapter;

	public static final int REQUEST_CODE = 12;
	public static final int MODEL_SINGLE = 1;//单选模式
	public static final int MODEL_MUITL = 2;//多选模式
}
