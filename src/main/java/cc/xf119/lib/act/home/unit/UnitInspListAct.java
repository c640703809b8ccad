/*
 * Paged list of a unit's familiarization records. processLogic() reads the unit id from "param_1",
 * sets up the adapter and refresh layout, then loads page 1. loadDatas() posts the unit id and
 * mCurrentPage; on success, page 1 replaces mInfos and later pages are appended. mCurrentPage is
 * the page being requested, and mLoadedPage is the last one that arrived. Pull-to-refresh resets
 * to page 1, load-more asks for mLoadedPage + 1, and tapping a row opens UnitInspDetailAct with
 * that row's id.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.UnitInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe : 单位熟悉记录列表
 */
public class UnitInspListAct extends BaseAct {

    private int mCurrentPage = 1;
    /**
     * Last page that loaded, set only in success(). Load-more builds on it, so after a failed
     * request it is unchanged and the next load-more asks for the same page again.
     */
    private int mLoadedPage = 0;
    private String mUnitId;
    private UnitInspListAdapter mAdapter;
    private List<UnitInspInfo> mInfos = new ArrayList<>();

    public static void show(Context cxt,String unitId){
        Intent intent = new Intent(cxt,UnitInspListAct.class);
        intent.putExtra("param_1",unitId);
        cxt.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return UnitInspListAct.this;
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
        setTopTitle("熟悉记录");
        showSearchView(false,false);
        mUnitId = ActUtil.getString(UnitInspListAct.this,"param_1");
        mAdapter = new UnitInspListAdapter(UnitInspListAct.this,mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {

            // mInfos is the same list given to the adapter, so the clicked position indexes it
            // directly.
            UnitInspInfo inspInfo = mInfos.get(position);
            if(inspInfo != null){
                UnitInspDetailAct.show(UnitInspListAct.this,inspInfo.id,0);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UnitInspListAct.this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(UnitInspListAct.this, 1));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // After pages 1 and 2 have loaded, this requests page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }


        });
        loadDatas();
    }

    /**
     * @功能描述 : 加载数据
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id",mUnitId);
        map.put("page",mCurrentPage+"");

        OkHttpHelper.getInstance().post(Config.getRealURL(UnitInspListAct.this, "%s/unit/inst/familiarize/alllist"), map, new LoadingCallback<UnitInspListResult>(UnitInspListAct.this, mMaterialRefreshLayout) {
            @Override
            public void success(UnitInspListResult res) {
                setPageInfo(res);
                if(res != null && res.body != null){
                    // Page 1 means a refresh, so the old rows are dropped before adding; any other
                    // page is appended.
                    if(mCurrentPage == 1)mInfos.clear();
                    mInfos.addAll(res.body);
                    // Records the page only after its rows were added, so the next load-more
                    // continues from here.
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfos);
                }
            }
        });
    }
}
