/*
 * Shows an organization's plan list with search, filters, pull-to-refresh and paging. processLogic
 * reads the org id, wires the adapter and refresh listeners, then calls loadTagDatas, which fills
 * mTypeList from the tag constants and only then makes the first loadDatas call. loadDatas posts
 * org id, page, keyword and filter parameters; a page-1 response replaces mPlanInfos and later
 * pages are appended to it. Refresh and doFilter restart at page 1, and load-more asks for the
 * page after mLoadedPage.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.PlanListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanListResult;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.TagResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 企业预案列表
 */

public class PlanListAct extends BaseAct {

    /**
     * Organization id read from the "param_1" extra that show writes; sent as orgId on every list
     * request.
     */
    private String mOrgId;

    /**
     * Sent as the keyword parameter of each list request; starts as an empty string.
     */
    private String mKeyword = "";
    /**
     * Pages start at 1. Pull-to-refresh and doFilter reset this to 1, and load-more sets it to the
     * page after the last one loaded.
     * A page-1 response replaces the list; later pages are appended.
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose response was applied, 0 before any success. After pages 1 and 2 load it is
     * 2, so load-more asks for 3; if page 3 fails it stays 2 and the next load-more asks for 3
     * again.
     */
    private int mLoadedPage = 0;
    private ArrayList<PlanInfo> mPlanInfos = new ArrayList<>();
    private PlanListAdapter mAdapter;
    private ArrayList<KeyValue> mTypeList = new ArrayList<>();

    /**
     * Opens this screen for one organization; the id travels under "param_1".
     */
    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, PlanListAct.class);
        intent.putExtra("param_1", orgId);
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

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void toSearch() {
        super.toSearch();
        // Searches the "preplan" type, with a filter query matching any orgPath that starts with
        // the current org path (the trailing "*" is a wildcard).
        SearchParamBean bean = new SearchParamBean(2);
        bean.type = "preplan";
        bean.fq = "orgPath:" + MyApp.getOrgPath() + "*";
        SearchAct.show(PlanListAct.this, bean);
    }

    @Override
    protected void processLogic() {
        setTopTitle("预案查询");
        mOrgId = ActUtil.getString(this, "param_1");
        showSearchView(true, false);
        initFilterView(4);

        mAdapter = new PlanListAdapter(this, mPlanInfos);
        mAdapter.setOnItemClickListener((view, position) -> {

            // The position indexes mPlanInfos, the same list handed to the adapter.
            PlanInfo bean = mPlanInfos.get(position);
            if (bean != null) {
                PlanDetailAct.show(PlanListAct.this, bean.planId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        // 初始化刷新和加载更多
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Based on mLoadedPage rather than mCurrentPage, so a failed request does not skip
                // a page.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        // The first page is not loaded here; loadTagDatas requests it after the tags arrive.
        loadTagDatas();

    }

    /**
     * 加载预案列表
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", mOrgId);
        map.put("page", "" + mCurrentPage);
        map.put("keyword", mKeyword);
        // Added last, so a filter key with the same name overrides orgId, page or keyword.
        map.putAll(getFilterParam());

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/list"), map, new LoadingCallback<PlanListResult>(PlanListAct.this, mMaterialRefreshLayout) {
            @Override
            public void success(PlanListResult result) {

                // Runs before the null check, so it also receives a null result.
                setPageInfo(result);
                if (result != null && result.body != null) {
                    if (mCurrentPage == 1) {
                        mPlanInfos.clear();
                    }
                    mPlanInfos.addAll(result.body);
                    // Updated only when a body arrived.
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mPlanInfos);
                }
            }
        });

    }

    /**
     * 加载标签数据
     */
    private void loadTagDatas() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/constant/TagsFireTag/"), null, new LoadingCallback<TagResult>(PlanListAct.this, null) {

            @Override
            public void success(TagResult result) {

                // The "全部" entry with an empty value comes first, ahead of the server tags.
                mTypeList.add(new KeyValue("全部", ""));
                if (result != null && result.body != null && result.body.size() >= 0) {
                    Iterator<Map.Entry<String, String>> iter = result.body.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String val = entry.getValue();
                        // Each tag's value is used as both label and value; the map keys are
                        // ignored.
                        mTypeList.add(new KeyValue(val, val));
                    }
                }
                // Runs whether or not tags came back, so the list still loads without them.
                loadDatas();
            }
        });

    }

    @Override
    public void doFilter() {
        super.doFilter();
        // A changed filter invalidates the loaded pages, so loading restarts at page 1 and the
        // list is replaced.
        mCurrentPage = 1;
        loadDatas();
    }

}
