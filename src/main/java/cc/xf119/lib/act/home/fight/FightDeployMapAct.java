/*
 * Shows a Baidu map of nearby fight-deployment points and keeps refreshing it while the screen is
 * open. Once the map has loaded, location tracking starts, and the first fix centres the map,
 * builds four tabbed lists and starts the refresh cycle. Each cycle runs searchRange, which
 * fetches buildings inside the visible bounds, then searchPoints, which fetches deployment points
 * around the map centre and the tab counts, then addMarks, which redraws every collected point and
 * schedules the next cycle one second later through mHandler. The cycle stops once onDestroy
 * clears needRefresh.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.FightDeployMapGeoResult;
import cc.xf119.lib.bean.FightDeployMapGeoResult2;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.event.LatLngEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:战斗部署地图
 */
public class FightDeployMapAct extends BaseAct {

    private boolean needMoveMap = true;

    MapView mMapView;
    LinearLayout ll_showOrHide;
    LinearLayout ll_list_panel;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    BaiduMap mBaiduMap;
    /**
     * Makes sure that only the first location fix moves the camera, builds the tabs and starts the
     * refresh cycle; later fixes just update the location dot and mLatLng.
     */
    boolean isFirstLoc = true;

    /**
     * The fallback marker icon for empty or unrecognised icon names; it is made when the activity
     * is constructed, while the other descriptors are filled in by initIcons.
     */
    private BitmapDescriptor icon_default = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    private BitmapDescriptor icon_build_normal = null;
    private BitmapDescriptor icon_unit = null;
    private BitmapDescriptor icon_build_danger = null;
    private BitmapDescriptor icon_car_standby = null;
    private BitmapDescriptor icon_car_duty = null;
    private BitmapDescriptor icon_car_action = null;
    private BitmapDescriptor icon_hydrant = null;
    private BitmapDescriptor icon_event = null;
    private BitmapDescriptor icon_hydrant_connected = null;
    private BitmapDescriptor icon_hydrant_repair = null;
    private BitmapDescriptor icon_hydrant_unit = null;
    private BitmapDescriptor icon_org = null;
    private BitmapDescriptor icon_org_x5 = null;
    private BitmapDescriptor icon_person = null;
    private BitmapDescriptor icon_water = null;
    private BitmapDescriptor icon_water_parking = null;

