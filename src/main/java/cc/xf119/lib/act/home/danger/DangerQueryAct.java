/*
 * Lists hazardous chemicals from a paged POST endpoint in a pull-to-refresh list, filtered by a
 * search keyword. The launching intent picks one of two modes. In browse mode, tapping a row opens
 * a detail screen. In select mode, tapping a row returns its id and name to the caller and closes
 * this screen. Refresh, search and closing search all restart at page 1, and load-more asks for
 * the next page. Every request carries a sequence number, and only the newest reply updates the
 * list.
 */
package cc.xf119.lib.act.home.danger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DangerListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DangerBean;
import cc.xf119.lib.bean.DangerListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 危化品查询
 * 
 */
public class DangerQueryAct extends BaseAct {
    /**
     * Request code used with startActivityForResult in select mode, so callers can match it in
     * onActivityResult.
     */
    public static final int DANGER_QUERY_CODE = 1000;
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;
    DangerListAdapter mAdapter;

    /**
     * Last page that loaded successfully, starting at 1; refresh and search reset it to 1 before
     * loading.
     */
    private int mCurrentPage = 1;
    /**
     * Incremented by every loadPage call; a reply is applied only while its captured value still
     * equals this field.
     */
    private int mRequestSeq = 0;
    private ArrayList<DangerBean> mInfoList = new ArrayList<>();
    public String mKeyword = "";
    
    private static final String KEY_SELECT_DANGER = "select_danger";
    public boolean mSelectDanger = false;
    /**
     * With selectDanger true the screen is started for a result under DANGER_QUERY_CODE; otherwise
     * it is started plainly and returns nothing.
     */
    public static void show(Activity context,boolean selectDanger) {
        Intent intent = new Intent(context, DangerQueryAct.class);
        intent.putExtra(KEY_SELECT_DANGER, selectDanger);
        if (selectDanger){
            context.startActivityForResult(intent,DANGER_QUERY_CODE);
        }else{
            context.startActivity(intent);
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.danger_query_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.danger_query_refresh);
        mListView = (ListView) findViewById(R.id.danger_query_lv);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("危化品查询");
        setTopRightIv(R.drawable.sousuo_01);
        mSelectDanger = getIntent().getBooleanExtra(KEY_SELECT_DANGER, false);
        mAdapter = new DangerListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the adapter's ViewHolder; a row whose holder has no bean is
                // ignored.
                DangerListAdapter.ViewHolder holder = (DangerListAdapter.ViewHolder) view.getTag();
                if (holder.mBean != null) {
                	if(mSelectDanger){
                		Intent intent = new Intent();  
                		// In select mode the chemical id goes back under "cid" and its name under
                		// "cname" with RESULT_OK, then the screen closes.
                		intent.putExtra("cid", holder.mBean.chemicalId);  
                		intent.putExtra("cname", holder.mBean.chemicalName);  
                		setResult(RESULT_OK, intent);  
                		finish();
                	}else{
                		DangerDetailAct.show(DangerQueryAct.this, holder.mBean.chemicalId, holder.mBean.chemicalName);
                	}
                }
            }
        });
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Asks for the page after the last loaded one without moving mCurrentPage, so if
                // page 3 fails the next load-more asks for page 3 again.
                loadPage(mCurrentPage + 1);
            }
        });
        // loadData
        loadDatas();
        // The search panel opens right after the first load is sent with the initial empty
        // keyword.
        showSearchPanel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.top_rl_right_one) {
            showSearchPanel();
        }
    }

    @Override
    protected void doSearch(String keyword) {
        // A new keyword restarts paging at page 1 so its results replace the old list instead of
        // being appended.
        super.doSearch(keyword);
        mKeyword = keyword;
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();
        // Closing search clears the keyword and reloads page 1, bringing back the unfiltered list.
        mKeyword = "";
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas(){
        loadPage(mCurrentPage);
    }

    private void loadPage(final int page){
        // The captured number drops stale replies. If "a" is sent as seq 1 and "ab" as seq 2, a
        // late reply for seq 1 finds mRequestSeq at 2 and returns without touching the list.
        final int seq = ++mRequestSeq;
        Map<String, String> map = new HashMap<>();
        map.put("keyword", BaseUtil.getStringValue(mKeyword));
        map.put("page",""+page);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/chemical/list"), map, new LoadingCallback<DangerListResult>(this,mMaterialRefreshLayout) {
            @Override
            public void success(DangerListResult result) {
                if (seq != mRequestSeq) {
                    return;
                }
                if (result != null && result.body != null) {
                    // Only page 1 clears the list; later pages append, and mCurrentPage only
                    // moves to a page once it has loaded.
                    if (page == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mCurrentPage = page;
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }
    
}
