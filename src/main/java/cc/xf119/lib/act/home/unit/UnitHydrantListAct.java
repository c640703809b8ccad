/*
 * Lists the fire hydrants of one unit, whose id arrives in the "param_1" extra, as a paged list
 * with pull-to-refresh and load-more. An add button opens the add screen, and tapping a row opens
 * the hydrant detail; both screens receive the unit id. Every resume reloads from page 1, and
 * loadDatas merges each response into mHydrantInfos, the list the adapter shares. Each response
 * also decides whether the add button stays visible, based on the rights it returns.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantAddAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.adapter.UnitHydrantListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.HydrantListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitHydrantListAct extends BaseAct {
    /**
     * Page asked for by the next loadDatas; page 1 replaces the list, higher pages append to it.
     */
    private int mCurrentPage = 1;
    /**
     * Last page merged successfully, used by load-more to ask for the following page; it is not
     * advanced when a request fails.
     */
    private int mLoadedPage;
    private List<HydrantInfo> mHydrantInfos = new ArrayList<>();
    private UnitHydrantListAdapter mAdapter;
    private String mUnitId;
    private String mKeyword = "";

    /**
     * The unit id travels as "param_1" and is read back in processLogic.
     */
    public static void show(Context context, String unitId) {
        Intent i = new Intent(context, UnitHydrantListAct.class);
        i.putExtra("param_1", unitId);
        context.startActivity(i);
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
        setTopTitle("消火栓");
        mUnitId = ActUtil.getString(this, "param_1");
        // The add button is shown at once; the first response then keeps it or hides it according
        // to the returned rights.
        mTVTopRight.setVisibility(View.VISIBLE);
        mTVTopRight.setText("新增");
        mTVTopRight.setOnClickListener(view -> {
            HydrantAddAct.show(UnitHydrantListAct.this, mUnitId);
        });
        showSearchView(false, false);
        mAdapter = new UnitHydrantListAdapter(this, mHydrantInfos);
        // The click position indexes mHydrantInfos directly, the list the adapter displays, and a
        // null entry is ignored.
        mAdapter.setOnItemClickListener((view, position) -> {
            HydrantInfo bean = mHydrantInfos.get(position);
            if(bean != null) {
                HydrantDetailAct.show(UnitHydrantListAct.this, BaseUtil.getStringValue(bean.fireHydrantId), mUnitId);
            }
        });
        // mRecyclerView and mMaterialRefreshLayout are inherited rather than declared here, which
        // is why findViews binds nothing.
        mRecyclerView.setAdapter(mAdapter);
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
                // Load-more asks for mLoadedPage + 1, so after pages 1 and 2 it asks for page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the list is fetched again after returning from the
        // add or detail screen, starting again from page 1.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        // The unit id read from the launch extra selects which unit's hydrants the server returns.
        map.put("enterpriseId", mUnitId);
        map.put("keyword", mKeyword);
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/hydrant/list/20170508"), map, new LoadingCallback<HydrantListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(HydrantListResult result) {
                setPageInfo(result);
                if(result != null) {
                    // Visibility is recomputed on every successful response, including load-more
                    // pages, so the latest rights always apply.
                    mTVTopRight.setVisibility(RightUtils.hasAddRight(result.buttons) ? View.VISIBLE : View.GONE);
                    if(result != null && result.body != null) {
                        // Page 1, from refresh or resume, clears the old rows before the new ones
                        // are added.
                        if(mCurrentPage == 1) {
                            mHydrantInfos.clear();
                        }
                        mHydrantInfos.addAll(result.body);
                        // Only set after the rows are merged, so a failed page can be requested
                        // again.
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mHydrantInfos);
                    }
                }
            }
        });
    }
}
