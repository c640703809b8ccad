/*
 * Shows the user's collected plans as a paged, pull-to-refresh list from the collection endpoint,
 * and works in one of two modes chosen by the launcher. show() picks a plain start for TYPE_NORMAL
 * and a start for result for any other type. processLogic() reads the mode, wires the adapter and
 * refresh listener, then loads the first page. Each loadDatas(page) call posts one page, and
 * success() commits that page number, clearing the list for page 1 and appending otherwise.
 * Tapping an item opens its detail in normal mode, or hands its id back to the caller in select
 * mode.
 */
package cc.xf119.lib.act.plan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PlanListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description:收藏预案
 */
public class CollectedPlanAct extends BaseAct {

    /**
     * Passed to startActivityForResult in select mode, so the launching activity gets the chosen
     * plan back under this request code.
     */
    public final static int REQUEST_CODE = 2;
    public final static int TYPE_NORMAL = 1;
    public final static int TYPE_SELECT = 2;

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    PlanListAdapter mAdapter;

    private ArrayList<PlanInfo> mPlanInfos = new ArrayList<>();
    private int mCurrentPage = 1;
    private int mType;  // 1:正常查看，2：选择使用

    /**
     * Any type other than TYPE_NORMAL launches for a result: show(act, TYPE_SELECT) calls
     * startActivityForResult(intent, 2).
     */
    public static void show(Activity context, int type) {
        Intent intent = new Intent(context, CollectedPlanAct.class);
        intent.putExtra("param_1", type);
        if (type == TYPE_NORMAL)
            context.startActivity(intent);
        else
            context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.collected_plan_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.collected_plan_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.collected_plan_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("收藏");
        // A launch without the extra falls back to normal viewing.
        mType = getIntent().getIntExtra("param_1", TYPE_NORMAL);

        mAdapter = new PlanListAdapter(this, mPlanInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            PlanInfo bean = mPlanInfos.get(position);
            // Items with no planId do nothing in either mode, so select mode never returns an
            // empty id.
            if (bean != null && !TextUtils.isEmpty(bean.planId)) {
                if (mType == TYPE_SELECT) {
                    Intent intent = new Intent();
                    intent.putExtra("PlanId", bean.planId);
                    // The chosen id goes back under the key "PlanId" with RESULT_OK, and finish()
                    // returns control to the launcher.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    PlanDetailAct.show(this, bean.planId);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 1 makes success() clear the list instead of appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The next page is requested, and the page number only moves forward once its
                // response is appended in success().
                loadDatas(mCurrentPage + 1);
            }
        });

        loadDatas();
    }

    /**
     * Re-requests the current page; the first load uses page 1.
     */
    public void loadDatas() {
        loadDatas(mCurrentPage);
    }

    private void loadDatas(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/collection/preplan/list"), map, new LoadingCallback<PlanListResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(PlanListResult result) {
                if (result.body != null) {

                    // The page number is committed only when the response has a body. If it is
                    // null, load-more keeps mCurrentPage and asks for the same page next time:
                    // with mCurrentPage 2 it requests page 3 and moves to 3 only on a non-null
                    // body.
                    mCurrentPage = page;
                    // Page 1 replaces the list and later pages extend it.
                    if (mCurrentPage == 1) {
                        mPlanInfos.clear();
                    }
                    mPlanInfos.addAll(result.body);
                    mAdapter.setList(mPlanInfos);
                }
            }

        });
    }

}
