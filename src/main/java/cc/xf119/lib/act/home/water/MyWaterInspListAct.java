/*
 * Lists the user's water-source inspection records in a RecyclerView, paged from the server with
 * pull-to-refresh and load-more. mCurrentPage is the page being requested and mLoadedPage the last
 * page that returned a body, so load-more never skips a page after a failed request. Rows
 * accumulate in mInfos, which the adapter shares from construction, and tapping a row opens
 * WaterInspDetailAct with that record's id. mRecyclerView and mMaterialRefreshLayout are not
 * declared here and are used only after loadLayout has set the layout.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MyWaterInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.WaterInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的水源巡检记录
 */
public class MyWaterInspListAct extends BaseAct {

    private MyWaterInspListAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * 0 until a page arrives, so the first load-more after a failed first load requests page 1.
     */
    private int mLoadedPage = 0;
    private ArrayList<WaterInspInfo> mInfos = new ArrayList<>();


    public static void show(Context act) {
        Intent it = new Intent(act, MyWaterInspListAct.class);
        act.startActivity(it);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_one);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("水源巡检记录");

        mAdapter = new MyWaterInspListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfos directly; this holds because setList always receives
            // this same list.
            WaterInspInfo bean = mInfos.get(position);
            // Rows without an id ignore the tap.
            if (bean != null && !TextUtils.isEmpty(bean.id)){
                WaterInspDetailAct.show(this, bean.id, false);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: with page 3 last loaded this requests page 4; a failed page-4 request
                // leaves mLoadedPage at 3, so the next attempt asks for 4 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mCurrentPage);
        String url = Config.getRealURL(this,
                "%s/water/naturalwater/inspection/mylist");
        OkHttpHelper.getInstance().post(url, map,
                new LoadingCallback<WaterInspListResult>(
                        this, mMaterialRefreshLayout) {
                    @Override
                    public void success(WaterInspListResult data) {
                        setPageInfo(data);
                        if (data != null && data.body != null) {
                            if (mCurrentPage == 1) {
                                mInfos.clear();
                            }

                            // Unlike the part-inspection list, the whole body is appended, null
                            // entries included.
                            mInfos.addAll(data.body);
                            // Updated only after a body arrived, so failures do not advance
                            // paging.
                            mLoadedPage = mCurrentPage;
                            mAdapter.setList(mInfos);
                        }
                    }
                });
    }
}
