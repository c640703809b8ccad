/*
 * Fragment that shows one status-filtered, paged list of GeoInfo items from the
 * station/car/list/orgs endpoint in a RecyclerView. show packs the status and a LatLng into the
 * arguments, onCreate unpacks them, and onCreateView builds the adapter on the shared mInfos list
 * and requests page 1. Pull-to-refresh restarts at page 1, while load-more asks for the page after
 * the last one loaded. mCurrentPage, mLoadedPage and mInfos are shared between these triggers and
 * the response callback.
 */
package cc.xf119.lib.act.home.fight;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.FightCarListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.FightDeployMapGeoResult;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 待命，出任务、其他 页面
 */
public class FightCarListFmt extends BaseFmt {
    /**
     * Values that callers pass to show as the status; loadDatas sends the status as businessState.
     */
    public static final String STATUS_STANDBY = "10";
    public static final String STATUS_DUTY = "20";
    public static final String STATUS_ACTION = "30";

    public static FightCarListFmt show(String status, LatLng latLng) {
        FightCarListFmt fmt = new FightCarListFmt();
        Bundle bundle = new Bundle();
        bundle.putString("param_1", status);
        bundle.putParcelable("param_2", latLng);
        fmt.setArguments(bundle);
        return fmt;
    }

    private String mStatus;
    private LatLng mLatLng;
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    FightCarListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through show.
        mStatus = getArguments().getString("param_1");
        // A null or empty status becomes an empty string, so businessState is never null.
        mStatus = !TextUtils.isEmpty(mStatus) ? mStatus : "";
        mLatLng = getArguments().getParcelable("param_2");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fight_car_list_fmt, null);
        initViews(view);

        // The adapter is built on mInfos itself and is handed the same list again through setList
        // after each load.
        mAdapter = new FightCarListAdapter(getActivity(), mLatLng, mInfos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 1));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh resets to page 1, so the next success replaces the list instead of
                // appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more asks for the page after the last applied one; for example mLoadedPage
                // 2 requests page 3. A failed request leaves mLoadedPage unchanged, so the next
                // try asks for page 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
        return view;
    }

    private void initViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.fight_car_list_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fight_car_list_recycleView);

    }


    /**
     * mCurrentPage is the page last requested; mLoadedPage is the last page whose result was
     * applied, and 0 before any.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<GeoInfo> mInfos = new ArrayList<>();

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("businessState", mStatus);
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/station/car/list/orgs"), map,
                new LoadingCallback<FightDeployMapGeoResult>(getActivity(), mMaterialRefreshLayout) {
                    @Override
                    public void success(FightDeployMapGeoResult result) {
                        // A null body changes nothing, not even mLoadedPage.
                        if (result.body != null) {
                            // Page 1 replaces the list; later pages append to it.
                            if (mCurrentPage == 1) mInfos.clear();
                            mInfos.addAll(result.body);
                            mLoadedPage = mCurrentPage;
                            mAdapter.setList(mInfos);
                        }
                    }
                });

    }


}
