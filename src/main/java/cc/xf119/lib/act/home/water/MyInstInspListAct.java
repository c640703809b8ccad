/*
 * Lists the user's part-inspection records in a RecyclerView, paged from the server with
 * pull-to-refresh and load-more. mCurrentPage is the page being requested and mLoadedPage the last
 * page that returned a body; load-more derives the next page from mLoadedPage, so a failed request
 * does not skip a page. Rows land in mInfos, the list the adapter was built with, and tapping a
 * row opens its detail screen by inspection id. mRecyclerView and mMaterialRefreshLayout are not
 * declared here and are used only after loadLayout has set the layout.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstInspDetailAct;
import cc.xf119.lib.act.home.unit.InstInspInfo;
import cc.xf119.lib.adapter.MyInstInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.InstInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的部位巡检记录列表
 */
public class MyInstInspListAct extends BaseAct {

    private MyInstInspListAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Starts at 0 so that load-more before any successful load asks for page 1.
     */
    private int mLoadedPage = 0;
    /**
     * Shared with the adapter from construction; click positions index straight into it.
     */
    private ArrayList<InstInspInfo> mInfos = new ArrayList<>();


    public static void show(Context act) {
        Intent it = new Intent(act, MyInstInspListAct.class);
        act.startActivity(it);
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
        setTopTitle("部位巡检记录");

        mAdapter = new MyInstInspListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfos directly, which matches the adapter's rows because
            // setList is always given this same list.
            InstInspInfo bean = mInfos.get(position);
            // Rows with a null or empty inspection id do nothing on tap.
            if (bean != null && !TextUtils.isEmpty(bean.inspectionId)){
                InstInspDetailAct.show(this, bean.inspectionId, true);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: pages 1 and 2 loaded gives mLoadedPage 2, so this asks for 3; if that
                // request fails, mLoadedPage stays 2 and the next load-more asks for 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        // The initial load runs after the listener is in place, requesting page 1.
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mCurrentPage);
        String url = Config.getRealURL(this,
                "%s/unit/inst/inspection/mylist");
        OkHttpHelper.getInstance().post(url, map,
                new LoadingCallback<InstInspListResult>(
                        this, mMaterialRefreshLayout) {
                    @Override
                    public void success(InstInspListResult data) {
                        setPageInfo(data);
                        if (data != null && data.body != null) {
                            if (mCurrentPage == 1) {
                                mInfos.clear();
                            }

                            // Null entries and entries whose object is null are dropped, so a page
                            // can add fewer rows than the server sent.
                            for (InstInspInfo iii : data.body) {
                                if (iii != null && iii.object != null) {
                                    mInfos.add(iii);
                                }
                            }
                            // Recorded only when a body arrived, which is what lets load-more
                            // retry a page that failed.
                            mLoadedPage = mCurrentPage;
                            mAdapter.setList(mInfos);
                        }
                    }
                });
    }
}
