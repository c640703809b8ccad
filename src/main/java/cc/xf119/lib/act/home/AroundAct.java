/*
 * Home screen for nearby items: it starts a location fix, and when getLocationLatLng delivers
 * coordinates it posts a "latent" nearby search for that point and renders the results into
 * ll_content as inflated rows. Pull-to-refresh resets to page 1 and load-more raises mCurrentPage
 * by one. Page 1 replaces mInfoList, later pages append, and refreshList rebuilds every row each
 * time. The tiles open AroundListAct with a type index from 0 to 4 and the current mLatLng, and
 * the address callback only updates tv_address. Tapping a row opens LatentDetailAct for that
 * item's latentId.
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

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 周边首页
 */

public class AroundAct extends BaseAct {

    /**
     * Null until the first fix arrives; searchNearby posts nothing without it, and the tile clicks
     * pass it to AroundListAct as it is.
     */
    private LatLng mLatLng;
    MaterialRefreshLayout mMaterialRefreshLayout;
    TextView tv_address;
    LinearLayout ll_refresh;
    LinearLayout ll_building;
    LinearLayout ll_water;
    LinearLayout ll_hydrant;
    LinearLayout ll_station;
    LinearLayout ll_station_small;
    LinearLayout ll_qidai;
    LinearLayout ll_content;
    /**
     * The page the next request asks for: 1 after a refresh or a new fix, and one higher after
     * each load-more.
     */
    private int mCurrentPage = 1;
    /**
     * Shared by searchNearby, which fills it, and refreshList, which renders all of it.
     */
    public ArrayList<LatentInfo> mInfoList = new ArrayList<LatentInfo>();

