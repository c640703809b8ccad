/*
 * Lists the plans deployed for one unit and grid id, as a paged list with pull-to-refresh and
 * load-more. Both ids arrive as intent extras and go with every request. Two counters split the
 * work: mCurrentPage is the page the next request sends, and mLoadedPage is the last page whose
 * items were appended. Load-more derives the next page from mLoadedPage, and success() records it
 * only after appending. Tapping an item opens the viewer with that item's id.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.act.plan.v2.InstPlanViewerAct;
import cc.xf119.lib.adapter.DynamicPlanListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.InstPlanInfo;
import cc.xf119.lib.bean.InstPlanListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:动态预案列表
 */
public class DynamicPlanListAct extends BaseAct {

    /**
     * The adapter is built on this list object; success() changes it in place and then passes it
     * to setList.
     */
    private List<InstPlanInfo> mInfos = new ArrayList<>();
    private DynamicPlanListAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Stays 0 until the first successful response.
     */
    private int mLoadedPage = 0;
    private String mUnitId;  // 单位id
    private String mInstId;  // 网格id

    public static void show(Context context, String unitId, String instId) {
        Intent intent = new Intent(context, DynamicPlanListAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", instId);
        context.startActivity(intent);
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

    /**
     * No lookup is done here; the list and refresh views used below are fields inherited from
     * BaseAct.
     */
    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("动态预案");
        mUnitId = ActUtil.getString(this, "param_1");
        mInstId = ActUtil.getString(this, "param_2");
        showSearchView(false, false);

        mAdapter = new DynamicPlanListAdapter(this, mInfos);
        // The click reads mInfos by position, so it relies on the adapter showing this same list.
        mAdapter.setOnItemClickListener((view, position) -> {
            InstPlanInfo bean = mInfos.get(position);
            if (bean != null) {
                InstPlanViewerAct.show(this, bean.id);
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
                // Counting from the last loaded page means a load-more whose response had no body
                // is retried: if page 2 is loaded and the page 3 reply has a null body, the next
                // pull asks for page 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    /**
     * Sends whatever mCurrentPage holds, so callers set it before calling.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("instId", mInstId);
        map.put("page", "" + mCurrentPage);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/deploy/list"), map, new LoadingCallback<InstPlanListResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(InstPlanListResult result) {
                setPageInfo(result);
                if (result != null && result.body != null) {

                    // Page 1 replaces the list, for the first load and for any refresh; other
                    // pages append.
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    // Recorded only after the items are added, so mLoadedPage always matches what
                    // is shown.
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfos);
                }
            }

        });
    }

}
