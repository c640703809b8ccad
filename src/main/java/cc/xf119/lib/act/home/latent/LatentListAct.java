/*
 * Lists hidden-danger records for one organisation page by page, with keyword search, filters,
 * pull-to-refresh and load-more. Every path that starts a fresh query (resume, refresh, search,
 * leaving search, filter) sets mCurrentPage to 1 and calls loadDatas. loadDatas captures the
 * keyword and page at send time, drops responses whose keyword is no longer current, clears
 * mInfoList on page 1 and appends otherwise. mLoadedPage records the last page actually applied,
 * and load-more asks for the page after it.
 */
package cc.xf119.lib.act.home.latent;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.LatentListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.LatentListResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LatentListAct extends BaseAct {

    public String mKeyword = "";//搜索关键字
    private int mCurrentPage = 1;
    /**
     * Zero means no page has been applied yet; it advances only inside a successful response.
     */
    private int mLoadedPage = 0;
    private ArrayList<LatentInfo> mInfoList = new ArrayList<>();//隐患列表
    public OrgInfo mOrgInfo;
    private LatentListAdapter mAdapter;

    /**
     * Uses the app's stored org unless the first argument is an OrgInfo. Example: show(ctx) and
     * show(ctx, "x") both pass MyApp.getOrgInfo(); show(ctx, org) passes org.
     */
    public static void show(Context context, Object...objs){
        Intent intent = new Intent(context,LatentListAct.class);
        OrgInfo orgInfo = MyApp.getOrgInfo();
        if(objs != null && objs.length > 0) {
            Object obj = objs[0];
            if (obj instanceof OrgInfo) {
                orgInfo = (OrgInfo) obj;
            }
        }
        intent.putExtra("param_1",orgInfo);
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
        return new TopView(mRLTopLeft,mTVTopTitle, mRLTopRightOne); // the search icon is set and handled here; showTopView hid it
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    //触发搜索事件
    @Override
    protected void toSearch(){
        super.toSearch();
        SearchParamBean bean = new SearchParamBean(2);
        bean. type = "latent";
        bean.fq = "orgPath:"+MyApp.getOrgPath()+"*";
        SearchAct.show(this,bean);
    }

    @Override
    protected void processLogic() {
        setTopTitle("辖区隐患");
        setTopRightIv(R.drawable.sousuo_01);
        mOrgInfo = (OrgInfo) getIntent().getSerializableExtra("param_1");
        // Falls back to the logged-in user's org when the intent carried no org.
        mOrgInfo = mOrgInfo != null ? mOrgInfo : MyApp.getUser_2().org;
        showSearchView(true,false);
        initFilterView(5);
        mAdapter = new LatentListAdapter(this,false,mInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,2));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Computed from mLoadedPage rather than mCurrentPage, so after a failed load-more
                // with page 2 loaded the next attempt still asks for page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right top slot opens the search panel.
        if(v.getId() == R.id.top_rl_right_one) {
            showSearchPanel();
        }
    }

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
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas(){
        Map<String,String> map = new HashMap<>();
        // orgId is omitted when there is no org or its id is empty.
        if(mOrgInfo!=null && !TextUtils.isEmpty(mOrgInfo.orgId)) {
            map.put("orgId",mOrgInfo.orgId);
        }
        map.put("page",""+mCurrentPage);
        // The keyword is always sent, as an empty string when no search is active.
        map.put("keyword", mKeyword);
        // Filter parameters are added last, so they replace any earlier key of the same name.
        map.putAll(getFilterParam());
        final String keyword = mKeyword;
        final int page = mCurrentPage;
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/latent/list"),map,
                new LoadingCallback<LatentListResult>(this,mMaterialRefreshLayout) {

            @Override
            public void success(LatentListResult result) {
                // Example: a search for "a" is sent, then hideSearch sets the keyword to "" and
                // reloads; the late "a" response no longer matches and is ignored. Only the
                // keyword is compared, not the page.
                if(!keyword.equals(mKeyword)) {
                    return;
                }
                setPageInfo(result);
                if(result != null && result.body != null){
                    // Page 1 replaces the list, so a refresh does not append duplicates onto older
                    // rows.
                    if(page == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    // Recorded only here, so a failed or empty-body response leaves the next
                    // load-more page unchanged.
                    mLoadedPage = page;
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void doFilter() {
        super.doFilter();
        mCurrentPage = 1;
        loadDatas();
    }
}
