/*
 * Lists fire organisations and stations around a given coordinate, paging with pull-to-refresh and
 * load-more, and searches again whenever a keyword event arrives. The show factory packs the
 * coordinate and a small-station flag into the arguments, and onCreate reads them back and
 * registers for events. Every load goes through searchNearby, which posts the current page to the
 * general search endpoint and merges the rows into mInfoList. Page 1 replaces the list and later
 * pages append to it. Tapping a row opens the organisation detail for its geoId.
 */
package cc.xf119.lib.act.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.AroundFireHoseAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.StationInfo;
import cc.xf119.lib.bean.StationListResult;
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
 * 消防机构、队站(周边信息)^
 */
public class AroundFireHoseListFmt extends BaseFmt {

	MaterialRefreshLayout mMaterialRefreshLayout;
	AroundFireHoseAdapter mAdapter;
	ListView mListView;

	/**
	 * Argument key for the flag that picks small stations (type X5) instead of the X1 to X4 types.
	 */
	private static final String IS_SMALL_STATION = "is_small";
	private boolean mIsSmall = false;

	private static final String LAT_LNG = "lat_lng";
		
	private LatLng mLatLng;
	/**
	 * mCurrentPage is the page the next request asks for, and mLoadedPage is the last page a
	 * successful response stored. If pages 1 and 2 loaded and page 3 failed, mLoadedPage stays 2,
	 * so the next load-more asks for page 3 again.
	 */
	private int mCurrentPage = 1;
	private int mLoadedPage = 0;
	/**
	 * Holds all loaded pages, and the adapter is given this same list.
	 */
	private ArrayList<StationInfo> mInfoList = new ArrayList<StationInfo>();
	/**
	 * Sent as "k" and stays empty until a SearchEvent arrives.
	 */
	public String mKeyword = "";

	public static AroundFireHoseListFmt show(LatLng latlng, boolean isSmall) {
		AroundFireHoseListFmt fmt = new AroundFireHoseListFmt();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LAT_LNG, latlng);
		bundle.putBoolean(IS_SMALL_STATION, isSmall);
		fmt.setArguments(bundle);
		return fmt;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are expected to come from show.
		mLatLng = getArguments().getParcelable(LAT_LNG);
		mIsSmall = getArguments().getBoolean(IS_SMALL_STATION, false);
		
		// Paired with unregister in onDestroy. SearchEvent posts reach onEventMainThread on the
		// main thread.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.around_firehose_fmt, null);
		
		mMaterialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.around_firehose_refresh);
		mListView = (ListView)view.findViewById(R.id.around_firehose_lv);
		
		mAdapter = new AroundFireHoseAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Each row's tag is the adapter's ViewHolder, and rows without a bean are ignored.
				AroundFireHoseAdapter.ViewHolder holder = (AroundFireHoseAdapter.ViewHolder)itemView.getTag();
				if (holder.bean != null) {
					OrgDetailAct.show(getActivity(), holder.bean.geoId);
				}
			}
		});
		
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
				// Derived from mLoadedPage, so a failed page is requested again instead of
				// skipped.
				mCurrentPage = mLoadedPage + 1;
				searchNearby();
			}
		});
		
		return view;
	}
	
	public void onEventMainThread(SearchEvent event) {
		mKeyword = event.keyword;
		// Page 1 makes the success handler clear the results of the old keyword.
		mCurrentPage = 1;// 新关键字从第一页查起
		searchNearby();
	}
	
	private void searchNearby() {
		if (mLatLng == null) {
			toast("定位失败！");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("lng" , String.valueOf(mLatLng.longitude));
 		map.put("lat" , String.valueOf(mLatLng.latitude));
		map.put("type", mIsSmall ? "X5" : "X1,X2,X3,X4");// 小型站页只查 X5
 		map.put("fq"  , "state:1");
 		map.put("page",  "" + mCurrentPage);
 		map.put("k", mKeyword);// 搜索关键字
		
 		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/general/search/s"), map, new LoadingCallback<StationListResult>(getActivity(), mMaterialRefreshLayout) {
 			@Override
 			public void success(StationListResult result) {
 				if (result != null && result.body != null) {
 					// Page 1 replaces the list and other pages append to it. A null result or body
 					// leaves both the list and mLoadedPage unchanged.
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
		// Unregistered before super so no further events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
