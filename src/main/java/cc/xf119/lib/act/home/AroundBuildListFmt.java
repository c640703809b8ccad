/*
 * Fragment that lists nearby buildings around the LatLng passed to show() through its arguments,
 * and reloads when a keyword arrives. It registers with EventBus in onCreate and unregisters in
 * onDestroy. In between, each SearchEvent replaces mKeyword and searches again from page 1. Each
 * request posts a "building" search with the current page and keyword. Page 1 replaces mInfoList,
 * later pages append, and the adapter is given the shared list. Loads start from onCreateView,
 * onResume, pull-to-refresh, load-more and search events, and tapping a row opens BuildDetailAct
 * for its geoId.
 */
package cc.xf119.lib.act.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.AroundBuildAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildListResult;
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

public class AroundBuildListFmt extends BaseFmt {

    /**
     * Set from the fragment arguments in onCreate. If it is null, every searchNearby call shows a
     * toast and returns without a request.
     */
    private LatLng mLatLng;
    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;
    private int mCurrentPage = 1;
    private ArrayList<BuildInfo> mInfoList = new ArrayList<BuildInfo>();
    AroundBuildAdapter mAdapter;

    private static final String LAT_LNG = "lat_lng";
    /**
     * Sent as "k" with every page, so load-more stays within the current search.
     */
    public String mKeyword = "";

    public static AroundBuildListFmt show(LatLng latLng) {
        AroundBuildListFmt fmt = new AroundBuildListFmt();
        Bundle data = new Bundle();
        data.putParcelable(LAT_LNG, latLng);
        fmt.setArguments(data);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set, which show() does; a fragment built with the bare
        // constructor has none to read here.
        mLatLng = getArguments().getParcelable(LAT_LNG);
        // Paired with the unregister in onDestroy, so search events are received only between
        // these two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.around_build_fmt, null);

        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.around_build_refresh);
        mListView = (ListView) view.findViewById(R.id.around_build_lv);
        mAdapter = new AroundBuildAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The clicked row's holder is read from the item view's tag, and its bean supplies
                // the geoId for the detail screen.
                AroundBuildAdapter.ViewHolder holder = (AroundBuildAdapter.ViewHolder) itemView.getTag();
                if (holder.bean != null) {
                    BuildDetailAct.show(getActivity(), holder.bean.geoId);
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
                // Raised before the request and sent as "page", so each load-more asks for the
                // next page after the current one.
                mCurrentPage++;
                searchNearby();
            }
        });

        return view;
    }

    /**
     * By EventBus naming, this runs on the main thread. It searches again from page 1.
     */
    public void onEventMainThread(SearchEvent event) {
        mKeyword = event.keyword;
        mCurrentPage = 1;// 新关键字从第一页查起
        searchNearby();
    }

    /**
     * 获取周边数据
     */
    private void searchNearby() {
        if (null == mLatLng) {
            toast("定位失败！");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("lng", String.valueOf(mLatLng.longitude));
        map.put("lat", String.valueOf(mLatLng.latitude));
        map.put("type", "building");
        map.put("fq", "state:1");
        map.put("includeOrg", "true");
        map.put("page", mCurrentPage+"");
        map.put("k", mKeyword);// 搜索关键字
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/general/search/s"), map, new LoadingCallback<BuildListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(BuildListResult result) {
                if (null != result && null != result.body) {
                    // Page 1 replaces the list and later pages append. For example, a new keyword
                    // returning 15 buildings leaves exactly 15 rows, whatever was shown before.
                    if (mCurrentPage == 1) mInfoList.clear();
                    mInfoList.addAll(result.body);
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume goes back to page 1, so pages appended by load-more are replaced when that
        // response arrives.
        mCurrentPage = 1;
        searchNearby();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the superclass teardown stops search events from reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
