/*
 * Lists hydrants around a given coordinate, paging with pull-to-refresh and load-more, and
 * searches again when a keyword event arrives. show packs the coordinate into the arguments, and
 * onCreate reads it and registers for SearchEvent. Every load, whether initial, refresh, load-more
 * or keyword, goes through searchNearby, which posts the current page with type "hydrant". Page 1
 * replaces mInfoList and later pages append. mLoadedPage records the last page that succeeded.
 */
package cc.xf119.lib.act.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.AroundHydrantAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.HydrantListResult;
import cc.xf119.lib.event.SearchEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消防栓(周边信息)^
 */
public class AroundHydrantListFmt extends BaseFmt {

	MaterialRefreshLayout mMaterialRefreshLayout;
	AroundHydrantAdapter mAdapter;
	ListView mListView;

	private static final String LAT_LNG = "lat_lng";
		
	private LatLng mLatLng;
	/**
	 * mCurrentPage is the page being requested, and mLoadedPage the last one stored. Load-more
	 * asks for mLoadedPage + 1, so a failed page is retried.
	 */
	private int mCurrentPage = 1;
	private int mLoadedPage = 0;
	private ArrayList<HydrantInfo> mInfoList = new ArrayList<HydrantInfo>();
	/**
	 * Sent as "k", and replaced by each SearchEvent.
	 */
	public String mKeyword = "";

	public static AroundHydrantListFmt show(LatLng latlng) {
		AroundHydrantListFmt fmt = new AroundHydrantListFmt();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LAT_LNG, latlng);
		fmt.setArguments(bundle);
		return fmt;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLatLng = getArguments().getParcelable(LAT_LNG);
		
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.around_hydrant_fmt, null);
		
		mMaterialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.around_hydrant_refresh);
		mListView = (ListView)view.findViewById(R.id.around_hydrant_lv);
		
		mAdapter = new AroundHydrantAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		// The first page loads as soon as the view is built, before the refresh listener is
		// attached.
		searchNearby();
		
		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				searchNearby();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = mLoadedPage + 1;
				searchNearby();
			}
		});
		
		return view;
	}
	
	/**
	 * EventBus calls this for each SearchEvent and delivers it on the main thread.
	 */
	public void onEventMainThread(SearchEvent event) {
		mKeyword = event.keyword;
		// Resetting to page 1 makes success clear the previous keyword's rows.
		mCurrentPage = 1;// 新关键字从第一页查起
		searchNearby();
	}
	
	private void searchNearby() {
		// Without a coordinate, only the toast is shown and nothing is requested.
		if (mLatLng == null) {
			toast("定位失败！");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("lng" , String.valueOf(mLatLng.longitude));
 		map.put("lat" , String.valueOf(mLatLng.latitude));
		map.put("type", "hydrant");
 		map.put("fq"  , "state:1");
 		map.put("page",  "" + mCurrentPage);
 		map.put("k", mKeyword);// 搜索关键字
		
 		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/general/search/s"), map, new LoadingCallback<HydrantListResult>(getActivity(), mMaterialRefreshLayout) {
 			@Override
 			public void success(HydrantListResult result) {
 				if (result != null && result.body != null) {
 					// Page 1 replaces the list and other pages append. A null result or body
 					// leaves the list and mLoadedPage as they were.
 					if (mCurrentPage == 1) {
 						mInfoList.clear();
 					}
 					mInfoList.addAll(result.body);
 					mLoadedPage = mCurrentPage;
 					mAdapter.setList(mInfoList);
 				}
 			}
 		});
 	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
