/*
 * Shows a paged list of past fight events fetched by POST from fight/event/list. Pull-to-refresh
 * asks for page 1, and load-more asks for the page after the last one that arrived. A response for
 * page 1 replaces mInfoList, while later pages append to it, and the whole list is handed to the
 * adapter again each time. Tapping a row opens FightDetailAct for that row's eventId. Because the
 * screen reloads from page 1 every time it resumes, coming back from the detail screen shows fresh
 * data.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.FightHistoryListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.FightInfo;
import cc.xf119.lib.bean.FightListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FightHistoryListAct extends BaseAct {

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_history_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, FightHistoryListAct.class);
        context.startActivity(intent);
    }

    private FightHistoryListAdapter mAdapter;
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.fighting_history_list_refresh);
        mListView = (ListView)findViewById(R.id.fighting_history_list_lv);
    }

    @Override
    protected void setListener() {

    }

    /**
     * mCurrentPage is the page being requested and mLoadedPage is the last page that came back.
     * Load-more derives its request from mLoadedPage, so if the request for page 3 fails after
     * page 2 loaded, the next load-more asks for page 3 again rather than page 4.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<FightInfo> mInfoList = new ArrayList<>();

    @Override
    protected void processLogic() {
        setTopTitle("历史战警");
        mAdapter = new FightHistoryListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's tag is cast to the adapter's ViewHolder to reach its bean.
                // Rows without a bean, or whose bean has an empty eventId, are ignored.
                FightHistoryListAdapter.ViewHolder holder = (FightHistoryListAdapter.ViewHolder) view.getTag();
                if(holder.bean != null && !TextUtils.isEmpty(holder.bean.eventId)){
                    FightDetailAct.show(FightHistoryListAct.this, holder.bean.eventId);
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

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("page", ""+mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/event/list"), map, new LoadingCallback<FightListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(FightListResult result) {
                if(result != null && result.body != null) {
                    // Page 1 replaces the list, so a refresh or resume does not stack duplicates
                    // on top of rows already shown. A null result or body leaves both mInfoList
                    // and mLoadedPage unchanged.
                    if(mCurrentPage ==1){
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }
}
