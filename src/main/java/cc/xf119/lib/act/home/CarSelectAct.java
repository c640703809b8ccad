/*
 * Shows a paged list of nearby cars, lets the user select some, and returns them to the calling
 * activity. show passes the already selected cars, a level, a reinforcement flag and an event id,
 * and initParams reads them back. The list is empty until a location fix arrives, because every
 * load needs mLatLng. The first fix loads page 1, pull-to-refresh reloads page 1, and load-more
 * asks for the page after the last one loaded. The adapter reports selection changes through
 * onClick(ArrayList), and the top-right button returns them under "CarInfoList" with RESULT_OK.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.task.TaskAddAct;
import cc.xf119.lib.adapter.CarSelectListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.CarListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarSelectAct extends BaseAct implements CarSelectListAdapter.ItemClicked
{

	MaterialRefreshLayout mMaterialRefreshLayout;
	ListView mListView;

	CarSelectListAdapter mAdapter;

	/**
	 * mCurrentPage is the page being requested and mLoadedPage is the last page that succeeded.
	 * For example, with pages 1 and 2 loaded, load-more asks for page 3; if success never runs for
	 * it, mLoadedPage stays 2 and the next load-more asks for page 3 again.
	 */
	private int mCurrentPage = 1;
	private int mLoadedPage = 0;
	private ArrayList<CarInfo> mInfos = new ArrayList<>();
	private LatLng mLatLng;
	//等级
	private int mLevel;

	//事件ID
	private String mEventId = "";

	//true:增援选择，false:非增援选择
	public boolean mZengYuan = false;

	private ArrayList<CarInfo> mSelectedList = new ArrayList<>();

	public static final int REQUEST_CODE = 12;
	/**
	 *
	 * @param context
	 * @param list
	 * @param level 级别
	 * @param ZengYuan 是否为增援选择 true是
	 * @param eventId 事件ID
	 */
	public static void show(Activity context,ArrayList<CarInfo> list, int level, boolean ZengYuan, String eventId)
	{
		Intent intent = new Intent(context,CarSelectAct.class);
		intent.putExtra("param_1", list);
		intent.putExtra("param_2", level);
		intent.putExtra("param_3", ZengYuan);
		intent.putExtra("param_4", eventId);

		// The caller must be an Activity so the selection comes back to it with REQUEST_CODE 12.
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.car_select_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(
				mRLTopLeft,
				mTVTopTitle,
				mTVTopRight
		);
	}

	@Override
	protected void findViews() {
		mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.car_select_refresh);
		mListView = (ListView) findViewById(R.id.car_select_lv);
	}

	@Override
	protected void setListener() {

	}

	private void initParams()
	{
		// A missing list becomes an empty one, the level defaults to 1, the flag to false, and a
		// null event id becomes "".
		mSelectedList = (ArrayList<CarInfo>) getIntent().getSerializableExtra("param_1");
		mSelectedList = mSelectedList != null ? mSelectedList : new ArrayList<>();

		mLevel = getIntent().getIntExtra("param_2", 1);

		mZengYuan = getIntent().getBooleanExtra("param_3", false);

		mEventId = ActUtil.getString(this, "param_4");
		mEventId = !TextUtils.isEmpty(mEventId) ? mEventId : "";
	}

	@Override
	protected void processLogic() {
		initParams();

		if (mZengYuan) {
			setTopTitle("选择增援车辆");
		} else {
			setTopTitle("选择车辆");
		}

		mTVTopRight.setText("确定");

		// The adapter gets the preselected list and the flag; later selections arrive in
		// onClick(ArrayList).
		mAdapter = new CarSelectListAdapter(this,mSelectedList,mZengYuan);
		mAdapter.setmItemClick(this);
		mListView.setAdapter(mAdapter);

		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = mLoadedPage + 1;
				loadDatas();
			}
		});

		new LocationUtil(this).startLocation();
	}

	@Override
	public void getLocationLatLng(LatLng latlng) {

		// Each non-null fix replaces mLatLng and reloads the current page, which is page 1 before
		// any paging.
		runOnUiThread(() -> {
			if (latlng != null)
			{
				mLatLng = latlng;
				loadDatas();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v==mTVTopRight)
		{
			// Confirm returns only when at least one car is selected. The TaskAddAct target in the
			// intent plays no part in setResult; only the extra is delivered.
			if (mSelectedList != null && mSelectedList.size() > 0) {
				Intent intent = new Intent(this,TaskAddAct.class);
				intent.putExtra("CarInfoList", mSelectedList);
				setResult(Activity.RESULT_OK,intent);

				finish();
			} else {
				toast("请选择车辆！");
			}
		}
	}

	private void loadDatas() {
		// Refresh or load-more before the first fix does nothing, since results depend on
		// position.
		if (mLatLng == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("eventId", mEventId);
		map.put("level", mLevel+"");
		map.put("lat", mLatLng.latitude + "");
		map.put("lng", mLatLng.longitude + "");
		map.put("page", mCurrentPage + "");

		OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/fight/engine/nearbyCars"), map, new LoadingCallback<CarListResult>(this,mMaterialRefreshLayout) {
			@Override
			public void success(CarListResult result)
			{
				// A null body leaves the shown list unchanged. Page 1 replaces the list and later
				// pages append to it.
				if	(result.body!=null) {
					// Page 1 clears the list before appending, so a refresh never duplicates cars.
					if (mCurrentPage == 1) mInfos.clear();
					mInfos.addAll(result.body);
					mLoadedPage = mCurrentPage;
					mAdapter.setList(mInfos);
				}
			}
		});
	}

	@Override
	public void onClick(ArrayList<CarInfo> contactList)
	{
		// A null list from the adapter keeps the previous selection. The button then shows the
		// count, for example "确定(3)" for three cars.
		if (contactList != null) {
			mSelectedList = contactList;
		}

		mTVTopRight.setText("确定("+mSelectedList.size()+")");
	}
}
