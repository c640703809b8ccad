/*
 * Shows a paged list of water sources for one organization, with search, filters, pull-to-refresh
 * and load-more. show() passes the org id. processLogic sets up the title, the add button, the
 * adapter and the refresh layout, then makes the first request. loadDatas posts the org id, page,
 * keyword and filter values. On success it replaces the list for page 1 and appends for later
 * pages. mCurrentPage is the page being asked for and mLoadedPage the last page that arrived, so
 * load-more builds on the last successful page.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.WaterListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.bean.WaterListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaterListAct extends BaseAct {
    private WaterListAdapter mAdapter;
    /**
     * Page to request next; pull-to-refresh and doFilter reset it to 1.
     */
    private int mCurrentPage = 1;
    /**
     * Last page merged into mInfoList; 0 until the first successful response.
     */
    private int mLoadedPage = 0;
    /**
     * The same instance is handed to the adapter, and the item click listener reads it by
     * position.
     */
    private ArrayList<WaterInfo> mInfoList = new ArrayList<>();
    private String mOrgId;

    /**
     * Sent as "keyword" on every request; empty by default.
     */
    public String mKeyword = "";

    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, WaterListAct.class);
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
        SearchParamBean searchParamBean = new SearchParamBean(2);
        searchParamBean.type = "water";
        // Gives the search screen the current org path after "orgPath:", with a trailing asterisk.
        String fq = "orgPath:" + MyApp.getOrgPath() + "*";
        searchParamBean.fq = fq;
        SearchAct.show(this, searchParamBean);
    }

    @Override
    protected void processLogic() {
        setTopTitle("辖区水源");
        showSearchView(true, false);
        // Visibility is set later from the response's buttons on each successful load.
        mTVTopRight.setText("新增");
        mTVTopRight.setOnClickListener(v -> {
            WaterAddAct.show(WaterListAct.this);
        });

        mOrgId = ActUtil.getString(this, "param_1");
        // Builds the filter UI whose values getFilterParam supplies to each request.
        initFilterView(2);
        mAdapter = new WaterListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((v, pos) -> {
            WaterInfo bean = mInfoList.get(pos);
            // Only entries that are not null open the detail screen, keyed by geoId.
            if (bean != null)
                WaterDetailAct.show(WaterListAct.this, bean.geoId);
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
                // Example: after pages 1 and 2 have loaded, mLoadedPage is 2 and this asks for 3;
                // if that request fails, mLoadedPage stays 2 and the next pull asks for 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        // First load, with mCurrentPage still 1.
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orgId", mOrgId);
        map.put("page", mCurrentPage + "");
        map.put("keyword", mKeyword);
        // Added last, so a filter value overwrites any of the three keys above with the same name.
        map.putAll(getFilterParam());
        // Config.getRealURL fills the %s placeholder in the path.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/list")
                , map, new LoadingCallback<WaterListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(WaterListResult data) {
                // Runs before the null check, so the page info is updated even when the body is
                // missing.
                setPageInfo(data);

                if (data == null || data.body == null) {
                    return;
                }
                // The add button is shown only when the response's buttons grant the add right.
                mTVTopRight.setVisibility(RightUtils.hasAddRight(data.buttons) ? View.VISIBLE : View.GONE);
                // Page 1 comes from a first load, a refresh or a filter change, so it replaces the
                // list instead of appending.
                if (mCurrentPage == 1)
                    mInfoList.clear();
                mInfoList.addAll(data.body);
                // Updated only after a successful merge, which is what onRefreshLoadMore builds
                // on.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfoList);
            }
        });
    }

    @Override
    public void doFilter() {
        super.doFilter();
        // A new filter restarts at page 1, so loadDatas clears the old results.
        mCurrentPage = 1;
        loadDatas();
    }
}
