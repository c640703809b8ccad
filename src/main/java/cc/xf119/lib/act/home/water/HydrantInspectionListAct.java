/*
 * An activity that lists the inspections of one hydrant, whose id arrives as "param_1". It uses
 * the recycler view and refresh layout it inherits from BaseAct, together with an adapter over
 * mInfoList. Paging follows the same two-counter scheme as the inspection list fragment, and each
 * request posts both the hydrant id and the page. Tapping a row opens HydrantInspDetailAct with
 * the flag set to true, which hides the hydrant header there.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.HydrantInspectionListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.HydrantInspectionListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HydrantInspectionListAct extends BaseAct {

    private HydrantInspectionListAdapter mAdapter;
    /**
     * mCurrentPage is the page being requested and mLoadedPage is the last one that succeeded.
     * Load-more requests mLoadedPage + 1, so a failed page is retried rather than skipped.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    /**
     * The adapter is built over this same list, and item clicks index into it by position, so the
     * list and the adapter must always hold the same entries in the same order.
     */
    private List<HydrantInspectionInfo> mInfoList = new ArrayList<>();

    // 消火栓ID
    private String mHydrantId;

    public static void show(Context context, String hydrantId){
        Intent mIntent = new Intent(context, HydrantInspectionListAct.class);
        mIntent.putExtra("param_1", hydrantId);
        context.startActivity(mIntent);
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
        setTopTitle("消火栓巡检列表");

        mHydrantId = ActUtil.getString(this, "param_1");

        mAdapter = new HydrantInspectionListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // The click position is used directly as an index into mInfoList, which is only
                // valid while the adapter shows exactly this list.
                HydrantInspectionInfo bean = mInfoList.get(position);
                if (bean != null) {
                    // Passing true hides the detail screen's hydrant header, which would otherwise
                    // lead back to the hydrant this list belongs to.
                    HydrantInspDetailAct.show(HydrantInspectionListAct.this, bean.fireHydrantInspectionId, true);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Going back to page 1 makes the next success clear the list before adding.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        // Both parameters are sent on every request, so each page is limited to this one hydrant.
        map.put("id", mHydrantId);
        map.put("page", mCurrentPage + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/inspection/list"), map, new LoadingCallback<HydrantInspectionListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(HydrantInspectionListResult result) {
                // setPageInfo is called on every success, before the null check below, so it also
                // receives results whose body is null.
                setPageInfo(result);

                if (result != null && result.body != null) {
                    // Page 1 replaces the stored records; any later page is appended after them.
                    if (mCurrentPage == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mLoadedPage = mCurrentPage;

                    // The adapter is handed the same list object it was built with, now holding
                    // the updated records.
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }
}
