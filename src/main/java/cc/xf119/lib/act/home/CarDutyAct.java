/*
 * Runs an on-duty screen that follows the device on a Baidu map, draws its travelled path, uploads
 * accepted positions and shows nearby buildings and water sources for the visible area.
 * processLogic wires the map; only when the map has loaded does startLocation begin fixes every 3
 * seconds, which MyLocationListenner turns into a path (points, mLatLng) and a recentred camera.
 * Each finished map movement runs searchNearby, which clears the map, redraws the path from points
 * and hands results to addOverlay. The back key, the top-left button and the stop button all lead
 * to one confirmation dialog, and only a successful stopDuty request closes the screen.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.live.LiveAddAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.DutyInfo;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.UploadLocationUtil;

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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class CarDutyAct extends BaseAct {

	/**
	 * Key under which each marker's extra Bundle stores its AroundInfo, so whoever reads a
	 * marker's extra info must use the same key.
	 */
	private static final String AROUND_INFO = "AROUND_INFO";

	ImageView iv_live;
	TextView tv_title;
	TextView tv_location;
	TextView tv_stop;

	MapView mMapView;
	BaiduMap mBaiduMap;

	/**
	 * Read from the launching Intent in processLogic; stays null if the screen was started without
	 * the extra.
	 */
	private DutyInfo mDutyInfo = null;
	/**
	 * Last accepted position; stopDuty sends it as the destination coordinates and the listener
	 * compares each new fix against it.
	 */
	private LatLng mLatLng = null;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Makes only the first fix set zoom 18; later fixes just recentre and keep whatever zoom the
	 * user chose.
	 */
	boolean isFirstLoc = true;

	/**
	 * Marker icons stay null until initIcons runs at the end of processLogic, and onDestroy passes
	 * all of them to MapUtil.destoryMapIcon.
	 */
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

	/**
	 * Replaced on every fix, accepted or not, so it can describe a newer place than mLatLng.
	 */
	private String mAddress = "";
	/**
	 * Path in arrival order; it is only appended to here and is redrawn in full after every map
	 * clear.
	 */
	List<LatLng> points = new ArrayList<LatLng>();

	BitmapDescriptor icon_default = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	/**
	 * The DutyInfo goes in as a Serializable under "param_1", the same key processLogic reads
	 * back, so both must change together.
	 */
	public static void show(Context context, DutyInfo dutyInfo){
		Intent intent = new Intent(context, CarDutyAct.class);
		intent.putExtra("param_1", dutyInfo);
		context.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.car_duty_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		iv_live = findViewById(R.id.car_duty_iv_live);
		mMapView = findViewById(R.id.car_duty_mapview);
		tv_title = findViewById(R.id.car_duty_tv_title);
		tv_location = findViewById(R.id.car_duty_tv_location);
		tv_stop = findViewById(R.id.car_duty_tv_stop);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, R.id.car_duty_tv_stop, R.id.car_duty_iv_live);
	}

	@Override
	protected void processLogic() {
		setTopTitle("正在执勤");

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Only the finish callback matters: once the camera stops moving, the markers are reloaded
		// for the new visible bounds.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {}

			@Override
			public void onMapStatusChange(MapStatus status) {}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				searchNearby();
			}
		});
		// Location starts only after the map has loaded, so the first fix has a map to draw on and
		// animate.
		mBaiduMap.setOnMapLoadedCallback(() -> startLocation());

		// Title and destination labels stay as the layout left them when no DutyInfo was passed.
		mDutyInfo = (DutyInfo)getIntent().getSerializableExtra("param_1");
		if(mDutyInfo != null){
			tv_title.setText(BaseUtil.getStringValue(mDutyInfo.dutySubject));
			tv_location.setText(BaseUtil.getStringValue(mDutyInfo.dutyDestination));
		}

		initIcons();
	}

	//启动定位服务
	public void startLocation(){
		// A new client is created on each call and stored in mLocClient, which onDestroy stops;
		// fixes arrive in myListener with bd09ll coordinates and an address.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(3000);//设置每3秒更新一次位置
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy sets mMapView to null, so fixes that arrive after teardown are dropped
			// here.
			if(location == null || mMapView == null){
				return;
			}
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
			mAddress = location.getAddress().address;
			// On the first fix there is no earlier point to compare with, so the fix itself
			// becomes the reference.
			if(mLatLng == null){
				mLatLng = ll;
			}
			// Only when MapUtil.isYouXiao accepts the step from the last accepted point does the
			// fix update mLatLng, extend the path and get uploaded; otherwise it only moves the
			// location dot and the camera.
			if(MapUtil.isYouXiao(mLatLng, ll, 3)){
				mLatLng = ll;
				addLine(ll);
				UploadLocationUtil.updateLocation(CarDutyAct.this, ll, true);
			}

			MapStatus mMapStatus;
			if (isFirstLoc) {
				isFirstLoc = false;
				mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();
			}else{
				mMapStatus = new MapStatus.Builder().target(ll).build();
			}
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}

		public void onReceivePoi(BDLocation poiLocation) {}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {}
	}

	//绘制轨迹
	public void addLine(LatLng latLng){
		// Each accepted point adds a new polyline overlay built from the whole list, so the map
		// holds one polyline per accepted point until searchNearby clears the map and draws a
		// single one again. One point alone draws nothing because a line needs two.
		points.add(latLng);
		if(points.size() >= 2){
			OverlayOptions ooPolyline = new PolylineOptions().width(7).color(0xFF356DFF).points(points);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	@Override
	protected void onPause() {
		// The map view gets the activity's pause and resume so it can stop and restart its own
		// rendering.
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
		// Location is stopped before the map view is destroyed and set to null, so no further
		// fixes reach the map.
		if(mLocClient != null){
			mLocClient.stop();
			mLocClient = null;
		}

		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		MapUtil.destoryMapIcon(icon_build_normal, icon_unit, icon_build_danger,
				icon_car_standby, icon_car_duty, icon_car_action, icon_event, icon_hydrant,
				icon_hydrant_connected, icon_hydrant_repair, icon_hydrant_unit, icon_org, icon_org_x5,
				icon_person, icon_water, icon_water_parking);
		super.onDestroy();

	}

	/**
	 * Sends the last known address and the last accepted coordinates, empty before any fix. The screen closes only when
	 * the request succeeds.
	 */
	public void stopDuty(){
		Map<String, String> map = new HashMap<>();
		map.put("destination", BaseUtil.getStringValue(mAddress));
		map.put("destinationLat", mLatLng != null ? String.valueOf(mLatLng.latitude) : "");
		map.put("destinationLng", mLatLng != null ? String.valueOf(mLatLng.longitude) : "");
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/stop"), map, new LoadingCallback<BaseResult>(this, true, null) {
			@Override
			public void success(BaseResult result) {
				toast("操作成功！");
				finish();
			}
		});
	}

	//搜索附近
	private void searchNearby(){
		// The visible corners come from the map view; without them no request is sent and only a
		// toast is shown.
		LatLng northEast = MapUtil.getRightUpLatLng(mMapView);
		LatLng southwest = MapUtil.getLeftDownLatLng(mMapView);
		if(northEast == null || southwest == null){
			toast("未获取到地图范围");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("northeastLng", String.valueOf(northEast.longitude));
		map.put("northeastLat", String.valueOf(northEast.latitude));
		map.put("southwestLng", String.valueOf(southwest.longitude));
		map.put("southwestLat", String.valueOf(southwest.latitude));
		// The zoom is truncated to an integer, for example 17.8 is sent as "17".
		map.put("mapLevel", String.valueOf((int)mBaiduMap.getMapStatus().zoom));
		map.put("geoTypes", "building,water");
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/range"), map, new LoadingCallback<AroundResult>(this, false, null){
			@Override
			public void success(AroundResult result) {
				ArrayList<AroundInfo> infos = result.body;
				// clear() also removes the path, so the polyline is rebuilt from points before the
				// new markers are placed.
				mBaiduMap.clear();
				//重新绘制轨迹
				if(points.size() >= 2){
					OverlayOptions ooPolyline = new PolylineOptions().width(7).color(0xFF356DFF).points(points);
					mBaiduMap.addOverlay(ooPolyline);
				}
				// An empty or null body leaves the map with only the path on it.
				if(infos != null && infos.size() > 0){
					addOverlay(infos);
				}
			}
		});
	}

	//绘制地理位置
	public void addOverlay(ArrayList<AroundInfo> infos){
		// Markers are added one by one on the UI thread.
		runOnUiThread(() -> {
            MarkerOptions mMarkerOptions;
            LatLng ll;
            for(AroundInfo info : infos){
                // Coordinates arrive as strings. An item whose value is missing or not numeric
                // gets no marker; the later items still do.
                ll = MapUtil.toLatLng(info.geoLocationLat, info.geoLocationLng);
                if (ll == null) continue;
                mMarkerOptions = new MarkerOptions();
                mMarkerOptions.position(ll);
                mMarkerOptions.icon(getIcon(info.iconName));
                Bundle bundle = new Bundle();
                bundle.putSerializable(AROUND_INFO, info);
                mMarkerOptions.extraInfo(bundle);
                mBaiduMap.addOverlay(mMarkerOptions);
            }
        });
	}

	//初始化地图图标
	private void initIcons(){
		// Each decoded icon is held for the whole life of the activity and released once in
		// onDestroy.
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

	//根据iconName获取icon
	private BitmapDescriptor getIcon(String iconName){
		BitmapDescriptor icon;
		// Maps a server icon name to a preloaded icon by exact match, for example
		// "icon_enterprise" gives icon_unit. An empty or unlisted name gives icon_default.
		if(TextUtils.isEmpty(iconName)){
			icon = icon_default;
		}else if("icon_building".equals(iconName)){
			icon = icon_build_normal;
		}else if("icon_building_chemical".equals(iconName)){
			icon = icon_build_danger;
		}else if("icon_car_standby".equals(iconName)){
			icon = icon_car_standby;
		}else if("icon_car_duty".equals(iconName)){
			icon = icon_car_duty;
		}else if("icon_car_action".equals(iconName)){
			icon = icon_car_action;
		}else if("icon_hydrant".equals(iconName)){
			icon = icon_hydrant;
		}else if("icon_hydrant_repair".equals(iconName)){
			icon = icon_hydrant_repair;
		}else if("icon_hydrant_connected".equals(iconName)){
			icon = icon_hydrant_connected;
		}else if("icon_hydrant_unit".equals(iconName)){
			icon = icon_hydrant_unit;
		}else if("icon_org".equals(iconName)){
			icon = icon_org;
		}else if("icon_org_x5".equals(iconName)){
			icon = icon_org_x5;
		}else if("icon_water".equals(iconName)){
			icon = icon_water;
		}else if("icon_water_parking".equals(iconName)){
			icon = icon_water_parking;
		}else if("icon_person".equals(iconName)){
			icon = icon_person;
		}else if("icon_enterprise".equals(iconName)){
			icon = icon_unit;
		}else{
			icon = icon_default;
		}
		return icon;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Leaving through the top-left button or the stop button first asks for confirmation
		// instead of closing directly.
		if(view.getId() == R.id.top_rl_left){
			showDialog();
		}else if(view.getId() == R.id.car_duty_tv_stop){
			showDialog();
        }else if(view.getId() == R.id.car_duty_iv_live){
            ArrayList<KeyValue> kvs = new ArrayList<>();
            KeyValue keyValue = new KeyValue("执勤现场", "beDuty", true);
            kvs.add(keyValue);
            // The live screen gets a single preselected option together with this duty's dutyId.
            LiveAddAct.show(this, kvs, keyValue, mDutyInfo.dutyId);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open unless the user
		// confirms and the stop request succeeds.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialog();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Only the positive button does anything: it sends the stop request; the negative button just
	 * closes the dialog.
	 */
	private void showDialog() {
		new OarageAlertDialog(this).builder().setMsg("是否结束执勤？")
				.setPositiveButton("是", v -> stopDuty()).setNegativeButton("否", null).show();
	}
}
