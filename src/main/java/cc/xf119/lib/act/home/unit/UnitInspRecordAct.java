/*
 * Paged list of a unit's fire inspection records, built like the familiarization list but with its
 * own layout and views found in findViews(). processLogic() reads the unit id from "param_1", sets
 * up the adapter and refresh layout, and loads page 1. loadDatas() posts the id and mCurrentPage
 * to the inspection list endpoint; page 1 replaces mInfos and later pages are appended. A row
 * click opens UnitInspDetailAct with that row's inspectionId.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitInspRecordListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.InstInspListResult;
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
 * Describe : 消防检查记录
 */
public class UnitInspRecordAct extends BaseAct {

    /**
     * Page sent by loadDatas(). Refresh sets it to 1, and load-more adds one before the request,
     * giving 2 after the first page.
     */
    private int mCurrentPage = 1;
    private String mUnitId;
    private UnitInspRecordListAdapter mAdapter;
    /**
     * Backing list shared with the adapter; its rows are InstInspInfo, not UnitInspInfo.
     */
    private List<InstInspInfo> mInfos = new ArrayList<>();

    /**
     * Looked up in findViews() from unit_insp_record_act; processLogic() calls methods on both, so
     * they must be found first.
     */
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    public static void show(Context cxt, String unitId) {
        Intent intent = new Intent(cxt, UnitInspRecordAct.class);
        intent.putExtra("param_1", unitId);
        cxt.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return UnitInspRecordAct.this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_insp_record_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.unit_insp_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.unit_insp_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("消防检查记录");
        mUnitId = ActUtil.getString(UnitInspRecordAct.this, "param_1");
        mAdapter = new UnitInspRecordListAdapter(UnitInspRecordAct.this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {

            // Indexes mInfos, the list handed to the adapter, by the clicked position.
            InstInspInfo inspInfo = mInfos.get(position);
            if(inspInfo != null){
                // Opens the detail screen by inspectionId with 0 as the third argument, the same
                // call the familiarization list makes with its id.
                UnitInspDetailAct.show(UnitInspRecordAct.this,inspInfo.inspectionId,0);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UnitInspRecordAct.this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(UnitInspRecordAct.this, 1));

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
     * @功能描述 : 加载数据
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        map.put("page", mCurrentPage + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(UnitInspRecordAct.this, "%s/unit/inst/inspection/alllist"), map, new LoadingCallback<InstInspListResult>(UnitInspRecordAct.this, mMaterialRefreshLayout) {
            @Override
            public void success(InstInspListResult res) {
                if (res != null && res.body != null) {
                    // Page 1 means a refresh, so the old rows are dropped before the new page is
                    // added.
                    if (mCurrentPage == 1) mInfos.clear();
                    mInfos.addAll(res.body);
                    // Passes the same list back so the adapter shows the added rows.
                    mAdapter.setList(mInfos);
                }
            }
        });
    }
}
