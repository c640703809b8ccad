/*
 * Shows a paged, searchable list of organisations belonging to the current user's organisation,
 * and returns the tapped one to the caller. processLogic wires up the adapter and the refresh
 * listener, then triggers the first load. Pull-to-refresh, load-more and search each reset or
 * advance mCurrentPage and then call loadDatas. loadDatas posts the org id, page and keyword. Its
 * callback replaces or extends mInfos, but only if the response still matches the page that is
 * currently wanted.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.OrgListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 编制列表，点击后返回所选编制
 */
public class OrgListTwoAct extends BaseAct {

    /**
     * Request code that show passes to startActivityForResult; the caller's onActivityResult
     * should match on it before reading the "orgInfo" extra.
     */
    public static final int REQUEST_CODE = 10;

    private OrgListAdapter mAdapter;

    private int mCurrentPage = 1;
    /**
     * Backing list shared with the adapter; item clicks index into it by position, so it must stay
     * in step with what the adapter shows.
     */
    private ArrayList<OrgInfo> mInfos = new ArrayList<>();
    private String mKeyword = "";      // 搜索关键字

    public static void show(Activity context) {
        Intent intent = new Intent(context, OrgListTwoAct.class);
        context.startActivityForResult(intent, REQUEST_CODE);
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
        setTopTitle("编制");
        showSearchView(false, true);
        mAdapter = new OrgListAdapter(this, mInfos);
        // A tap puts the chosen OrgInfo in the result intent under "orgInfo" with RESULT_OK and
        // closes the screen; a null entry is ignored and the screen stays open.
        mAdapter.setOnItemClickListener((v, position) -> {
            OrgInfo bean = mInfos.get(position);
            if (bean != null) {
                Intent intent = new Intent();
                intent.putExtra("orgInfo", bean);
                setResult(Activity.RESULT_OK, intent);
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
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page is advanced before the request is sent, so the callback can compare its
                // captured page with the current one.
                mCurrentPage = mCurrentPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    @Override
    protected void doSearch(String keyword) {
        super.doSearch(keyword);
        // A new keyword restarts at page 1, so the callback clears the old results instead of
        // appending to them.
        mKeyword = keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    // 加载列表
    private void loadDatas() {
        String orgId = "";
        // Any exception while reading the user's org, such as a null user or org, is caught and
        // the request goes out with an empty orgId.
        try {
            orgId = BaseUtil.getStringValue(MyApp.getUser_2().org.orgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("orgId", orgId); // 机构ID
        // Captured so the callback knows which page it answered; for example, a load-more for page
        // 3 that returns after a refresh set mCurrentPage back to 1 is dropped because 3 != 1.
        final int page = mCurrentPage;
        map.put("page", "" + page); // 页码
        map.put("keyword", mKeyword); // 关键字

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/listFlattening"), map, new LoadingCallback<OrgListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(OrgListResult result) {
                if (page != mCurrentPage) {
                    return;
                }
                // Page info is applied before the body check, so it is updated even when the body
                // is null.
                setPageInfo(result);

                if (result != null && result.body != null) {
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    mAdapter.setList(mInfos);
                }
            }
        });
    }
}
