/*
 * Lets the user pick a point on a Baidu map and returns its address and coordinates to the caller
 * that started it for a result. Once the map has loaded, a LocationUtil location request starts.
 * The first fix accepted by getLocation recenters the map at zoom 19, and each accepted fix
 * updates the my-location marker. Each finished pan or zoom stores the map center in mLat and mLng
 * and reverse-geocodes it, and a successful lookup fills the address field. Confirming a non-blank
 * address returns it with the coordinates under RESULT_OK and finishes.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 选择地址
 */
public class SelectAddressAct extends BaseAct implements OnGetGeoCoderResultListener {
    BaiduMap mBaiduMap;
    TextView et_address;
    Button btn_ok;

    /**
     * Request code passed to startActivityForResult by show. The caller matches it in
     * onActivityResult.
     */
    public static final int GET_ADDRESS = 2000;
    MapView mMapView;
    /**
     * Created in processLogic and destroyed in onDestroy. Its results come back to
     * onGetReverseGeoCodeResult.
     */
    GeoCoder mSearch = null;

    BitmapDescriptor mCurrentMarker;
    /**
     * -1.0 marks that no map movement has finished yet. Confirming before then returns "-1.0" for
     * both lat and lng.
     */
    double mLat = -1.0;
    double mLng = -1.0;

    /**
     * Takes an Activity rather than a Context because startActivityForResult is an Activity
     * method.
     */
    public static void show(Activity context) {
        Intent intent = new Intent(context, SelectAddressAct.class);
        context.startActivityForResult(intent, GET_ADDRESS);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.select_address_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        et_address = (TextView) findViewById(R.id.select_address_et_address);
        btn_ok = (Button) findViewById(R.id.select_address_btn_ok);
        mMapView = (MapView) findViewById(R.id.select_address_mapview);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.select_address_btn_ok});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.select_address_btn_ok) {
            // The trimmed text of the field is returned. Blank text is refused with a toast and
            // the screen stays open.
            String address = et_address.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                toast("请输入详细地址");
            } else {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // Coordinates go back as strings, e.g. a latitude of 39.5 becomes "39.5".
                intent.putExtra("lat", "" + mLat);
                intent.putExtra("lng", "" + mLng);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Only the first fix recenters the map. Later fixes just move the location marker, so the map
     * is not pulled away from where the user panned.
     */
    boolean isFirstLoc = true;

    @Override
    protected void processLogic() {
        setTopTitle("选择位置");
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            /**
             * 地图状态变化结束
             * @param status 当前地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // The map center at the end of a move becomes the selected point, so the returned
                // lat and lng always match the last finished movement.
                LatLng ll = status.target;
                mLat = ll.latitude;
                mLng = ll.longitude;
                LatLng ptCenter = new LatLng(mLat, mLng);

                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Location starts only once the map has loaded, so the first fix animates a ready
                // map.
                new LocationUtil(SelectAddressAct.this).startLocation();
            }
        });

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        et_address.setOnEditorActionListener((v, actionId, event) -> {
            boolean result = false;
            // On this editor action or an Enter key, the keyboard is hidden and the event is
            // consumed by returning true. Other actions fall through.
            if (actionId == 6 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                /*隐藏软键盘*/
                hideSoftInput(et_address);
                et_address.getText().toString().trim();
                result = true;
            }

            return result;
        });
    }

    /**
     * 定位回调
     *
     * @param location
     */
    @Override
    public void getLocation(BDLocation location) {
        // A null fix, or one arriving after onDestroy has nulled mMapView, is ignored.
        if (location == null || mMapView == null)
            return;
        // The map is updated on the UI thread, whichever thread delivers the fix.
        runOnUiThread(() -> {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(19).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
            }
        });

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
        // 退出时销毁定位
        mBaiduMap.setMyLocationEnabled(false);
        mSearch.destroy();
        // 释放地图资源
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }


    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a failed lookup the address field keeps its previous text and only a toast is shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SelectAddressAct.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        et_address.setText(result.getAddress());
    }
}
