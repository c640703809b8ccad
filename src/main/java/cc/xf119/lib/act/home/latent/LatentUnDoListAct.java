/*
 * Lists pending items for the signed-in organization near the device, fetched page by page from
 * "latent/pending/list". Each request needs a valid location. No request is sent until
 * LocationUtil reports one through getLocationLatLng, and each failed attempt starts location
 * again. Pull-to-refresh, onResume and search all reload. Load-more is off, and mCurrentPage is
 * only ever set to 1 here.
 */
package cc.xf119.lib.act.home.latent;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.LatentListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.LatentListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 未处理隐患列表
 */

public class LatentUnDoListAct extends BaseAct {

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    private LatentListAdapter mAdapter;
    private int mCurrentPage = 1;
    private ArrayList<LatentInfo> mInfoList = new ArrayList<LatentInfo>();

    /**
     * Set only from getLocationLatLng once MapUtil.isLatLngEnabled accepts the fix, and loadDatas
     * refuses to send a request without it.
     */
    private LatLng mLatLng = null;

    /**
     * Sent as the keyword parameter on every request: set by doSearch and reset when the search
     * panel closes.
     */
    public String mKeyword = "";

    public static void show(Context context) {
        Intent intent = new Intent(context, LatentUnDoListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.latent_undo_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne); // the search icon is set and handled here; showTopView hid it
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.latent_undo_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.latent_undo_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopRightIv(R.drawable.sousuo_01);
        setTopTitle("未处理隐患");

        // The adapter is given mInfoList, the same list that success later clears and refills.
        mAdapter = new LatentListAdapter(this, true, mInfoList);


        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        // With load-more disabled, onRefreshLoadMore is left empty and only page 1 is ever
        // requested.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage=1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        // The result arrives asynchronously in getLocationLatLng, which triggers the first load.
        new LocationUtil(this).startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentPage = 1;
        // On the first resume mLatLng is still null, so loading waits for the location callback.
        // Later resumes reload immediately.
        if (MapUtil.isLatLngEnabled(mLatLng)) {
            loadDatas();
        }
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // The work is posted to the UI thread because loadDatas can touch the refresh layout, show
        // a toast, and the response updates the adapter.
        runOnUiThread(() -> {
            if (latlng != null && MapUtil.isLatLngEnabled(latlng)) {
                mLatLng = latlng;
                loadDatas();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.top_rl_right_one) {
            showSearchPanel();

        }
    }

    /**
     * Resets to page 1 so the filtered results replace the current list instead of being appended.
     */
    @Override
    protected void doSearch(String keyword) {
        super.doSearch(keyword);

        mKeyword = keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();

        mKeyword = "";
        loadDatas();
    }

    /**
     * Without a usable location, the refresh spinner is stopped so it does not hang, a failure
     * toast is shown and location starts again. A later successful fix then reloads through
     * getLocationLatLng.
     */
    public void loadDatas() {
        if (!MapUtil.isLatLngEnabled(mLatLng)) {
            if (mMaterialRefreshLayout != null) {
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
            }
            toast("定位失败！");
            new LocationUtil(this).startLocation();
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("orgId", MyApp.getOrgId());
        map.put("locationLat", mLatLng.latitude + "");
        map.put("locationLng", mLatLng.longitude + "");
        map.put("page", mCurrentPage + "");
        map.put("keyword",mKeyword);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/pending/list"), map, new LoadingCallback<LatentListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(LatentListResult result) {
                if (result != null && result.body != null) {
                    // Page 1 replaces the list and any later page is appended to it.
                    if (mCurrentPage == 1)
                        mInfoList.clear();

                    mInfoList.addAll(result.body);
                    mAdapter.setList(mInfoList);
                }

            }
        });

    }


}
