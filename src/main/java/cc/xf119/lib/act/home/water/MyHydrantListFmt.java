/*
 * Shows one tab of the hydrant list: it pages through the server list for a single state value and
 * shows it in a ListView inside a pull-to-refresh layout. The state comes from the arguments set
 * by show(). mCurrentPage and mKeyword are shared by the refresh listener, the SearchEvent handler
 * and loadDatas, which posts whatever values they hold at call time. Page 1 replaces mInfoList and
 * later pages append to it. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, so only live fragments receive search events.
 */
package cc.xf119.lib.act.home.water;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MyHydrantAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.HydrantListResult;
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
 * 我的消防栓列表
 */
public class MyHydrantListFmt extends BaseFmt {

    /**
     * Sent unchanged as the "state" request parameter.
     */
    public static final String STATUS_ALL = "";
    public static final String STATUS_OK = "0";
    public static final String STATUS_NO = "1";
    private static final String KEY_STATUS = "STATUS";
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    MyHydrantAdapter mAdapter;
    private String mStatus;
    /**
     * 1-based page for the next request; refresh and search reset it to 1, and load-more adds 1.
     */
    private int mCurrentPage = 1;
    /**
     * Rows from all pages loaded so far; the same list object is handed to the adapter on each
     * success.
     */
    public ArrayList<HydrantInfo> mInfoList = new ArrayList<>();
    public String mKeyword = "";

    /**
     * The state goes into the arguments Bundle rather than a field because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static MyHydrantListFmt show(String status) {
        MyHydrantListFmt fmt = new MyHydrantListFmt();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATUS, status);
        fmt.setArguments(bundle);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been made by show(), which is the only place shown here
        // that sets arguments.
        mStatus = getArguments().getString(KEY_STATUS);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_hydrant_fmt, null);
        initViews(v);

        mAdapter = new MyHydrantAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The first load runs as soon as the view exists: page 1 with an empty keyword.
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
                // Example: after pages 1 and 2 have loaded, this requests page 3 and its rows are
                // appended.
                mCurrentPage ++;
                loadDatas();
            }
        });
        return v;
    }

    private void initViews(View v) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.my_hydrant_refresh);
        mListView = (ListView) v.findViewById(R.id.my_hydrant_lv);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be updated directly. The page
     * counter is reset to 1 so the results replace the list.
     */
    public void onEventMainThread(SearchEvent event) {
        mKeyword = event.keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    private void loadDatas(){
        Map<String,String> map = new HashMap<>();
        map.put("state", mStatus);
        map.put("page", "" + mCurrentPage);
        map.put("keyword", mKeyword);
        String url = Config.getRealURL(getActivity(),
                "%s/my/water/firehyrant/inspection/list");
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<HydrantListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(HydrantListResult hydrantListResult) {
                if (hydrantListResult != null && hydrantListResult.body != null){
                    // Example: a refresh sets page 1, so the old rows are cleared before the new
                    // body is added; on page 2 the body is appended after page 1's rows. A null
                    // result or body leaves the list as it was.
                    if (mCurrentPage == 1){
                        mInfoList.clear();
                    }
                    mInfoList.addAll(hydrantListResult.body);
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further SearchEvents from reaching a fragment
        // that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
