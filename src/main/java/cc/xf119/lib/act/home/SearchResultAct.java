/*
 * Shows paged search results for the SearchParamBean it is launched with, posting keyword, type,
 * fq and a page number to the general search endpoint. processLogic reads the bean, sets up the
 * drawer, adapter and pull-to-refresh, then loads page 1. Pull-down resets mCurrentPage to 1 and
 * load-more increments it, both before calling loadDatas. A SearchParamEvent from EventBus swaps
 * in a new bean and reloads from page 1. Each successful reply replaces or extends mInfoList,
 * which is then handed to the adapter.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.SearchResultListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.SearchResultListResult;
import cc.xf119.lib.event.SearchParamEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultAct extends BaseAct {

    DrawerLayout mDrawerLayout;
    RelativeLayout rl_search;
    TextView tv_keyword;
    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    private SearchResultListAdapter mAdapter;
    RelativeLayout mRlRightMenu;

    /**
     * Holds every page loaded so far for the current search. The adapter is always given this same
     * list, and it is only emptied when a page-1 response arrives.
     */
    private ArrayList<GeoInfo> mInfoList = new ArrayList<>();
    /**
     * One-based page number sent as "page". It is changed before loadDatas is called and read
     * again when the response arrives, to decide between replacing and appending.
     */
    private int mCurrentPage = 1;
    /**
     * Null until processLogic reads it from the Intent. onClick and loadDatas dereference it, so
     * they rely on processLogic having run first.
     */
    private SearchParamBean mParamBean = null;

    /**
     * The bean travels as a Serializable extra under "param_1", the key processLogic reads back.
     */
    public static void show(Context context, SearchParamBean bean) {
        Intent intent = new Intent(context, SearchResultAct.class);
        intent.putExtra("param_1", bean);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.search_result_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mRlRightMenu = (RelativeLayout) findViewById(R.id.search_result_rl_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.search_result_drawerLayout);
        rl_search = (RelativeLayout) findViewById(R.id.search_result_rl_search);
        tv_keyword = (TextView) findViewById(R.id.search_result_tv_keyword);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.search_result_list_refresh);
        mListView = (ListView) findViewById(R.id.search_result_list_lv);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.search_result_rl_search});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.search_result_rl_search) {
            // The key is blanked on this screen's own bean only while the search screen is
            // started, then put back, so later requests keep sending the shown keyword.
            String key = mParamBean.key;
            mParamBean.key = "";
            SearchAct.show(this, mParamBean);
            mParamBean.key = key;
        }
    }

    @Override
    protected void processLogic() {
        //注册
        EventBus.getDefault().register(this);
        setTopTitle("搜索");
        mParamBean = (SearchParamBean) getIntent().getSerializableExtra("param_1");
        tv_keyword.setText(BaseUtil.getStringValue(mParamBean.key));
        // Tapping the right-hand menu closes the open drawers. The logs here and in the drawer
        // listener only trace taps and drawer state.
        mRlRightMenu.setOnClickListener((view) -> {
            Log.e("hujx", "点击事件");
            mDrawerLayout.closeDrawers();
        });
        //设置菜单栏状态改变监听
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.e("hujx", "开");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.e("hujx", "关");
            }
        });
        mAdapter = new SearchResultListAdapter(this);
        mListView.setAdapter(mAdapter);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts at page 1, so success clears the old results before adding
                // the new ones.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // After pages 1 and 2 are shown, load-more asks for page 3 and its rows are
                // appended.
                mCurrentPage = mCurrentPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    /**
     * Called by EventBus on the main thread, so touching the views is allowed. Events with no bean
     * or an empty key are ignored and the current search stays.
     */
    public void onEventMainThread(SearchParamEvent event) {
        if (event != null && event.bean != null && !TextUtils.isEmpty(event.bean.key)) {
            tv_keyword.setText(event.bean.key);
            mParamBean = event.bean;
            mCurrentPage = 1;
            loadDatas();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in processLogic, so EventBus no longer delivers events to
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<String, String>();
        // Keyword, type and fq come from the current bean. sorts, lng, lat and distance are always
        // sent empty.
        map.put("k", BaseUtil.getStringValue(mParamBean.key, ""));
        map.put("type", BaseUtil.getStringValue(mParamBean.type, ""));
        map.put("fq", BaseUtil.getStringValue(mParamBean.fq, ""));
        map.put("sorts", "");
        map.put("lng", "");
        map.put("lat", "");
        map.put("distance", "");
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map,
                new LoadingCallback<SearchResultListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(SearchResultListResult result) {
                        // A null result or body leaves the shown list as it was.
                        if (result != null && result.body != null) {
                            // mCurrentPage is read when the response arrives, so a page-1 reply
                            // replaces the list and any later page is appended.
                            if (mCurrentPage == 1)
                                mInfoList.clear();
                            mInfoList.addAll(result.body);
                            mAdapter.setList(mInfoList);
                        }
                    }
                });
    }
}
