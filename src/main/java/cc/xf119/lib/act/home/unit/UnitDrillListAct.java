/*
 * Lists the drills of one enterprise, page by page, with pull-to-refresh and load-more, and opens
 * DrillDetailAct for a tapped drill. Refresh requests page 1, which replaces the list. Load-more
 * requests mLoadedPage + 1, which appends. mLoadedPage moves only when a response with a body
 * arrives. The recycler view and the refresh layout are not declared here; they are inherited from
 * BaseAct.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitDrillAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DrillInfo;
import cc.xf119.lib.bean.DrillListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单位详情-查看该单位所有的演练
 */
public class UnitDrillListAct extends BaseAct {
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

    /**
     * Nothing is looked up here, because mRecyclerView and mMaterialRefreshLayout come from
     * BaseAct rather than from this class.
     */
    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {
    }

    /**
     * Page sent with the next request: 1 on refresh, mLoadedPage + 1 on load-more.
     */
    private int mCurrentPage = 1;
    /**
     * Starts at 0, so the first load-more after the initial page-1 load asks for page 2.
     */
    private int mLoadedPage = 0;
    private String mUnitId;
    /**
     * Shared with the adapter, so the position from a click indexes this list directly.
     */
    private ArrayList<DrillInfo> mInfos = new ArrayList<>();
    private UnitDrillAdapter mAdapter;

    @Override
    protected void processLogic() {
        setTopTitle("单位演练列表");
        mUnitId = ActUtil.getString(this, "param_1");

        mAdapter = new UnitDrillAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            DrillInfo bean = mInfos.get(position);
            if (bean != null) {
                // Only the tapped drill's drillId is passed to the detail screen.
                DrillDetailAct.show(UnitDrillListAct.this, bean.drillId);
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
                // A failed load-more leaves mLoadedPage unchanged, so the next attempt retries the
                // same page.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("enterpriseId", mUnitId);
        requestBody.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(UnitDrillListAct.this, "%s/unit/drill/listbyenter"), requestBody, new LoadingCallback<DrillListResult>(UnitDrillListAct.this, mMaterialRefreshLayout) {
            @Override
            public void success(DrillListResult result) {
                if (result == null) {
                    return;
                }
                // Every non-null result reaches setPageInfo, even one whose body is null, before
                // the list is touched.
                setPageInfo(result);

                if (result.body == null) {
                    return;
                }
                // Page 1 replaces the list, and later pages append to it.
                if (mCurrentPage == 1) {
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                // mLoadedPage is updated only after the items are added, so a load-more always
                // builds on data already in the list.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });
    }

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, UnitDrillListAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

}
