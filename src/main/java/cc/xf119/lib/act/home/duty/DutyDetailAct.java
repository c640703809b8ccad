/*
 * Shows the recorded track of one duty on a Baidu map. The duty id arrives in the "param_1" extra,
 * and a POST to the duty-detail endpoint returns its track points. The screen draws start and end
 * markers, a small marker for each point with positive latitude and longitude, and a line through
 * those points when there are at least two. processLogic must build the three marker icons before
 * loadDatas runs, since both addOverlay methods read them. Drawing happens on the UI thread, and
 * the map view follows the activity's pause, resume and destroy calls.
 */
package cc.xf119.lib.act.home.duty;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DutyDetailResult;
import cc.xf119.lib.bean.DutyTrackBean;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.map.OverlayManager;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 值勤详情
 * 
 */
@Deprecated
public class DutyDetailAct extends BaseAct {

    MapView mMapView;
    BaiduMap mBaiduMap;
    private String mDutyId;
    /**
     * Marker icons are created in processLogic and released together in onDestroy; they stay null
     * until then.
     */
    private BitmapDescriptor icon_star = null;
    private BitmapDescriptor icon_end = null;
    private BitmapDescriptor icon_small = null;
    public static void show(Context context, String id) {
        Intent intent = new Intent(context, DutyDetailAct.class);
        intent.putExtra("param_1", id);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMapView = (MapView) findViewById(R.id.duty_detail_mapview);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("执勤轨迹");
        // The loading view shown here is hidden by the success paths below, either directly or
        // through hideHandler.
        showLoading();
        mDutyId = ActUtil.getString(this, "param_1");
        mBaiduMap = mMapView.getMap();
        icon_star = MapUtil.getBitmapDescriptor(this,R.drawable.zhiqinguiji_ico_qi);
        icon_end = MapUtil.getBitmapDescriptor(this,R.drawable.zhiqinguiji_ico_zong);
        icon_small = MapUtil.getBitmapDescriptor(this,R.drawable.icon_small_point);
        loadDatas();
    }
    
    public void loadDatas(){
        Map<String,String> map = new HashMap<String,String>();
        map.put("dutyId", mDutyId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/fight/duty/detail"), map, new LoadingCallback<DutyDetailResult>(this, false, null) {
            @Override
            public void success(DutyDetailResult result) {
                if (result != null && result.body != null && result.body.tracks != null && result.body.tracks.size() > 0) {
                    // Start and end markers use the first and last entries exactly as received;
                    // the positive-coordinate filter below applies only to the small markers and
                    // the line.
                    LatLng startLatlng = new LatLng(result.body.tracks.get(0).lat, result.body.tracks.get(0).lng);
                    LatLng endLatlng = new LatLng(result.body.tracks.get(result.body.tracks.size() - 1).lat, result.body.tracks.get(result.body.tracks.size() - 1).lng);
                    addOverlay(startLatlng, endLatlng);
                    // add all polyline
                    List<LatLng> list = new ArrayList<LatLng>();
                    for (DutyTrackBean track : result.body.tracks) {
                        // Points with a zero or negative latitude or longitude are left out. For
                        // example, of three tracks where one has lat 0, two points remain and a
                        // line is still drawn.
                        if (track.lat > 0 && track.lng > 0) {
                            list.add(new LatLng(track.lat, track.lng));
                        }
                    }
                    addOverlay(list);
                } else {
                    // With no tracks at all, nothing is drawn and loading is hidden straight away.
                    hideLoading();
                }
            }
        });
    }
    
    public void addOverlay(final LatLng startLatlng, final LatLng endLatlng) {
        // Overlays are added inside runOnUiThread, so they reach the map on the main thread
        // whichever thread delivers the network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarkerOptions ooA = new MarkerOptions();
                ooA.position(startLatlng);
                ooA.icon(icon_star);
                mBaiduMap.addOverlay(ooA);
                
                MarkerOptions ooB = new MarkerOptions();
                ooB.position(endLatlng);
                ooB.icon(icon_end);
                mBaiduMap.addOverlay(ooB);
            }
        });
    }
    /**
     * Created with no looper argument on the activity's thread, so handleMessage runs there; any
     * message simply hides the loading view.
     */
    private Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
        }
    };
    public void addOverlay(final List<LatLng> points) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty point list draws nothing and hides the loading view at once.
                if (points != null && points.size() > 0) {
                    final List<OverlayOptions> mList = new ArrayList<OverlayOptions>();
                    for (LatLng latlng:points){
                        // add marker overlay
                        MarkerOptions ooA = new MarkerOptions();
                        ooA.position(latlng);
                        ooA.icon(icon_small);
                        mList.add(ooA);
                    }
                    // This manager is built over mBaiduMap and supplies the point-marker list
                    // through getOverlayOptions to its addToMap and zoomToSpan calls; both click
                    // handlers return false.
                    OverlayManager mOverlayManager = new OverlayManager(mBaiduMap) {
                        @Override
                        public boolean onPolylineClick(Polyline polyline) {
                            return false;
                        }
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                        @Override
                        public List<OverlayOptions> getOverlayOptions() {
                            return mList;
                        }
                    };
                    mOverlayManager.addToMap();
                    mOverlayManager.zoomToSpan();
                    // A polyline needs at least two points, so a single valid point gets its
                    // marker but no line.
                    if (points != null && points.size() >= 2) {
                        // add polyline overlay
                        OverlayOptions ooPolyline = new PolylineOptions().width(7).color(0xFF356DFF).points(points);
                        mBaiduMap.addOverlay(ooPolyline);
                    }
                    // Loading is hidden 1000 ms later through hideHandler rather than at once.
                    hideHandler.sendEmptyMessageDelayed(0,1000);
                } else {
                    hideLoading();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity's own onPause and resumed before its onResume,
        // keeping it in step with the activity lifecycle.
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
        // The map view is destroyed and dropped first, then the three icons are released through
        // MapUtil.destoryMapIcon.
        mMapView.onDestroy();
        mMapView = null;
        MapUtil.destoryMapIcon(icon_star,icon_end,icon_small);
        super.onDestroy();
    }
}
