/*
 * Shows hazard reports around the device's current position as a paged list with pull-to-refresh
 * and load-more. processLogic wires the refresh listener and starts a LocationUtil lookup, so the
 * first load waits for getLocationLatLng. That callback, on the UI thread, stores a usable
 * coordinate and calls searchNearby. searchNearby posts the current page with type "latent" and
 * merges the rows into mInfoList, where page 1 replaces them. refreshList then rebuilds every row
 * inside a LinearLayout instead of using an adapter. If the coordinate is not usable, searchNearby
 * stops the refresh indicators, resets to page 1 and starts location again. Each row opens
 * LatentDetailAct for its latentId.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.LatentListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 周边隐患
 */
public class AroundLatentAct extends BaseAct {

    LinearLayout ll_content;
    private LatLng mLatLng;
    /**
     * Page to request next. Load-more increments it before the request and refresh sets it to 1.
     */
    private int mCurrentPage = 1;
    MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * All loaded rows, which refreshList redraws in full on each change.
     */
    public ArrayList<LatentInfo> mInfoList = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, AroundLatentAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.around_latent_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.around_latent_refresh);
        ll_content = (LinearLayout) findViewById(R.id.around_latent_ll_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("周边隐患");

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                searchNearby();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage++;
                searchNearby();
            }
        });

        // No search happens here, because data loads only once a location arrives.
        new LocationUtil(this).startLocation();
    }

    @Override
    public void getLocationLatLng(LatLng latLng) {
        // The store and the search run through runOnUiThread, so the list views are touched on the
        // UI thread. A null or unusable coordinate is ignored and mLatLng keeps its old value.
        runOnUiThread(() -> {
            if (latLng != null && MapUtil.isLatLngEnabled(latLng)) {
                mLatLng = latLng;
                searchNearby();
            }
        });
    }

    /**
     * 搜索数据
     */
    public void searchNearby() {
        // No request callback will end the refresh indicators on this path, so they are stopped
        // here. A new location lookup later comes back through getLocationLatLng.
        if (!MapUtil.isLatLngEnabled(mLatLng)) {
            if (mMaterialRefreshLayout != null) {
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
            }
            mCurrentPage = 1;
            toast("定位失败！");
            new LocationUtil(this).startLocation();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("lng",  String.valueOf(mLatLng.longitude));
        map.put("lat",  String.valueOf(mLatLng.latitude));
        map.put("type", "latent");
        // This screen never filters by keyword, so "k" is always sent empty.
        map.put("k", "");
        map.put("page", "" + mCurrentPage);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<LatentListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(LatentListResult result) {
                if (result != null && result.body != null) {
                    // Page 1 replaces the rows and other pages append. A null result or body
                    // changes nothing.
                    if (mCurrentPage == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    //给LinearLayout动态添加 View
                    refreshList();
                }
            }
        });
    }

    private void refreshList() {
        TextView tv_name, tv_distance, tv_status, tv_time, tv_desc;

        // Every call clears and rebuilds all rows, so the work grows with the number of pages
        // loaded.
        ll_content.removeAllViews();
        if (mInfoList != null && mInfoList.size() > 0) {
            for (LatentInfo info : mInfoList) {
                if (info != null) {
                    View view = View.inflate(this, R.layout.around_danger_item, null);
                    tv_name = (TextView) view.findViewById(R.id.around_danger_tv_name);
                    tv_distance = (TextView) view.findViewById(R.id.around_danger_tv_distance);
                    tv_status = (TextView) view.findViewById(R.id.around_danger_tv_status);
                    tv_time = (TextView) view.findViewById(R.id.around_danger_tv_time);
                    tv_desc = (TextView) view.findViewById(R.id.around_danger_tv_desc);

                    String name = info.latentUserName;
                    tv_name.setText(name);
                    tv_distance.setText(BaseUtil.switchDistance(info.distance));

                    String latentState = info.latentState;
                    String statusStr = "--";
                    int colorResId = R.color.text_color_a0;
                    // The state text is cut at the first dot before parsing, so "20.0" becomes 20
                    // and shows 处理中. Codes other than 10, 20, 30 and 40, or an empty state, keep
                    // "--".
                    if (!TextUtils.isEmpty(latentState)){
                        int status;
                        if (latentState.contains(".")) {
                            status = Integer.parseInt(latentState.substring(0,latentState.indexOf(".")));
                        }else{
                            status = Integer.parseInt(latentState);
                        }
                        switch (status){
                            case 10: statusStr = "待确认"; break;
                            case 20: statusStr = "处理中"; break;
                            case 30: statusStr = "已处理"; break;
                            case 40: statusStr = "已关闭"; break;
                            default: break;
                        }
                    }
                    tv_status.setText(statusStr);
                    tv_status.setTextColor(getResources().getColor(colorResId));

                    // A null create time passes an empty string to getTimeStr.
                    tv_time.setText(BaseUtil.getTimeStr(info.latentCreateTime == null ? "" : info.latentCreateTime + ""));
                    tv_desc.setText(info.latentContent);

                    // The row's own LatentInfo is stored as its tag, so the click handler opens
                    // the item that was tapped.
                    view.setTag(info);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LatentInfo info = (LatentInfo) v.getTag();
                            LatentDetailAct.show(AroundLatentAct.this, info.latentId);
                        }
                    });
                    ll_content.addView(view);
                    // A divider view from getLineView follows each row.
                    ll_content.addView(getLineView());
                }
            }
        }
    }
}
