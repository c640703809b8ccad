/*
 * Shows the signed-in user's dynamic messages, stored locally through ActiveAndroid, and pages
 * through them in memory ten at a time. processLogic wires the clear button, the adapter and the
 * refresh listener, then calls initDatas. initDatas first shows only the unread rows, marks every
 * row of the user as read, posts an event and caches all of the user's rows, newest reply first,
 * in mAllList. Pull-to-refresh and load-more both call loadDatas, which copies the page chosen by
 * mCurrentPage from mAllList into mInfoList, the list the adapter draws.
 */
package cc.xf119.lib.act.home.dynamic;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DynamicMsgListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DynamicMsgListAct extends BaseAct {

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dynamic_msg_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.dynamic_msg_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.dynamic_msg_recycleView);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("消息列表");
        mTVTopRight.setText("清空");
        // Rows are deleted only after the user confirms. Both in-memory lists are emptied too, so
        // a later load-more cannot bring deleted items back from mAllList.
        mTVTopRight.setOnClickListener(view -> {
            new OarageAlertDialog(this).builder().setMsg("是否清空所有数据？")
                    .setPositiveButton("是", v -> {
                        new Delete().from(DynamicInfo.class)
                                .where(" currentUserId = ? ", MyApp.getUserId_2())
                                .execute();
                        mAllList.clear();
                        mInfoList.clear();
                        mAdapter.setList(mInfoList);
                    }).setNegativeButton("否", null).show();

        });

        mAdapter = new DynamicMsgListAdapter(this, mInfoList);
        // The position indexes mInfoList, so that must stay the list the adapter was last given.
        mAdapter.setOnItemClickListener((view, position) -> {
            DynamicInfo info = mInfoList.get(position);
            if (info != null) {
                DynamicDetailAct.show(this, info.dynamicId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh always restarts at page one, which makes loadDatas clear mInfoList
                // before refilling it.
                isFirst = false;
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The first load-more after opening loads page one instead of page two, because
                // the screen then holds the unread list rather than a page of mAllList. Page one
                // clears that list.
                if (isFirst) {
                    mCurrentPage = 1;
                    isFirst = false;
                } else {
                    mCurrentPage++;
                }
                loadDatas();
            }
        });

        initDatas();
    }

    private void initDatas() {

        // Unread rows (isRead "0") are read before the update below marks them as read. Reversing
        // the order would make this query find nothing.
        List<DynamicInfo> list = new Select().from(DynamicInfo.class)
                .where(" isRead = ? and currentUserId= ? ", "0", MyApp.getUserId_2())
                .orderBy(" userReplyTime desc ")
                .execute();

        // With no unread rows, the adapter keeps its initial empty list.
        if (list != null && list.size() > 0) {
            mInfoList = list;
            mAdapter.setList(mInfoList);
        }

        new Update(DynamicInfo.class)
                .set(" isRead = ? ", "1")
                .where(" currentUserId = ? ", MyApp.getUserId_2())
                .execute();

        // Posted once the user's rows are marked read, for subscribers of the default EventBus.
        EventBus.getDefault().post("EVENT_DYNAMIC_HIDE");

        // Loaded after the update, so every row here is already marked read. loadDatas pages
        // through this list.
        mAllList = new Select().from(DynamicInfo.class)
                .where(" currentUserId = ? "
                        , MyApp.getUserId_2())
                .orderBy(" userReplyTime desc ")
                .execute();

    }

    /**
     * True until the first refresh or load-more, and makes the next load-more use page one.
     */
    private boolean isFirst = true;
    private int mCurrentPage = 1;
    private List<DynamicInfo> mInfoList = new ArrayList<>();
    DynamicMsgListAdapter mAdapter;
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    List<DynamicInfo> mAllList = new ArrayList<>();

    private void loadDatas() {

        if (mMaterialRefreshLayout != null) {
            mMaterialRefreshLayout.finishRefresh();
            mMaterialRefreshLayout.finishRefreshLoadMore();
        }

        // local paging over mAllList, 10 items per page
        int start = (mCurrentPage - 1) * 10;
        // With 23 rows, page 3 gives start 20 and end 30, clamped to 23, so 3 rows are added. Page
        // 4 clamps both bounds to 23 and adds nothing.
        int end = mCurrentPage * 10;

        if (start >= mAllList.size()) {
            start = mAllList.size();
        }

        if (end >= mAllList.size()) {
            end = mAllList.size();
        }

        // Page one replaces the list's contents; later pages append to it.
        if (mCurrentPage == 1) {
            mInfoList.clear();
        }
        for (int i = start; i < end; i++) {
            mInfoList.add(mAllList.get(i));
        }


        mAdapter.setList(mInfoList);
    }

    /**
     * Starts this screen from any Context.
     */
    public static void show(Context activity) {
        Intent mIntent = new Intent(activity, DynamicMsgListAct.class);
        activity.startActivity(mIntent);
    }
}
