/*
 * Shows a paged, pull-to-refresh list of water sources near the location passed to show(),
 * searched by an optional keyword. Each page is fetched by searchNearby() from the shared general
 * search endpoint, posting the point, fixed water filters, mCurrentPage and mKeyword. The refresh
 * gesture, load-more gesture and SearchEvent keyword changes only set mCurrentPage and then call
 * searchNearby(). A successful page 1 replaces the accumulated list, any later page is appended,
 * and mLoadedPage then records the page that actually arrived.
 */
package cc.xf119.lib.act.home.water;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.AroundWaterAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.bean.WaterListResult;
import cc.xf119.lib.event.SearchEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 附近的水源
 */

public class AroundWaterListFmt extends BaseFmt {
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    AroundWaterAdapter mAdapter;
    private static final String LAT_LNG = "lat_lng";

    /**
     * Only factory that stores the centre point in the arguments; onCreate reads it back, so the
     * fragment must be built through here.
     */
    public static AroundWaterListFmt show(LatLng latLng) {
        AroundWaterListFmt fmt = new AroundWaterListFmt();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LAT_LNG, latLng);
        fmt.setArguments(bundle);
        return fmt;
    }

    private LatLng mLatLng;
    /**
     * Page requested by the next searchNearby() call, 1-based.
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose response arrived; 0 means nothing loaded yet.
     */
    private int mLoadedPage = 0;
    private ArrayList<WaterInfo> mInfoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLatLng = getArguments().getParcelable(LAT_LNG);
        // Registered for SearchEvent delivery until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.around_water_fmt, null);
        initViews(view);

        mAdapter = new AroundWaterAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // First load uses page 1 and the empty keyword.
        searchNearby();

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                searchNearby();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Derived from the last loaded page, not the last requested one: after pages 1 and
                // 2 arrive, mLoadedPage is 2 and this asks for 3; if page 3 fails, mLoadedPage
                // stays 2 and the next load-more asks for 3 again.
                mCurrentPage = mLoadedPage + 1;
                searchNearby();
            }
        });
        return view;
    }


    private void initViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.around_water_refresh);
        mListView = (ListView) view.findViewById(R.id.around_water_lv);
    }

    public String mKeyword = "";

    /**
     * Delivered on the main thread by the EventBus naming convention, so searchNearby() can touch
     * the adapter directly.
     */
    public void onEventMainThread(SearchEvent event) {
        mKeyword = event.keyword;
        mCurrentPage = 1;// 新关键字从第一页查起
        searchNearby();
    }

    private void searchNearby() {
        if (mLatLng == null) {
            toast("定位失败！");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("lng", String.valueOf(mLatLng.longitude));
            map.put("lat", String.valueOf(mLatLng.latitude));
            map.put("type", "water");
            map.put("fq", "state:1");
            map.put("page", "" + mCurrentPage);
            map.put("k", mKeyword);// 搜索关键字

            OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/general/search/s"), map, new LoadingCallback<WaterListResult>(getActivity(), mMaterialRefreshLayout) {
                @Override
                public void success(WaterListResult result) {
                    if (result != null && result.body != null) {
                        // Page 1 replaces the list, whether it came from a pull refresh or a new
                        // keyword; later pages extend it.
                        if (mCurrentPage == 1) {
                            mInfoList.clear();
                        }
                        mInfoList.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mInfoList);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the destroyed fragment stops receiving
        // SearchEvents.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
