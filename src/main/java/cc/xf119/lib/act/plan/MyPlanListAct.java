/*
 * Shows a paged list of plans for the unit whose id comes in the launching intent, and hands the
 * tapped plan's id back to the caller as an activity result. processLogic reads the unit id, wires
 * the adapter and the refresh and load-more listener, then loads page 1. Each load posts enterId,
 * type and page to the plan list endpoint. On success, page 1 replaces mInfos, later pages are
 * appended, and mLoadedPage records the page that arrived.
 */
package cc.xf119.lib.act.plan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PlanListForUnitAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的预案列表
 */

public class MyPlanListAct extends BaseAct {

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    PlanListForUnitAdapter mAdapter;

    /**
     * mCurrentPage is the page last requested, while mLoadedPage is the last page whose result was
     * applied (0 before any success), so a failed load-more leaves mLoadedPage alone and the next
     * load-more asks for the same page again.
     */
    private String mUnitId;
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<PlanInfo> mInfos = new ArrayList<>();

    public static final int REQUEST_CODE = 1;

    /**
     * The caller gets its result under REQUEST_CODE, carrying a "PlanId" extra when the result is
     * RESULT_OK.
     */
    public static void show(Activity context, String unitId) {
        Intent intent = new Intent(context, MyPlanListAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_plan_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.my_plan_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_plan_list_recycleView);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("我的预案");
        mUnitId = ActUtil.getString(this, "param_1");

        // The adapter starts with no list and is filled by setList once a page arrives.
        mAdapter = new PlanListForUnitAdapter(this,null);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfos, which is the same list object handed to the adapter, so
            // rows and data stay aligned.
            PlanInfo info = mInfos.get(position);
            // A row with a null or empty planId is ignored and the screen stays open.
            if (info != null && !TextUtils.isEmpty((info.planId))) {
                Intent arg0 = new Intent();
                arg0.putExtra("PlanId", info.planId);
                this.setResult(RESULT_OK, arg0);
                finish();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts at page 1, so the success handler clears the earlier rows
                // before adding.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more asks for the page after the last one loaded, and its rows are appended
                // after the earlier pages.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        // The first load runs with mCurrentPage at its initial value of 1.
        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterId", mUnitId);
        map.put("type", "1");
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/list"), map, new LoadingCallback<PlanListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(PlanListResult result) {
                // For example, with pages 1 and 2 shown (mLoadedPage 2), a refresh sets
                // mCurrentPage to 1, and this branch clears the rows, adds page 1 and sets
                // mLoadedPage back to 1.
                if (mCurrentPage == 1) mInfos.clear();

                mInfos.addAll(result.body);
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });
    }
}
