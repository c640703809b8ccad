/*
 * Shows a paged list of user accounts for the organization id that show() puts in the "param_1"
 * extra, loaded by posting to the "user/list" endpoint. Refresh, search, filter and resume all set
 * mCurrentPage to 1 before calling loadDatas, while load-more asks for mLoadedPage + 1. The
 * success callback clears mInfoList only for page 1, appends the returned body, records
 * mLoadedPage and hands the shared list to the adapter. The top-right "添加" button opens
 * AccountManagerAddAct, and tapping a row opens UserBasicAct for that user's userId.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.AccountManagerListAdapter;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserInfoListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理列表
 */

public class AccountManagerListAct extends BaseAct {

    /**
     * Read in processLogic from the "param_1" extra written by show(), and sent as "orgId" with
     * every page request.
     */
    private String mOrgId;
    /**
     * Sent unchanged as "keyword" until doSearch replaces it; it then stays in effect for later
     * load-more pages too.
     */
    private String mKeyword = "";
    /**
     * mCurrentPage is the page the next request asks for, and mLoadedPage is the last page whose
     * response was applied. Keeping them apart means a failed load-more does not skip a page: with
     * mLoadedPage 2, load-more asks for 3, and if page 3 never succeeds the next load-more asks
     * for 3 again.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    /**
     * The same list instance is given to the adapter at construction and on every success, so
     * positions in the click listener index into it directly.
     */
    private ArrayList<UserInfo> mInfoList = new ArrayList<UserInfo>();

    private AccountManagerListAdapter mAdapter;

    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, AccountManagerListAct.class);
        intent.putExtra("param_1", orgId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() { return this; }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_one);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("账号管理");

        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener(v -> AccountManagerAddAct.show(AccountManagerListAct.this, null, 1, null, null));

        mOrgId = ActUtil.getString(this, "param_1");

        showSearchView(false, true);
        initFilterView(6);

        mAdapter = new AccountManagerListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position comes from the adapter, which shows mInfoList, so it is read from that
            // list.
            UserInfo userInfo = mInfoList.get(position);
            if (userInfo != null) {
                UserBasicAct.show(AccountManagerListAct.this, userInfo.userId,1, null, null);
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
                // Continues from the last page that succeeded rather than from mCurrentPage, which
                // may point at a page that failed.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume from page 1 (with the current page, pages after 1 were appended
        // again on return, doubling them).
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void doSearch(String keyword) {
        super.doSearch(keyword);

        // Kept in the field so that later load-more requests use the same keyword.
        mKeyword = keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", mOrgId);
        map.put("page", mCurrentPage + "");
        map.put("keyword", mKeyword);
        // The filter parameters are merged last, so a filter key named orgId, page or keyword
        // would override the value set above.
        map.putAll(getFilterParam());
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/list"), map, new LoadingCallback<UserInfoListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UserInfoListResult result) {
                // Page info is passed the raw result before the null checks, so it also sees a
                // null result or a result with a null body.
                setPageInfo(result);
                if(null != result && null != result.body) {
                    // Page 1 replaces the list and later pages append. For example, 20 rows are
                    // shown, and a refresh that returns 20 rows leaves 20, while a load-more that
                    // returns 20 rows leaves 40.
                    if(mCurrentPage == 1){
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    // This is set only here, after a non-null body, so mLoadedPage advances only
                    // on a successful page.
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void doFilter() {
        super.doFilter();

        // A changed filter invalidates the loaded pages, so loading restarts from page 1.
        mCurrentPage = 1;
        loadDatas();
    }
}
