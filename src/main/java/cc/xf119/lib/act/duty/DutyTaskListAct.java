/*
 * Shows this organisation's duty tasks as a paged, filterable list, fetched from the "myOrg" task
 * list endpoint by loadDatas. Refresh, resume and filter changes all set mCurrentPage to 1 and
 * reload, which replaces the list; load-more requests the page after mLoadedPage and appends to
 * it. The adapter is built over mInfoList and is handed that same list after each successful load.
 * The top-right "发布" button opens the add screen, and each response decides whether that button is
 * shown.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DutyTaskListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DutyTaskInfo;
import cc.xf119.lib.bean.DutyTaskListResult;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.RightUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DutyTaskListAct extends BaseAct {

    private DutyTaskListAdapter mAdapter;
    /**
     * Page number sent by the next request; the value 1 is what makes a successful response
     * replace the list rather than append to it.
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose rows were added to the list, or 0 before any load succeeds; for example,
     * after pages 1 and 2 have loaded it is 2, so load-more asks for page 3.
     */
    private int mLoadedPage = 0;
    /**
     * The same list instance is given to the adapter and changed in place, so row positions index
     * straight into it.
     */
    private List<DutyTaskInfo> mInfoList = new ArrayList<>();

    public static void show(Context context) {
        Intent mIntent = new Intent(context, DutyTaskListAct.class);
        context.startActivity(mIntent);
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
    protected void processLogic() {
        setTopTitle("执勤任务");
        mTVTopRight.setText("发布");
        mTVTopRight.setOnClickListener(view -> DutyTaskAddAct.show(DutyTaskListAct.this));
        initFilterView(7);


        mAdapter = new DutyTaskListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener(
                (view, position) -> {
                    // Rows with no taskId do nothing on tap.
                    DutyTaskInfo info = mInfoList.get(position);
                    if (info != null && !TextUtils.isEmpty(info.taskId)) {
                        DutyTaskDetailAct.show(DutyTaskListAct.this, info.taskId);
                    }
                });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new
                LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page after the last one loaded is asked for, and its results are appended to
                // what is already shown; a failed load-more asks for the same page again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        EventBus.getDefault().post(new BaiduYinYanEvent(10));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, for example after publishing or viewing a task,
        // starting again from page 1.
        mCurrentPage = 1;
        loadDatas();
    }

    /**
     * 获取待显示的记录数据
     */
    public void loadDatas() {
        Map<String, String> maps = new HashMap<>();
        maps.put("page", mCurrentPage + "");
        // Filter values are added after the page number, so a filter key named "page" would
        // replace it.
        maps.putAll(getFilterParam());

        String url = Config.getRealURL(this, "%s/fight/duty/task/list/myOrg");
        OkHttpHelper.getInstance().post(url, maps, new LoadingCallback<DutyTaskListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DutyTaskListResult info) {
                setPageInfo(info);
                if (info != null) {
                    // This is re-evaluated on every successful response, even one whose body is
                    // null.
                    mTVTopRight.setVisibility(RightUtils.hasAddRight(info.buttons) ? View.VISIBLE : View.GONE);
                    if (info.body != null) {
                        // Page 1 clears the old rows first; any later page is appended to them.
                        if (mCurrentPage == 1) {
                            mInfoList.clear();
                        }
                        mInfoList.addAll(info.body);
                        // Only advances when rows actually arrived, so a response without a body
                        // leaves the next load-more on the same page.
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mInfoList);
                    }
                }
            }
        });
    }

    @Override
    public void doFilter() {
        super.doFilter();
        // A new filter starts again from page 1 so the old unfiltered rows are cleared on success.
        mCurrentPage = 1;
        loadDatas();
    }

}