    public static void show(Context context) {
        Intent intent = new Intent(context, AroundAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() { return this; }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.around_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne, mRLTopRightTwo);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.around_refresh);
        tv_address = (TextView) findViewById(R.id.around_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.around_ll_refresh);
        ll_building = (LinearLayout) findViewById(R.id.around_ll_building);
        ll_water = (LinearLayout) findViewById(R.id.around_ll_water);
        ll_hydrant = (LinearLayout) findViewById(R.id.around_ll_hydrant);
        ll_station = (LinearLayout) findViewById(R.id.around_ll_station);
        ll_station_small = (LinearLayout) findViewById(R.id.around_ll_station_small);
        ll_qidai = (LinearLayout) findViewById(R.id.around_ll_qidai);
        ll_content = (LinearLayout) findViewById(R.id.around_ll_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.around_ll_refresh, R.id.around_ll_building,
                R.id.around_ll_water, R.id.around_ll_hydrant, R.id.around_ll_station,
                R.id.around_ll_station_small, R.id.around_ll_qidai);
    }

    @Override
    protected void processLogic() {
        setTopTitle("周边");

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

        // No search is started here; the first searchNearby runs only once a fix reaches
        // getLocationLatLng.
        LocationUtil locationUtil = new LocationUtil(this);
        locationUtil.startLocation();
    }


    @Override
    public void getLocationLatLng(LatLng latlng) {
        // Wrapped in runOnUiThread so that the field update, the request and the row rebuild run
        // on the main thread, whatever thread delivers the fix.
        runOnUiThread(() -> {
            // UI操作
            if (null != latlng) {
                mLatLng = latlng;
                mCurrentPage = 1;
                searchNearby();
            }
        });
    }

    @Override
    public void getLocationAddress(String address) {
        runOnUiThread(() -> {
            // UI操作
            if (null != address) {
                tv_address.setText(address);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The first top-right button closes the screen, and the second opens the list screen with
        // type 2 and the last argument true.
        if (v.getId() == R.id.top_rl_right_one) {
            finish();
        } else if (v.getId() == R.id.top_rl_right_two) {
            AroundListAct.show(this, 2, mLatLng, true);

        } else if (v.getId() == R.id.around_ll_refresh) {
            // Starts a new fix. When it arrives, searchNearby runs again from page 1.
            LocationUtil locationUtil = new LocationUtil(this);
            locationUtil.startLocation();

        } else if (v.getId() == R.id.around_ll_station) {
            // The tiles map to type indexes in order: station 0, small station 1, building 2,
            // hydrant 3, water 4.
            AroundListAct.show(this, 0, mLatLng, false);

        } else if (v.getId() == R.id.around_ll_station_small) {
            AroundListAct.show(this, 1, mLatLng, false);

        } else if (v.getId() == R.id.around_ll_building) {
            AroundListAct.show(this, 2, mLatLng, false);

        } else if (v.getId() == R.id.around_ll_hydrant) {
            AroundListAct.show(this, 3, mLatLng, false);

        } else if (v.getId() == R.id.around_ll_water) {
            AroundListAct.show(this, 4, mLatLng, false);

        } else if (v.getId() == R.id.around_ll_qidai) {
            SuggestAct.show(this);

        }
    }

    /**
     * 获取周边数据
     */
    private void searchNearby() {
        // Without a fix this shows a toast and returns before any request, so the list and refresh
        // state stay as they were.
        if (null == mLatLng) {
            toast("定位失败！");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("lng", String.valueOf(mLatLng.longitude));
        map.put("lat", String.valueOf(mLatLng.latitude));
        map.put("type", "latent");
        map.put("k", "");
        map.put("page", mCurrentPage+"");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<LatentListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(LatentListResult result) {
                if (null != result && null != result.body) {
                    // Page 1 replaces the collected items and later pages append. For example, 10
                    // items plus a load-more that returns 10 gives 20 rows.
                    if (mCurrentPage == 1) mInfoList.clear();
                    mInfoList.addAll(result.body);
                    // Renders the whole collected list, not just the new page.
                    refreshList();
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Every call clears the container and re-inflates one row per item, so after three pages
        // of 10 each, all 30 rows are built again.
        ll_content.removeAllViews();
        if (!(mInfoList == null || mInfoList.size() <= 0)) {
            for (LatentInfo info : mInfoList) {
                if (info != null) {
                    View view = View.inflate(this, R.layout.around_danger_item, null);
                    TextView tv_name = (TextView) view.findViewById(R.id.around_danger_tv_name);
                    TextView tv_distance = (TextView) view.findViewById(R.id.around_danger_tv_distance);
                    TextView tv_status = (TextView) view.findViewById(R.id.around_danger_tv_status);
                    TextView tv_time = (TextView) view.findViewById(R.id.around_danger_tv_time);
                    TextView tv_desc = (TextView) view.findViewById(R.id.around_danger_tv_desc);

                    //隐私
                    String name = info.latentUserName;
                    if (!TextUtils.isEmpty(name)) {
                        // Keeps the first character and masks the rest, so "Lee" is shown as
                        // "L**". An empty or null name is shown as it is.
                        name = name.substring(0, 1) + "**";
                    }
                    tv_name.setText(name);

                    tv_distance.setText(BaseUtil.switchDistance(info.distance));

                    String latentState = info.latentState;
                    // The status text stays "--" when the state is empty or its code is not 10,
                    // 20, 30 or 40; the color resource is left as set here.
                    String statusStr = "--";
                    int colorResId = R.color.text_color_a0;
                    if (!TextUtils.isEmpty(latentState)) {
                        int status;
                        // A state with a fractional part is cut at the dot, so "20.0" becomes 20,
                        // which shows "处理中".
                        if (latentState.contains(".")) {
                            status = Integer.parseInt(latentState.substring(0, latentState.indexOf(".")));
                        } else {
                            status = Integer.parseInt(latentState);
                        }
                        switch (status) {
                            case 10:
                                statusStr = "待确认";
                                break;
                            case 20:
                                statusStr = "处理中";
                                break;
                            case 30:
                                statusStr = "已处理";
                                break;
                            case 40:
                                statusStr = "已关闭";
                                break;
                        }
                    }
                    tv_status.setText(statusStr);
                    tv_status.setTextColor(getResources().getColor(colorResId));

                    // A null create time is passed as an empty string; any other value is turned
                    // into a string by concatenation before formatting.
                    tv_time.setText(BaseUtil.getTimeStr(info.latentCreateTime == null ? "" : (info.latentCreateTime + "")));

                    tv_desc.setText(info.latentContent);

                    // The bean is stored on the row so that the click listener reads it back from
                    // the clicked view to get its latentId.
                    view.setTag(info);
                    view.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LatentInfo info = (LatentInfo) v.getTag();
                                    LatentDetailAct.show(AroundAct.this, info.latentId);
                                }
                            }
                    );
                    ll_content.addView(view);
                    // A divider from getLineView follows each row, including the last.
                    ll_content.addView(getLineView());
                }
            }
        }
    }


}