    /**
     * The latest device position from getLocation; it seeds the tab fragments and the search
     * screen, and stays null until the first fix.
     */
    private LatLng mLatLng;
    /**
     * The point sent to the deployment-list request; it follows the map centre after each pan or
     * zoom, and the first fix fills it in if no map movement has set it yet.
     */
    private LatLng mCenterLatLng;
    private BaseFmt mFightOrgsFmt;
    private BaseFmt mActionFmt;
    private BaseFmt mDutyFmt;
    private BaseFmt mStandByFmt;
    private ArrayList<BaseFmt> mFmtList;
    private ArrayList<String> mTitles = new ArrayList<>();

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    private static final String GEO_INFO = "GEO_INFO";
    /**
     * Holds the results of one refresh cycle, filled in two steps: buildings from searchRange,
     * then deployment points from searchPoints, and finally drawn by addMarks.
     */
    private List<GeoInfo> mGeoInfos = new ArrayList<>();
    /**
     * Gate for the polling loop: pending handler messages and late HTTP callbacks all check it, so
     * setting it to false in onDestroy ends the cycle without cancelling anything.
     */
    private boolean needRefresh = true;
    /**
     * Made at field init, so it is bound to the looper of the thread that constructs the activity;
     * any message, whatever its what value, starts another searchRange cycle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (needRefresh) {
                searchRange();
            }
        }
    };

    /**
     * Starts this screen; it needs no extras because all positions come from location tracking and
     * map movement.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, FightDeployMapAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_deploy_map_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        mMapView = (MapView) findViewById(R.id.fight_deploy_map_mapview);
        ll_showOrHide = (LinearLayout) findViewById(R.id.fight_deploy_map_ll_showOrHide);
        ll_list_panel = (LinearLayout) findViewById(R.id.fight_deploy_map_ll_list_panel);
        mTabLayout = (TabLayout) findViewById(R.id.fight_deploy_map_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.fight_deploy_map_viewpager);
    }

    @Override
    protected void setListener() {
        ll_showOrHide.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        setTopTitle("战斗部署");
        setTopRightIv(R.drawable.sousuo_01);
        EventBus.getDefault().register(this);
        // Removes the map view's own child at index 2, so this relies on the fixed order of
        // MapView's internal children.
        mMapView.removeViewAt(2);
        mMapView.showScaleControl(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Records the centre only once a gesture or animation has finished, so the next
            // searchPoints uses where the map came to rest rather than points along the way.
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                mCenterLatLng = status.target;
            }
        });
        // Location tracking starts only after the map has loaded, so the first fix can move a
        // camera that already exists.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LocationUtil loc = new LocationUtil(FightDeployMapAct.this);
                loc.startLocation();
            }
        });
        // The extra Bundle is attached in addMarks; a marker without one does nothing when tapped.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    GeoInfo info = (GeoInfo) bundle.getSerializable(GEO_INFO);
                    MapUtil.openDetail(FightDeployMapAct.this, info.geoType, info.geoId, null);
                }
                return false;
            }
        });
        initIcons();
    }

    /**
     * By the EventBus naming convention this runs on the main thread; an event missing either
     * coordinate is ignored, and a coordinate that cannot be parsed throws from parseDouble.
     */
    public void onEventMainThread(LatLngEvent event) {
        if (event != null && !TextUtils.isEmpty(event.lat) && !TextUtils.isEmpty(event.lng)) {
            final double lat = Double.parseDouble(event.lat);
            final double lng = Double.parseDouble(event.lng);
            final LatLng latLng = new LatLng(lat, lng);
            // Zoom 18 is a fixed close-up level, not taken from the current map state.
            moveMap(latLng, 18);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The search button passes mLatLng, the last device fix, as the centre for the nearby
        // search.
        if (v.getId() == R.id.top_rl_right_one) {
            SearchAct.show(this, new SearchParamBean(3), mLatLng, "在出警地周边搜索");
        }
        // Toggles the tab list panel between shown and gone so more of the map is visible.
        if (v.getId() == R.id.fight_deploy_map_ll_showOrHide) {
            ll_list_panel.setVisibility(ll_list_panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called with location updates; the work is posted to the UI thread because it touches the map
     * and the views.
     */
    @Override
    public void getLocation(final BDLocation location) {
        if (location == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // mMapView is checked again inside the runnable because onDestroy sets it to null,
                // and a runnable posted earlier may still run after that.
                if (location == null || mMapView == null)
                    return;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The flag is cleared at once so that fixes arriving later never rebuild the tabs
                // or start a second polling loop.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(19).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.animateMapStatus(mMapStatusUpdate);
                    // Must run before searchRange: building the tabs sets mTv1 to mTv4, which
                    // setCountList writes to once the first searchPoints reply comes back.
                    initTabLayout();
                    if (mCenterLatLng == null) {
                        mCenterLatLng = ll;
                    }
                    searchRange();
                }
            }
        });
    }

    /**
     * First step of a refresh cycle; if it fails or the reply is empty it schedules itself again
     * after 1000 ms rather than going on to searchPoints.
     */
    private void searchRange() {
        // Cleared here because both requests in a cycle append to this list; without clearing, old
        // points would pile up from cycle to cycle.
        mGeoInfos.clear();
        Log.e("Tester", "调用searchRange");
        LatLng latLng1 = MapUtil.getRightUpLatLng(mMapView);
        LatLng latLng2 = MapUtil.getLeftDownLatLng(mMapView);
        // The visible bounds can be null before the map has a size or a status; the toast is shown
        // on every failed try, and the retry continues until bounds are available.
        if (latLng1 == null || latLng2 == null) {
            toast("未获取到地图范围");
            if (needRefresh) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("northeastLng", String.valueOf(latLng1.longitude));
        map.put("northeastLat", String.valueOf(latLng1.latitude));
        map.put("southwestLng", String.valueOf(latLng2.longitude));
        map.put("southwestLat", String.valueOf(latLng2.latitude));
        // Zoom is cut to an int, for example 18.7 becomes "18", and sent as the map level.
        map.put("mapLevel", String.valueOf((int) mBaiduMap.getMapStatus().zoom));
        map.put("geoTypes", "building");
        // Only buildings are asked for here, at most 50 per request, so a crowded view shows only
        // part of them.
        map.put("rows", "50");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/range"), map, new
                LoadingCallback<FightDeployMapGeoResult>(this, false, null) {
            @Override
            public void success(FightDeployMapGeoResult result) {
                // The reply can arrive after onDestroy; returning here keeps a dead screen from
                // starting the next step.
                if (!needRefresh) {
                    return;
                }
                if (result != null && result.body != null) {
                    mGeoInfos.addAll(result.body);
                    searchPoints();
                } else {
                    if (needRefresh) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }

    //战斗部署的接口
    private void searchPoints() {
        // mCenterLatLng is set on the first fix before searchRange runs, so this branch only
        // retries a cycle that began without a centre.
        if (mCenterLatLng == null) {
            if (needRefresh) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("lat", String.valueOf(mCenterLatLng.latitude));
        map.put("lng", String.valueOf(mCenterLatLng.longitude));
        // Unlike searchRange, this request is not limited to the visible bounds; only the centre
        // point is sent.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/dispositions/list"), map, new LoadingCallback<FightDeployMapGeoResult2>(this, false, null) {
            @Override
            public void success(FightDeployMapGeoResult2 result) {
                if (!needRefresh) {
                    return;
                }
                if (result != null && result.body != null) {
                    // The four counts fill the tab labels in tab order: organisations, action cars
                    // (30), duty cars (20), standby cars (10).
                    setCountList(result.body.numbers);
                    mGeoInfos.addAll(result.body.list);
                    // The old overlays are removed only after the new data has arrived, so between
                    // cycles the map keeps showing the last set of markers.
                    mBaiduMap.clear();
                    addMarks();
                } else {
                    if (needRefresh) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }

    /**
     * Last step of a cycle; the next one is scheduled from here, so cycles never overlap: each
     * starts 1000 ms after the markers are drawn, plus the time the requests take.
     */
    private synchronized void addMarks() {
        try {
            if (mGeoInfos != null && mGeoInfos.size() > 0) {
                for (GeoInfo info : mGeoInfos) {
                    // Points with a missing coordinate or one that cannot be parsed are skipped
                    // one by one, so a single bad record does not stop the others from being
                    // drawn.
                    if (TextUtils.isEmpty(info.geoLocationLat) || TextUtils.isEmpty(info.geoLocationLng)) {
                        continue;
                    }
                    LatLng ll;
                    try {
                        ll = new LatLng(Double.parseDouble(info.geoLocationLat), Double.parseDouble(info.geoLocationLng));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(ll);
                    mMarkerOptions.icon(getIcon(info.iconName));
                    Bundle bundle = new Bundle();
                    // The whole GeoInfo goes into the marker, so a tap can open the detail view by
                    // geoType and geoId without looking anything up.
                    bundle.putSerializable(GEO_INFO, info);
                    mMarkerOptions.extraInfo(bundle);
                    mBaiduMap.addOverlay(mMarkerOptions);
                }
            }
            // Rescheduled even when the list is empty, so polling keeps going after a cycle that
            // found nothing.
            if (needRefresh) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 移动地图
    public void moveMap(LatLng latLng, int zoom) {
        // A zoom of 0 or less sets only the target, so the zoom is not given to the builder.
        if (latLng == null)
            return;
        MapStatus mMapStatus;
        if (zoom > 0) {
            mMapStatus = new MapStatus.Builder().target(latLng)
                    .zoom(zoom).build();
        } else {
            mMapStatus = new MapStatus.Builder().target(latLng).build();
        }
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that handler messages and network replies still pending see that the
        // screen is gone and return.
        needRefresh = false;
        EventBus.getDefault().unregister(this);
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Frees the descriptors made in initIcons; icon_default, made at field init, is not in
        // this list.
        MapUtil.destoryMapIcon(icon_build_normal, icon_unit, icon_build_danger, icon_car_standby, icon_car_duty,
                icon_car_action, icon_event, icon_hydrant, icon_hydrant_connected, icon_hydrant_repair, icon_hydrant_unit,
                icon_org, icon_org_x5, icon_person, icon_water, icon_water_parking);
        super.onDestroy();
    }

    /**
     * Each descriptor is built once here and shared by every marker with the same icon name,
     * rather than one per marker.
     */
    private void initIcons() {
        icon_build_normal = MapUtil.getBitmapDescriptor(this, R.drawable.icon_build);//正常建筑
        icon_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_danwei);//单位
        icon_build_danger = MapUtil.getBitmapDescriptor(this, R.drawable.ico_weihua);//危化建筑

        icon_car_standby = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_10);//待命车辆
        icon_car_duty = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_20);//值勤车辆
        icon_car_action = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_30);//出动车辆

        icon_event = MapUtil.getBitmapDescriptor(this, R.drawable.icon_huo);//事件
        icon_hydrant = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_1);//消防栓，完好
        icon_hydrant_connected = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_2);//消防栓，已连接
        icon_hydrant_repair = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_3);//消防栓，维修
        icon_hydrant_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_unit);//单位消防栓

        icon_org = MapUtil.getBitmapDescriptor(this, R.drawable.ico_xing);//机构
        icon_org_x5 = MapUtil.getBitmapDescriptor(this, R.drawable.ico_hong_qi);//五星级机构

        icon_person = MapUtil.getBitmapDescriptor(this, R.drawable.icon_person);//人员
        icon_water = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water);//可取水
        icon_water_parking = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water_parking);//有停车位
    }

    /**
     * Maps the server's iconName to a preloaded descriptor; note that "icon_enterprise" maps to
     * the unit icon, and empty or unknown names fall back to icon_default.
     */
    private BitmapDescriptor getIcon(String iconName) {
        BitmapDescriptor icon;
        if (TextUtils.isEmpty(iconName)) {
            icon = icon_default;
        } else if ("icon_building".equals(iconName)) {
            icon = icon_build_normal;
        } else if ("icon_building_chemical".equals(iconName)) {
            icon = icon_build_danger;
        } else if ("icon_car_standby".equals(iconName)) {
            icon = icon_car_standby;
        } else if ("icon_car_duty".equals(iconName)) {
            icon = icon_car_duty;
        } else if ("icon_car_action".equals(iconName)) {
            icon = icon_car_action;
        } else if ("icon_hydrant".equals(iconName)) {
            icon = icon_hydrant;
        } else if ("icon_hydrant_repair".equals(iconName)) {
            icon = icon_hydrant_repair;
        } else if ("icon_hydrant_connected".equals(iconName)) {
            icon = icon_hydrant_connected;
        } else if ("icon_hydrant_unit".equals(iconName)) {
            icon = icon_hydrant_unit;
        } else if ("icon_org".equals(iconName)) {
            icon = icon_org;
        } else if ("icon_org_x5".equals(iconName)) {
            icon = icon_org_x5;
        } else if ("icon_water".equals(iconName)) {
            icon = icon_water;
        } else if ("icon_water_parking".equals(iconName)) {
            icon = icon_water_parking;
        } else if ("icon_person".equals(iconName)) {
            icon = icon_person;
        } else if ("icon_enterprise".equals(iconName)) {
            icon = icon_unit;
        } else if ("icon_event".equals(iconName)) {
            icon = icon_event;
        } else {
            icon = icon_default;
        }
        return icon;
    }

    /**
     * The fragment order sets the tab order and must match the order of the counts in setCountList
     * and of the icons in getResId; the car lists are told status 30, 20 or 10, the same codes the
     * car marker drawables use.
     */
    private void initTabLayout() {
        mFightOrgsFmt = FightOrgListFmt.show(mLatLng);
        mActionFmt = FightCarListFmt.show("30", mLatLng);
        mDutyFmt = FightCarListFmt.show("20", mLatLng);
        mStandByFmt = FightCarListFmt.show("10", mLatLng);
        mFmtList = new ArrayList<>();
        mFmtList.add(mFightOrgsFmt);
        mFmtList.add(mActionFmt);
        mFmtList.add(mDutyFmt);
        mFmtList.add(mStandByFmt);
        // The titles "1" to "4" are only placeholders, because initCustomView replaces each tab's
        // view after setupWithViewPager has made the tabs.
        mTitles.add("1");
        mTitles.add("2");
        mTitles.add("3");
        mTitles.add("4");
        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // A limit of 3 with four pages keeps all four fragments alive, so switching tabs does not
        // rebuild their lists.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        initCustomView();
    }

    /**
     * Runs after setupWithViewPager, since getTabAt only returns a tab once the tabs exist; each
     * custom view's title TextView is kept through getTextView so the counts can be written to it
     * later.
     */
    private void initCustomView() {
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.to_do_tablayout_item, null);
            ImageView mIcon = (ImageView) view.findViewById(R.id.to_do_tablayout_iv_icon);
            mIcon.setImageResource(getResId(i));
            TextView mTitle = (TextView) view.findViewById(R.id.to_do_tablayout_tv_title);
            getTextView(i, mTitle);
            mTabLayout.getTabAt(i).setCustomView(view);
        }
    }

    /**
     * Any list whose size is not exactly 4, or a null list, is ignored, so the labels keep their
     * last values; numbers.get(i).intValue() throws if any single entry is null.
     */
    private void setCountList(List<Integer> numbers) {
        if (numbers != null && numbers.size() == 4) {
            mTv1.setText("" + numbers.get(0).intValue());
            mTv2.setText("" + numbers.get(1).intValue());
            mTv3.setText("" + numbers.get(2).intValue());
            mTv4.setText("" + numbers.get(3).intValue());
        }
    }

    /**
     * Tab icons follow the fragment order in initTabLayout; any position outside 0 to 3 gives -1.
     */
    private int getResId(int position) {
        int resId = -1;
        switch (position) {
            case 0:
                resId = R.drawable.zdbs_ico_huo;
                break;
            case 1:
                resId = R.drawable.zdbs_ico_che_hong;
                break;
            case 2:
                resId = R.drawable.zdbs_ico_che_cheng;
                break;
            case 3:
                resId = R.drawable.zdbs_ico_che_hui;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * The count labels of the four tabs, set by getTextView during initCustomView; they stay null
     * until the first location fix has built the tabs.
     */
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;

    // 保存各个标签的计数文本控件
    private void getTextView(int position, TextView tv) {
        // Any position other than 0, 1 or 2 goes to mTv4, so only the loop in initCustomView,
        // which passes 0 to 3, keeps the mapping one to one.
        if (position == 0) {
            mTv1 = tv;
        } else if (position == 1) {
            mTv2 = tv;
        } else if (position == 2) {
            mTv3 = tv;
        } else {
            mTv4 = tv;
        }
    }
}
