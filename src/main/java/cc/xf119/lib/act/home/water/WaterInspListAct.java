/*
 * Lists the inspection records of one water source, with pull-to-refresh and load-more paging.
 * processLogic reads the water id, binds an adapter to the shared mInfos list and starts the first
 * load. loadDatas posts the id and mCurrentPage; on success it replaces the rows (page 1) or
 * appends to them. Tapping a row opens WaterInspDetailAct with the flag that hides its water-info
 * row.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.WaterInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.WaterInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaterInspListAct extends BaseAct{
    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_two);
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
        setTopTitle("水源巡检列表");
        mWaterId = ActUtil.getString(this, "param_1");
        // The adapter is built on the same mInfos instance that onItemClicked indexes and that
        // setList passes back later, so click positions line up with list entries.
        mAdapter = new WaterInspListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener(){
            @Override
            public void onItemClicked(View view, int position) {
                WaterInspInfo bean = mInfos.get(position);
                if (bean != null) WaterInspDetailAct.show(WaterInspListAct.this, bean.id, true);
            }
        });
        // mRecyclerView and mMaterialRefreshLayout are not declared in this class; they are
        // inherited from BaseAct.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh always restarts at page 1, which makes the success handler clear the old
                // rows.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more asks for the page after the last one that arrived, not the last one
                // requested: if page 3 fails, mLoadedPage stays 2 and the next load-more asks for
                // 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    WaterInspListAdapter mAdapter;
    /**
     * mCurrentPage is the page being requested; mLoadedPage is the last page whose rows were
     * added, 0 before any.
     */
    public int mCurrentPage = 1;
    private int mLoadedPage = 0;
    public String mWaterId;

    ArrayList<WaterInspInfo> mInfos = new ArrayList<>();

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("id", mWaterId);
        map.put("page", mCurrentPage+"");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/inspection/list"), map,
                new LoadingCallback<WaterInspListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(WaterInspListResult result) {
                        // setPageInfo receives the result before the null check, so it also sees
                        // null responses.
                        setPageInfo(result);
                        if (result == null || result.body == null) return;

                        // A null result or body returns before this point, leaving the rows and
                        // mLoadedPage unchanged.
                        if (mCurrentPage == 1) mInfos.clear();
                        mInfos.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mInfos);
                    }
                });
    }

    public static void show(Context context, String waterId){
        Intent intent = new Intent(context, WaterInspListAct.class);
        intent.putExtra("param_1", waterId);
        context.startActivity(intent);
    }
}
