/*
 * Shows a running duty on a map: once the map is ready it loads the duty's details, runs an
 * elapsed-time clock and a distance total, and draws the route covered so far. After the map
 * loads, loadDetail fetches the duty, updateUI starts the one-second timer and posts an event
 * asking for the stored track, and onEventMainThread adds the returned points and only then starts
 * periodic location fixes. mAllPoints is the shared route: history points and accepted fixes are
 * appended to it, addLine and searchNearby draw it, and calcKm sums it. Each finished map move
 * reloads nearby places as markers and redraws the route after clearing the map.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.DutyInfo;
import cc.xf119.lib.bean.DutyInfoResult;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.TrackPoint;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在执勤
 */
public class DutyingAct extends BaseAct implements SensorEventListener {

    /**
     * Starts this screen for one duty. The id goes under the extra key "param_1", which
     * processLogic reads back into mDutyId.
     */
    public static void show(Context context, String dutyId) {
        Intent intent = new Intent(context, DutyingAct.class);
        intent.putExtra("param_1", dutyId);
        context.startActivity(intent);
    }

    private static final String AROUND_INFO = "AROUND_INFO";
    private static final int accuracyCircleFillColor = -1426063480;
    private static final int accuracyCircleStrokeColor = -1442775296;
    MapView mMapView;
    BaiduMap mBaiduMap;
    View mView;
    ImageView iv_back;
    TextView tv_stop, tv_km, tv_time, tv_title, tv_location;
    LinearLayout ll_pz, ll_video, ll_live, ll_text;
    View rl_taskDetail;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Last accepted fix. Each new fix is measured against this point, so a rejected fix leaves it
     * unchanged. It stays null until the first fix arrives.
     */
    private LatLng mLatLng = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationData locData;
    private float mCurrentAccracy;
    private SensorManager mSensorManager;
    /**
     * Last orientation reading seen by onSensorChanged. It is overwritten on every event, not only
     * when the heading on the map is updated.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    /**
     * Latest raw fix, kept whether or not it was accepted into the route. onSensorChanged uses it
     * to rebuild the location marker.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private BitmapDescriptor icon_build_normal = null;
    private BitmapDescriptor icon_unit = null;
    private BitmapDescriptor icon_build_danger = null;
    private BitmapDescriptor icon_car_standby = null;
    private BitmapDescriptor icon_car_duty = null;
    private BitmapDescriptor icon_car_action = null;
    private BitmapDescriptor icon_event = null;
    private BitmapDescriptor icon_hydrant = null;
    private BitmapDescriptor icon_hydrant_connected = null;
    private BitmapDescriptor icon_hydrant_repair = null;
    private BitmapDescriptor icon_hydrant_unit = null;
    private BitmapDescriptor icon_org = null;
    private BitmapDescriptor icon_org_x5 = null;
    private BitmapDescriptor icon_person = null;
    private BitmapDescriptor icon_water = null;
    private BitmapDescriptor icon_water_parking = null;
    private String mAddress = "";
    /**
     * A single timer for the whole screen. onDestroy cancels it, and a cancelled Timer cannot
     * schedule again.
     */
    private Timer mTimer = new Timer();
    private String mTaskId;
    private String mDutyId;
    /**
     * The route in order: stored track points first, then each accepted fix. The map polyline and
     * the distance total are both built from it.
     */
    private List<LatLng> mAllPoints = new ArrayList<>();
    /**
     * False between onPause and onResume. While false, fixes are still added to the route, but the
     * marker, the camera and mAddress are left as they are.
     */
    private boolean isShow = true;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Seconds since the duty started. getTime sets it, and the timer task adds one each tick.
     */
    int mTime = 0;
    BitmapDescriptor icon_default = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    @Override
    protected int getStatusColorResId() {
        return android.R.color.transparent;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dutying_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMapView = (MapView) findViewById(R.id.dutying_mapview);
        mView = findViewById(R.id.dutying_view);
        iv_back = (ImageView) findViewById(R.id.dutying_iv_back);
        tv_stop = (TextView) findViewById(R.id.dutying_tv_stop);
        tv_km = (TextView) findViewById(R.id.dutying_tv_km);
        tv_time = (TextView) findViewById(R.id.dutying_tv_time);
        rl_taskDetail = findViewById(R.id.duty_rl_taskDetail);
        tv_title = (TextView) findViewById(R.id.dutying_tv_title);
        tv_location = (TextView) findViewById(R.id.dutying_tv_location);
        ll_pz = (LinearLayout) findViewById(R.id.dutying_ll_pz);
        ll_video = (LinearLayout) findViewById(R.id.dutying_ll_video);
        ll_live = (LinearLayout) findViewById(R.id.dutying_ll_live);
        ll_text = (LinearLayout) findViewById(R.id.dutying_ll_text);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, iv_back, tv_stop, ll_pz, ll_video, ll_live, ll_text, rl_taskDetail);
    }

    @Override
    protected void processLogic() {
        // The event bus must be registered before loadDetail can run, because updateUI posts the
        // track request and the answer comes back to onEventMainThread.
        setTopTitle("正在执勤");
        mDutyId = ActUtil.getString(this, "param_1");

        EventBus.getDefault().register(this);
        initIcons();
        mBaiduMap = mMapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Runs after every finished pan, zoom or rotate, including the camera moves the
                // location listener makes, so nearby places are fetched again for the new bounds.
                searchNearby();
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Everything that depends on the duty waits until the map has loaded: the details
                // request and, through it, the timer, the track request and the location client.
                mView.setVisibility(View.GONE);
                loadDetail();
                MapUtil.hideMapViews(mMapView);
            }
        });
        //获取传感器管理服务
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

        // Sets the opening zoom and a flat view. The first shown fix zooms to 18 again when it
        // recenters the camera.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(18.0f).overlook(0).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        // 获取UI控制器
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        //去除指南针
        uiSettings.setCompassEnabled(false);
        // 设置是否允许俯视手势 false表示禁止
        uiSettings.setOverlookingGesturesEnabled(false);
        //允许旋转手势 true表示支持
        uiSettings.setRotateGesturesEnabled(true);
    }

    public void loadDetail() {
        // With no duty id nothing is requested, so the timer, the track history and the location
        // client never start.
        if (!TextUtils.isEmpty(mDutyId)) {
            Map<String, String> params = new HashMap<>();
            params.put("dutyId", mDutyId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/detail"), params,
                    new LoadingCallback<DutyInfoResult>(this, null) {

                        @Override
                        public void success(DutyInfoResult response) {
                            if (response != null && response.body != null) {
                                updateUI(response.body);
                            }
                        }
                    }
            );
        }
    }

    private void updateUI(DutyInfo info) {
        if (info != null) {
            // mTaskId is stored here but is not used by the rest of this class.
            mTaskId = BaseUtil.getStringValue(info.taskId);
            tv_title.setText(BaseUtil.getStringValue(info.dutySubject));
            tv_location.setText(BaseUtil.getStringValue(info.dutyOrigin));
            getTime(info.dutyStartTime);
            // The start time is sent in seconds, for example 1,700,000,000,000 ms becomes
            // 1,700,000,000. The answer comes back to onEventMainThread.
            EventBus.getDefault().post(new BaiduYinYanEvent(MyApp.getUserId_2(), info.dutyStartTime / 1000, -1));
        }
    }

    public void onEventMainThread(BaiduYinYanEvent event) {
        // Other events of this type on the bus are ignored. Only a tracks answer adds points and
        // starts location.
        if (event != null && event.type == BaiduYinYanEvent.TYPE_LOAD_TRACKS) { // 只接轨迹回答
            // An empty or missing track still starts location, so the route then begins with the
            // first accepted fix. Points with no location are skipped.
            if (event.trackPoints != null && event.trackPoints.size() > 0) {
                for (TrackPoint tp : event.trackPoints) {
                    if (tp != null && tp.getLocation() != null) {
                        mAllPoints.add(new LatLng(tp.getLocation().latitude, tp.getLocation().longitude));
                    }
                }
            }
            // 开始定位
            startLocation();
        }
    }

    /**
     * 计算公里数
     */
    final void calcKm() {
        // Segments longer than 600 m are left out of the total. For example, segments of 200 m,
        // 700 m and 150 m add up to 350 m. With a single point the loop does not run and 0 is
        // formatted.
        if (mAllPoints != null && mAllPoints.size() > 0) {
            double distance = 0.0;
            for (int i = 0; i < mAllPoints.size() - 1; i++) {
                LatLng latLng1 = mAllPoints.get(i);
                LatLng latLng2 = mAllPoints.get(i + 1);
                double tempDistance = MapUtil.getDistance(latLng1, latLng2);
                // Uses the same 600 m limit as the location listener, so jumps that were loaded
                // from the track history are not counted either.
                if (tempDistance <= 600.0) {
                    distance += tempDistance;
                }
            }
            tv_km.setText(BaseUtil.switchDistanceKm(distance + ""));
        } else {
            tv_km.setText("0.00");
        }
    }

    private void getTime(long startTime) {
        // The clock starts from the server start time and not from when the screen opened. A start
        // 90 s ago gives mTime = 90, and the first tick at delay 0 shows 91.
        mTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
        initTimerTask();
    }

    private TimerTask mTimerTask;

    private void initTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The increment happens on the timer thread. The views are changed only inside
                // runOnUiThread.
                mTime++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText(BaseUtil.formatSecond(mTime));
                        // The distance is recomputed every third second, for example at 3, 6 and
                        // 9, instead of on every tick.
                        if (mTime % 3 == 0) {
                            calcKm();
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void startLocation() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 5000 ms, with address lookup on, because mAddress is read from each
        // fix.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);//开启地址解析
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The back arrow only finishes this screen. Ending the duty is done with the stop button.
        if (view.getId() == R.id.dutying_iv_back) {
            finish();
        } else if (view.getId() == R.id.dutying_tv_stop) {
            new OarageAlertDialog(this).builder().setMsg("是否结束执勤?")
                    .setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DutyService handles the request. This screen is not finished here.
                            DutyService mDutyService = new DutyService(DutyingAct.this);
                            // The address and point sent are those of the last accepted fix, not
                            // of the latest raw one. Before any fix the point is sent empty.
                            mDutyService.stopDuty(mDutyId, mAddress, mLatLng != null ? mLatLng.latitude + "" : "", mLatLng != null ? mLatLng.longitude + "" : "");
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        } else if (view.getId() == R.id.dutying_ll_pz) {
            // The four media buttons open the same screen for this duty with modes 1, 2, 3 and 0.
            DutyPhotoAct.show(this, 1, mDutyId);
        } else if (view.getId() == R.id.dutying_ll_video) {
            DutyPhotoAct.show(this, 2, mDutyId);
        } else if (view.getId() == R.id.dutying_ll_live) {
            DutyPhotoAct.show(this, 3, mDutyId);
        } else if (view.getId() == R.id.dutying_ll_text) {
            DutyPhotoAct.show(this, 0, mDutyId);
        } else if (view.getId() == R.id.duty_rl_taskDetail) {
            // The detail screen needs the duty id, so the tap is ignored when there is none.
            if (!TextUtils.isEmpty(mDutyId)) {
                DutyDetailAct.show(this, mDutyId);
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null)
                return;
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            LatLng ll = new LatLng(mCurrentLat, mCurrentLon);
            // The first fix becomes the reference point, so it is compared with itself below.
            if (mLatLng == null) {
                mLatLng = ll;
            }
            // A fix is added to the route only if it passes MapUtil.isYouXiao and lies under 600 m
            // from the last accepted point. For example, with the last accepted point at P, a fix
            // 800 m away is dropped and P remains the reference for the next fix.
            if (MapUtil.isYouXiao(mLatLng, ll, 3)) {
                double mDistance = MapUtil.getDistance(mLatLng, ll);
                if (mDistance < 600.0) {// 如果两点的距离小于600m则进行处理
                    mLatLng = ll;
                    addLine(ll);
                }
            }
            // The marker, the address and the camera follow every raw fix, accepted or not. Only
            // the route is filtered.
            if (isShow) {
                mCurrentAccracy = location.getRadius();
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(mCurrentLat)
                        .longitude(mCurrentLon).build();
                mBaiduMap.setMyLocationData(locData);
                mAddress = location.getAddress().address;

                MapStatus mMapStatus;

                // Only the first shown fix sets zoom 18. Later fixes recenter but keep whatever
                // zoom the user chose.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    // 得到当前经纬度
                    mMapStatus = new MapStatus.Builder().target(ll).zoom(18.0f).build();
                } else {
                    mMapStatus = new MapStatus.Builder().target(ll).build();
                }

                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                //改变地图状态
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        double x = sensorEvent.values[SensorManager.DATA_X];
        // The heading on the map changes only when the reading moves more than 1 degree from the
        // previous event. For example, 10.0 to 10.6 is ignored, then 10.6 to 11.8 updates it.
        // Because lastX follows every event, a slow drift under 1 degree per event is never shown.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void addLine(final LatLng latLng) {
        // Location callbacks can arrive off the UI thread, so the list and the map are changed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAllPoints.add(latLng);
                // At least two points are needed for a line. Each call adds another polyline from
                // the whole list, and the older ones remain until searchNearby clears the map.
                if (mAllPoints.size() >= 2) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(7)
                            .color(0xFF356DFF).points(mAllPoints);
                    mBaiduMap.addOverlay(ooPolyline);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops map and camera updates while the screen is hidden, but the location client keeps
        // running.
        isShow = false;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        isShow = true;
        mMapView.onResume();
        super.onResume();
        //为系统的方向传感器注册监听器
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        //取消注册传感器监听
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 详情未加载完成时计时任务尚未创建
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        // Cancelling the timer stops any further clock ticks and distance updates.
        mTimer.cancel();
        EventBus.getDefault().unregister(this);
        // 退出时销毁定位
        if (mLocClient != null) {
            // Exists only if the tracks answer arrived, which is why it is null-checked.
            mLocClient.stop();
            mLocClient = null;
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Frees the icons loaded by initIcons. icon_default is not part of this call.
        MapUtil.destoryMapIcon(icon_build_normal, icon_unit, icon_build_danger, icon_car_standby, icon_car_duty,
                icon_car_action, icon_event, icon_hydrant, icon_hydrant_connected, icon_hydrant_repair,
                icon_hydrant_unit, icon_org, icon_org_x5, icon_person, icon_water, icon_water_parking);
        super.onDestroy();
    }

    private void searchNearby() {
        //获取地图右上角坐标
        LatLng rx = MapUtil.getRightUpLatLng(mMapView);
        //获取地图左下角坐标
        LatLng zx = MapUtil.getLeftDownLatLng(mMapView);
        // If either corner cannot be read, nothing is requested and the map keeps its current
        // overlays.
        if (rx != null && zx != null) {
            Map<String, String> params = new HashMap<>();
            params.put("northeastLng", String.valueOf(rx.longitude));
            params.put("northeastLat", String.valueOf(rx.latitude));
            params.put("southwestLng", String.valueOf(zx.longitude));
            params.put("southwestLat", String.valueOf(zx.latitude));
            // The zoom is truncated, for example 17.6 is sent as 17.
            params.put("mapLevel", String.valueOf((int) (mBaiduMap.getMapStatus().zoom)));
            params.put("geoTypes", "enterprise");
            OkHttpHelper.getInstance().post(Config.getRealURL(DutyingAct.this, "%s/general/search/range"), params,
                    new LoadingCallback<AroundResult>(DutyingAct.this, false, null) {

                        @Override
                        public void success(AroundResult response) {
                            ArrayList<AroundInfo> infos = response.body;
                            // Clearing removes the route polyline too, so it is added again before
                            // the new markers.
                            mBaiduMap.clear();
                            if (mAllPoints.size() >= 2) {
                                OverlayOptions ooPolyline = new PolylineOptions().width(7)
                                        .color(0xFF356DFF).points(mAllPoints);
                                mBaiduMap.addOverlay(ooPolyline);
                            }
                            if (infos != null && infos.size() > 0) {
                                addOverlay(infos);
                            }
                        }
                    }
            );
        } else {
            toast("未获取到地图范围");
        }
    }

    public void addOverlay(final ArrayList<AroundInfo> infos) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AroundInfo info : infos) {
                    //定义Maker坐标点
                    LatLng ll = new LatLng(Double.parseDouble(info.geoLocationLat), Double.parseDouble(info.geoLocationLng));
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(ll);
                    // Each marker keeps its AroundInfo in the bundle under AROUND_INFO so that it
                    // can be read back from the marker.
                    mMarkerOptions.icon(getIcon(info.iconName));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(AROUND_INFO, info);
                    mMarkerOptions.extraInfo(bundle);
                    //在地图上添加Marker，并显示
                    mBaiduMap.addOverlay(mMarkerOptions);
                }
            }
        }).start();

    }

    /**
     * 加载图标
     */
    private void initIcons() {
        icon_build_normal = MapUtil.getBitmapDescriptor(this, R.drawable.icon_build);
        icon_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_danwei);
        icon_build_danger = MapUtil.getBitmapDescriptor(this, R.drawable.ico_weihua);
        icon_car_standby = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_10);
        icon_car_duty = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_20);
        icon_car_action = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_30);
        icon_hydrant = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_1);
        icon_hydrant_connected = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_2);
        icon_hydrant_repair = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_3);
        icon_hydrant_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_unit);
        icon_event = MapUtil.getBitmapDescriptor(this, R.drawable.icon_huo);
        icon_org = MapUtil.getBitmapDescriptor(this, R.drawable.ico_xing);
        icon_org_x5 = MapUtil.getBitmapDescriptor(this, R.drawable.ico_hong_qi);
        icon_person = MapUtil.getBitmapDescriptor(this, R.drawable.icon_person);
        icon_water = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water);
        icon_water_parking = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water_parking);
    }

    private BitmapDescriptor getIcon(String iconName) {
        BitmapDescriptor icon;
        // An empty name and any name not listed below both get icon_default. "icon_enterprise",
        // the type that searchNearby asks for, maps to icon_unit.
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
        } else {
            icon = icon_default;
        }
        return icon;
    }

}
