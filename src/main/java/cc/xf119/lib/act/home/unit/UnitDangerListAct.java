/*
 * Pages through a list of chemicals handed over in the intent, without any network request. show
 * serializes the list under KEY_CHEMICAL_LIST, and processLogic reads it back into mAllInsts and
 * attaches the adapter. Pull-to-refresh resets mCurrentPage to 1 and load-more increments it. Each
 * of these then calls loadDatas, which rebuilds the visible prefix of mAllInsts.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitDangerListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.UnitDangerBean;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;

@Deprecated
public class UnitDangerListAct extends BaseAct {
    public static final String KEY_CHEMICAL_LIST = "chemicals";

    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    private UnitDangerListAdapter mAdapter;
    /**
     * Page counter starting at 1; each page shows 10 more entries.
     */
    private int mCurrentPage = 1;
    /**
     * mAllInsts is the full list from the intent; mQueryInsts is the prefix currently handed to
     * the adapter.
     */
    private ArrayList<UnitDangerBean> mAllInsts = new ArrayList<>();
    private ArrayList<UnitDangerBean> mQueryInsts = new ArrayList<>();

    public static void show(Context context, ArrayList<UnitDangerBean> chemicals) {
        Intent intent = new Intent(context, UnitDangerListAct.class);
        // The extra is written through Java serialization, so every UnitDangerBean in the list
        // must be serializable for this to succeed.
        intent.putExtra(KEY_CHEMICAL_LIST, chemicals);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_layout);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.common_list_refresh);
        mListView = (ListView) findViewById(R.id.common_list_lv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("危化品信息");

        mAllInsts = (ArrayList<UnitDangerBean>) getIntent().getSerializableExtra(KEY_CHEMICAL_LIST);
        mAdapter = new UnitDangerListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnitDangerListAdapter.ViewHolder holder = (UnitDangerListAdapter.ViewHolder) view.getTag();
                if(holder.bean == null){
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
                mCurrentPage++;
                loadDatas();
            }
        });

        loadDatas();
    }


    /**
     * Shows the first mCurrentPage * 10 entries of the passed list.
     */
    public void loadDatas() {
        int size = mAllInsts.size();
        // The end index is capped at the list size. With 15 entries, page 1 gives end 10 and page
        // 2 gives 20, capped to 15. An empty list gives end 0.
        int end = mCurrentPage * 10;
        if(end >= size){
            end = size;
        }

        // The same list object is cleared and refilled, so the adapter always receives
        // mQueryInsts.
        mQueryInsts.clear();
        for(int i = 0; i < end; i++){
            mQueryInsts.add(mAllInsts.get(i));
        }
        mAdapter.setList(mQueryInsts);

        if(mQueryInsts.size() == mAllInsts.size()){
        }
        // Both finish calls run because either pull-to-refresh or load-more may have triggered
        // this load.
        mMaterialRefreshLayout.finishRefresh();
        mMaterialRefreshLayout.finishRefreshLoadMore();
    }
}
