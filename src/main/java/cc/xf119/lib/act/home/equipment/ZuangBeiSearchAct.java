/*
 * Searches inventory by batch code and lists the matches in a paged, pull-to-refresh list, where
 * tapping a row opens its detail screen with that row's record. Submitting from the keyboard
 * stores the trimmed keyword, resets to page 1 and calls loadDatas, as does pull-to-refresh, while
 * load-more asks for the page after mLoadedPage. Each request captures the keyword and page; its
 * response is dropped if the keyword has changed since, and otherwise replaces or extends mInfos,
 * which the adapter shares.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.ZuangBeiInfo;
import cc.xf119.lib.act.home.equipment.bean.ZuangBeiResult;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ZuangBeiSearchAct extends BaseAct {

    /**
     * Keyword of the latest submitted search; each response is compared against it so results for
     * an older keyword are discarded.
     */
    private String mKeyword = ""; // 关键字
    private ZuangBeiSearchAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Updated only when a page's response is applied, so a failed load-more leaves it unchanged
     * and the next pull asks for the same page again.
     */
    private int mLoadedPage = 0;

    public static void show(Context context) {
        Intent intent = new Intent(context, ZuangBeiSearchAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.zuang_bei_search_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    EditText et_keyword;
    TextView tv_desc;

    @Override
    protected void findViews() {
        et_keyword = (EditText) findViewById(R.id.search_et);
        tv_desc = (TextView) findViewById(R.id.common_list_desc);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("装备搜索");

        mAdapter = new ZuangBeiSearchAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Position indexes mInfos directly, which works because the adapter was built over
            // this same list.
            ZuangBeiInfo bean = mInfos.get(position);
            if (bean != null) {
                ZuangBeiDetailAct.show(this, bean);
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
                // Example: after pages 1 to 3 have loaded, mLoadedPage is 3 and this requests page
                // 4.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        // No search runs when the screen opens; the first request comes from this submit action or
        // a pull gesture.
        et_keyword.setOnEditorActionListener((v, actionId, event) -> {
            // Either the keyboard's search action or an Enter key event counts as a submit; event
            // can be null for IME actions, hence the check.
            boolean isEnter = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (isEnter) {
                hideSoftInput(et_keyword);
                mCurrentPage = 1;
                mKeyword = et_keyword.getText().toString().trim();
                loadDatas();
            }

            return isEnter;
        });
    }

    private List<ZuangBeiInfo> mInfos = new ArrayList<>();

    public void loadDatas() {
        // Keyword and page are captured now so the callback knows which request it answers, even
        // if the user submits again before it returns.
        final String keyword = mKeyword;
        final int page = mCurrentPage;
        // Uri.encode percent-encodes the keyword so spaces or Chinese text survive in the query
        // string.
        String url = String.format(ZbConfig.URL_QUERY_INVE, Uri.encode(keyword), page);

        OkHttpHelper.getInstance().get(url, new LoadingCallback<ZuangBeiResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(ZuangBeiResult result) {

                // Example: the user searches A, then B; if A's response arrives after B was
                // submitted, mKeyword is B and A's rows are discarded.
                if (!keyword.equals(mKeyword)) {
                    return;
                }

                setPageInfo(result);

                if (result != null && result.body != null) {

                    if (result.pagination != null && result.pagination.total > 0) {
                        tv_desc.setVisibility(View.VISIBLE);
                        tv_desc.setText("共" + result.pagination.total + "个");
                    } else {
                        tv_desc.setVisibility(View.GONE);
                    }
                    // Page 1 replaces the list and later pages append, using the page this
                    // request was issued for.
                    if (page == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    mLoadedPage = page;
                    mAdapter.setList(mInfos);
                }
            }

        });
    }

}
