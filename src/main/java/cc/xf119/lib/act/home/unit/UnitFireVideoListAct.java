/*
 * Shows a paged, searchable list of unit webcam entries from the server, sending the device
 * coordinates once a location is known. processLogic wires the adapter and pull-to-refresh and
 * starts location. Each non-null location delivered to getLocationLatLng triggers loadDatas.
 * Refresh, load-more, search and closing search each set mCurrentPage before calling loadDatas. A
 * successful response is merged into mUnitVideoInfos, the same list the adapter holds.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitFireVideoAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.UnitFireVideoInfo;
import cc.xf119.lib.bean.UnitVideoListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitFireVideoListAct extends BaseAct {

    private MaterialRefreshLayout mMaterialRefreshLayout;
    private RecyclerView mRecyclerView;
    private UnitFireVideoAdapter mAdapter;

    /**
     * Sent as the keyword on every request; only doSearch and hideSearch change it.
     */
    private String mKeyword = "";
    /**
     * Page asked for by the next loadDatas; when it is 1, a successful response replaces the list
     * instead of appending to it.
     */
    private int mCurrentPage = 1;
    /**
     * Last page merged successfully, so load-more asks for mLoadedPage + 1. With pages 1 and 2
     * loaded it asks for 3; if that request fails, it stays 2 and page 3 is asked for again.
     */
    private int mLoadedPage;
    private ArrayList<UnitFireVideoInfo> mUnitVideoInfos = new ArrayList<>();
    /**
     * Stays null until the first location arrives; loadDatas then leaves out lat and lng.
     */
    private LatLng mLatlng = null;

    public static void show(Context context) {
        Intent i = new Intent(context, UnitFireVideoListAct.class);
        context.startActivity(i);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_fire_video_act);
    }

    @Override
    protected TopView getTopViews() {
        // 搜索按钮（top_rl_right_one）此前被隐藏，搜索无法进入
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.my_unit_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.unit_video_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("防火视频");
        setTopRightIv(R.drawable.sousuo_01);
        // The adapter receives the same list instance that the success callback clears and fills.
        mAdapter = new UnitFireVideoAdapter(this, mUnitVideoInfos);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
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
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        // Results come back through getLocationLatLng, which makes the first loadDatas call on
        // this screen.
        new LocationUtil(this).startLocation();
    }

    @Override
    public void getLocationLatLng(final LatLng latLng) {
        // Posted to the UI thread so mLatlng is set and the request is started there; a null fix
        // is ignored and keeps any earlier coordinates.
        runOnUiThread(() -> {
            if(latLng != null) {
                mLatlng = latLng;
                loadDatas();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.top_rl_right_one) {
            showSearchPanel();
        }
    }

    @Override
    protected void doSearch(String key) {
        super.doSearch(key);
        // A new keyword restarts at page 1 so the results replace the previous list.
        mKeyword = key;
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();
        // Closing search drops the keyword and reloads the unfiltered list from page 1.
        mKeyword = "";
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", mKeyword);
        // 定位前下拉刷新时 mLatlng 为空（此前空指针崩溃），不传坐标
        if (mLatlng != null) {
            map.put("lat", "" + mLatlng.latitude);
            map.put("lng", "" + mLatlng.longitude);
        }
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/webcam/list"), map, new LoadingCallback<UnitVideoListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UnitVideoListResult result) {
                // An empty response returns early, leaving the list and mLoadedPage untouched.
                if(result == null || result.body == null) {
                    return;
                }
                if(mCurrentPage == 1) {
                    mUnitVideoInfos.clear();
                }
                mUnitVideoInfos.addAll(result.body);
                // Recorded only after the merge, which keeps the load-more rule based on pages
                // that actually arrived.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mUnitVideoInfos);
            }
        });
    }
}
