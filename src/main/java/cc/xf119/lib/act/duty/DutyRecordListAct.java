/*
 * Shows a list of duty records that the caller passes in the launch intent, with no network
 * request of its own. processLogic hands that list to DutyRecordAdapter and lays it out vertically
 * with dividers. Tapping a row that has a duty id opens DutyDetailAct for that duty.
 * Pull-to-refresh only ends the refresh animation, and loading more is turned off.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DutyRecordAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DutyRecordInfo;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 执勤记录列表页面
 */
public class DutyRecordListAct extends BaseAct {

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

    private DutyRecordAdapter mAdapter;
    /**
     * This empty list is replaced in processLogic by the list from the intent; the click handler
     * indexes the same list the adapter shows.
     */
    private List<DutyRecordInfo> mInfoList = new ArrayList<>();
    @Override
    protected void processLogic() {
        setTopTitle("执勤记录");
        // The cast is unchecked; show puts an ArrayList, which is Serializable.
        mInfoList = (List<DutyRecordInfo>) getIntent().getSerializableExtra("param_1");
        mAdapter = new DutyRecordAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((view, position) -> {
            DutyRecordInfo recordInfo = mInfoList.get(position);
            // Rows with no record or no dutyId do nothing when tapped.
            if (recordInfo != null && !TextUtils.isEmpty(recordInfo.dutyId)) {
                DutyDetailAct.show(this, recordInfo.dutyId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        // Everything arrives at once in the intent, so there is nothing more to page in.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh reloads nothing, because the data comes only from the intent; it just
                // stops both indicators so the spinner does not hang.
                if (mMaterialRefreshLayout != null) {
                    mMaterialRefreshLayout.finishRefresh();
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    /**
     * The list is put under "param_1", the key processLogic reads.
     */
    public static void show(Context annoyAct, ArrayList<DutyRecordInfo> recordInfos) {
        Intent intent = new Intent(annoyAct, DutyRecordListAct.class);
        intent.putExtra("param_1", recordInfos);
        annoyAct.startActivity(intent);
    }
}
