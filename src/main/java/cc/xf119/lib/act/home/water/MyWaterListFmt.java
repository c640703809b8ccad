/*
 * Shows a paged, pull-to-refresh list of the user's water records, filtered by a status passed in
 * through show(), and queries again when a SearchEvent arrives. Every load posts state, page and
 * keyword to the inspection list endpoint, and mCurrentPage decides whether the result replaces
 * the rows (page 1) or is appended to them. Refresh and search reset the page to 1 and load-more
 * increments it. EventBus registration in onCreate is paired with the unregister in onDestroy.
 */
package cc.xf119.lib.act.home.water;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MyWaterAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.bean.WaterListResult;
import cc.xf119.lib.event.SearchEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的护水列表
 */
public class MyWaterListFmt extends BaseFmt {

    /**
     * 1-based page sent as "page". The callback reads it too, so the page set before a request
     * decides whether its rows replace or extend the list.
     */
    private int mCurrentPage = 1;

    MyWaterAdapter mAdapter;
    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    /**
     * Holds the rows from every loaded page; the adapter is handed this same list after each load.
     */
    public ArrayList<WaterInfo> mInfoList = new ArrayList<>();

    /**
     * Status values for show(); the chosen one is sent unchanged as the "state" parameter.
     */
    public static final String STATUS_ALL = "";
    public static final String STATUS_OK = "0";
    public static final String STATUS_NO = "1";


    private static final String KEY_STATUS = "STATUS";
    private String mStatus;

    /**
     * Puts the status in the arguments bundle so onCreate can read it back, also when the system
     * recreates the fragment.
     */
    public static MyWaterListFmt show(String status) {
        MyWaterListFmt fmt = new MyWaterListFmt();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATUS, status);
        fmt.setArguments(bundle);
        return fmt;
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was given arguments, as show() does.
        mStatus = getArguments().getString(KEY_STATUS);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_water_fmt, null);

        initViews(view);

        // 适配器
        mAdapter = new MyWaterAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The first load runs with page 1 and an empty keyword.
        loadDatas();

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // For example, page 2 becomes 3, and the callback appends because the page is no
                // longer 1.
                mCurrentPage++;
                loadDatas();
            }
        });
        return view;
    }

    private void initViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.my_water_refresh);
        mListView = (ListView) view.findViewById(R.id.my_water_lv);
    }

    /**
     * Stays empty until a SearchEvent arrives; it is then kept for later refreshes and page loads.
     */
    public String mKeyword = "";

    /**
     * The MainThread suffix has EventBus deliver on the UI thread. The page is reset here, so
     * the reload starts at page 1 and replaces the rows.
     */
    public void onEventMainThread(SearchEvent event) {
        mKeyword = event.keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    private void loadDatas() {

        Map<String, String> map = new HashMap<>();
        map.put("state", mStatus);
        map.put("page", mCurrentPage+"");
        map.put("keyword", mKeyword);

        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(),
                "%s/my/water/naturalwater/inspection/list"), map, new LoadingCallback<WaterListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(WaterListResult result) {
                // A null result or body leaves the list and adapter as they were.
                if (result != null && result.body != null) {
                    if (mCurrentPage == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is destroyed so EventBus keeps no reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
