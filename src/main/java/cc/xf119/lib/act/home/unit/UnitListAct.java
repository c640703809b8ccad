/*
 * Shows a paged list of fire-safety units for one organisation and lets the user pick one. Each
 * request sends the org id, page number, search keyword and the filter parameters from BaseAct.
 * Pull-to-refresh, a keyword search or a filter change reloads from page 1 and replaces the list.
 * Load-more asks for the page after the last one that loaded. A tap on an item opens a setup list,
 * returns the unit to the caller, or opens the unit's detail page, depending on the launch mode
 * passed as "param_2".
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.UnitListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：单位列表
 */
public class UnitListAct extends BaseAct {

    /**
     * Launch modes read from "param_2". They decide what an item tap does and how the search bar
     * is shown.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_DRILL = 1;
    public static final int FROM_SELECT = 2;
    /**
     * Used only for FROM_SELECT launches, whose result Intent carries the tapped unit under the
     * "UnitInfo" extra.
     */
    public static final int REQUEST_CODE = 10;

    private UnitListAdapter mAdapter;
    /**
     * mCurrentPage is the page being requested. mLoadedPage is the last page whose body was
     * applied. If page 4 fails after page 3 loaded, mLoadedPage stays 3, so the next load-more
     * asks for page 4 again.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    public String mKeyword = "";
    private String mOrgId;
    private int mFrom = FROM_NORMAL;
    private List<UnitInfo> mInfoList = new ArrayList<>();

    /**
     * No "param_2" is put, so the list opens in FROM_NORMAL mode.
     */
    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, UnitListAct.class);
        intent.putExtra("param_1", orgId);
        context.startActivity(intent);
    }

    /**
     * Takes an Activity because FROM_SELECT needs startActivityForResult. The other modes start
     * the list without expecting a result.
     */
    public static void show(Activity context, String orgId, int from) {
        Intent intent = new Intent(context, UnitListAct.class);
        intent.putExtra("param_1", orgId);
        intent.putExtra("param_2", from);
        if (from == FROM_SELECT) {
            context.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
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
        SearchParamBean bean = new SearchParamBean(2);
        bean.type = "enterprise";
        // Limits the search to entries whose orgPath starts with the current user's org path; the
        // trailing "*" acts as a prefix wildcard.
        bean.fq = "orgPath:" + MyApp.getOrgPath() + "*";
        SearchAct.show(this, bean);
    }

    @Override
    protected void processLogic() {
        setTopTitle("防火单位");
        mTVTopRight.setText("新增");
        // The add button starts out clickable, but every successful load shows or hides it
        // according to the rights in result.buttons.
        mTVTopRight.setOnClickListener(v -> UnitUpdateAct.show(this, null, null, null));
        setTopRightIv(R.drawable.sousuo_01);       //搜索图标

        mOrgId = ActUtil.getString(this, "param_1");
        mFrom = getIntent().getIntExtra("param_2", FROM_NORMAL);
        // Select mode passes the opposite pair of flags from the other two modes.
        showSearchView(mFrom != FROM_SELECT, mFrom == FROM_SELECT);
        initFilterView(1);
        mSearchBarEt.setOnEditorActionListener((v, actionId, event) -> {
            // Either the keyboard's search action or an Enter key event runs the search. Resetting
            // to page 1 makes the results replace the list instead of being appended.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftInput(mSearchBarEt);
                mKeyword = mSearchBarEt.getText().toString().trim();
                mCurrentPage = 1;
                loadDatas();
                return true;
            }
            return false;
        });

        mAdapter = new UnitListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Reads the same list instance that the adapter was given, so positions match what is
            // on screen.
            UnitInfo bean = mInfoList.get(position);
            if (bean != null) {
                if (mFrom == FROM_DRILL) {
                    SetupListAct.show(this, bean.enterpriseId, bean.enterpriseName);
                } else if (mFrom == FROM_SELECT) {
                    // Hands the chosen unit back with RESULT_OK and closes, ending the caller's
                    // startActivityForResult with REQUEST_CODE.
                    Intent intent = new Intent();
                    intent.putExtra("UnitInfo", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UnitDetailAct.show(this, bean.enterpriseId);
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

        // First load on open, using page 1 and an empty keyword.
        loadDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTopSearchEt != null) {
            hideSoftInput(mTopSearchEt);
        }
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", mOrgId);
        map.put("page", mCurrentPage + "");
        map.put("keyword", mKeyword);
        // The filter parameters are added last, so any key they share with orgId, page or keyword
        // overrides it.
        map.putAll(getFilterParam());

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/list"), map, new
                LoadingCallback<UnitListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(UnitListResult result) {
                        // Called before the null check, so paging info is passed on even when
                        // result is null.
                        setPageInfo(result);
                        if (result != null) {
                            mTVTopRight.setVisibility(RightUtils.hasAddRight(result.buttons) ? View.VISIBLE : View.GONE);
                            if (result.body != null) {
                                // Page 1 replaces the list and later pages append. A null body
                                // leaves both the list and mLoadedPage unchanged.
                                if (mCurrentPage == 1) mInfoList.clear();
                                mInfoList.addAll(result.body);
                                mLoadedPage = mCurrentPage;
                                mAdapter.setList(mInfoList);
                            }
                        }
                    }
                });
    }

    @Override
    public void doFilter() {
        // A filter change starts again from page 1 so the old rows are cleared.
        super.doFilter();
        mCurrentPage = 1;
        loadDatas();
    }
}
