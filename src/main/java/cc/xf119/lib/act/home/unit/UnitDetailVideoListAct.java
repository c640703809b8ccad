/*
 * Lists the webcams of one enterprise with pull-to-refresh and load-more paging, and starts
 * LeChangeUtil playback when a camera is tapped. mCurrentPage is the page being requested and
 * mLoadedPage is the last page that arrived. Refresh asks for page 1 and load-more asks for
 * mLoadedPage + 1. The response callback clears the list only for page 1 before appending, so
 * later pages accumulate.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.VideoListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.WebCameraForUnitListResult;
import cc.xf119.lib.bean.WebCamsForUnit;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LeChangeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单位详情-查看视频
 */
public class UnitDetailVideoListAct extends BaseAct {
    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.inst_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = findViewById(R.id.inst_refresh);
        mRecyclerView = findViewById(R.id.inst_recycleView);
    }

    @Override
    protected void setListener() {
    }

    /**
     * Page number sent with the next request. Refresh sets it to 1 and load-more sets it to
     * mLoadedPage + 1.
     */
    private int mCurrentPage = 1;
    /**
     * Only a successful response with a body advances this, so a failed request does not skip a
     * page.
     */
    private int mLoadedPage = 0;
    private String mUnitId;
    /**
     * The same list instance is given to the adapter, so click positions index straight into it.
     */
    private ArrayList<WebCamsForUnit> mInfos = new ArrayList<>();
    private VideoListAdapter mAdapter;

    @Override
    protected void processLogic() {
        setTopTitle("防火视频");
        mUnitId = ActUtil.getString(this, "param_1");

        mAdapter = new VideoListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            WebCamsForUnit bean = mInfos.get(position);
            // Cameras without a webcam parameter are ignored on tap, since playback needs that
            // value.
            if (bean != null && !TextUtils.isEmpty(bean.buildingWebcamParam)) {
                LeChangeUtil.startPlay(UnitDetailVideoListAct.this, bean.buildingWebcamParam, bean.buildingWebcamName);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Page 1 makes the response replace the list instead of appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Computed from the last loaded page, not the last requested one. If page 2 is
                // loaded and the request for page 3 fails, the next load-more asks for page 3
                // again.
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
        // The refresh layout is handed to LoadingCallback along with the activity.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/webcam/list"), requestBody, new LoadingCallback<WebCameraForUnitListResult>(UnitDetailVideoListAct.this, mMaterialRefreshLayout) {
            @Override
            public void success(WebCameraForUnitListResult result) {
                // A null result or body changes neither the list nor mLoadedPage.
                if (result == null || result.body == null) {
                    return;
                }
                // The list is cleared only here, after a response arrives, so the old items stay
                // visible while page 1 is loading.
                if (mCurrentPage == 1) {
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                // Records the page only after its items are in the list.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });
    }

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, UnitDetailVideoListAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

}
