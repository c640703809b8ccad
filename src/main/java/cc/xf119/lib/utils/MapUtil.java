/*
 * Static helpers around the Baidu Map SDK that turn server coordinate strings into points,
 * distance text and static-image URLs. They also build marker icons, move or fit the map camera,
 * read the coordinates of screen corners, hide built-in map controls, and open the detail screen
 * that matches a map feature's type. No state is shared between calls; distance values come from
 * BaseUtil, and the screen-corner lookups read the screen size held in MyApp.
 */
package cc.xf119.lib.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.BuildDetailAct;
import cc.xf119.lib.act.home.OrgDetailAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class MapUtil {

	public static String getMapImage(String fLat, String fLng, int width, int height){
		String result = "";
		// An empty coordinate or a non-positive size yields an empty string instead of a URL.
		if (!TextUtils.isEmpty(fLat) && !TextUtils.isEmpty(fLng) && width > 0 && height > 0) {
			// The URL puts longitude before latitude in both center and markers, so lat "30.1",
			// lng "120.2" becomes center=120.2,30.1 at fixed zoom 18.
			result = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_AK&width=" + width + "&height=" + height + "&zoom=18&center=" + fLng + "," + fLat + "&markers="+ fLng + "," + fLat + "&markerStyles=l&qq-pf-to=pcqq.group";
		}
		return result;
	}
	
	
	public static String getDetailDistance(LatLng mLatLng, String lat, String lng){
		String distanceStr = "";
		// A null or sentinel own position is reported before the target is checked, so a failed
		// fix wins even when target data is also missing.
		if (mLatLng == null || !isLatLngEnabled(mLatLng)) {
			distanceStr = "定位失败";
		}else if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			distanceStr = "位置信息缺失";
		}else{
			// Non-numeric coordinate strings make parseDouble throw here, and the exception
			// reaches the caller.
			double mlat = Double.parseDouble(lat);
			double mlng = Double.parseDouble(lng);
			distanceStr = "距您"+BaseUtil.getRealDistance(mLatLng.latitude, mLatLng.longitude, mlat, mlng);
		}
		return distanceStr;
	}

	
	/**
	 * The point of two coordinate strings, as the server sends them; null when either is missing
	 * or not a number.
	 */
	public static LatLng toLatLng(String lat, String lng){
		try {
			return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * 判断地图坐标是否有效
	 * */
	public static boolean isLatLngEnabled(LatLng latLng){
		// Double.MIN_VALUE acts as the "unset" marker for either axis; a point at 0,0 still counts
		// as valid.
		if (latLng == null || latLng.latitude == Double.MIN_VALUE
				|| latLng.longitude == Double.MIN_VALUE){
			return false;
		}
		return true;
	}
	
	public static BitmapDescriptor getBitmapDescriptor(Context context, int resId){
		// The marker layout is inflated per call so each icon wraps its own ImageView;
		// BitmapDescriptorFactory.fromView then snapshots it.
		ImageView iv = (ImageView)View.inflate(context, R.layout.fight_map_marker_view, null);
		iv.setImageResource(resId);
		BitmapDescriptor mIcon = BitmapDescriptorFactory.fromView(iv);
		return mIcon;
	}
	
	/**回收地图图标资源**/
	public static void destoryMapIcon(BitmapDescriptor icon){
		if (icon != null) {
			icon.recycle();
		}
	}
	
	public static void destoryMapIcon(BitmapDescriptor...icons){
	}
	
	public static String getDistanceStr(LatLng latlng, String lat, String lng){
		// Any missing input returns the fixed "0.00m" text instead of a computed distance.
		String distanceStr = "0.00m";
		if (latlng != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			double d_lat = Double.parseDouble(lat);
			double d_lng = Double.parseDouble(lng);
			distanceStr = BaseUtil.getRealDistance(latlng.latitude, latlng.longitude, d_lat, d_lng);
		}
		return distanceStr;
	}
	
	public static double getDistance(LatLng latlng1, LatLng latlng2){
		double distance = 0;
		try {
			// The BaseUtil result is scaled by 1000, so 1.5 becomes 1500; any exception, such as a
			// null point, leaves the result at 0.
			distance =  BaseUtil.getDistance(latlng1, latlng2)*1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}
	
	/**获得屏幕右上角经纬度**/
	public static LatLng getRightUpLatLng(MapView mapView){
		LatLng ll = null;
		Point rightUp = new Point();
		// Screen point (MyApp.mWidth, 0) is the top-right corner, projected to map coordinates;
		// any failure returns null.
		rightUp.x = MyApp.mWidth;
		rightUp.y = 0;
		try {
			ll = mapView.getMap().getProjection().fromScreenLocation(rightUp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}
	
	/**获取屏幕左下角经纬度**/
	public static LatLng getLeftDownLatLng(MapView mapView){
		LatLng ll = null;
		Point leftDown = new Point();
		leftDown.x = 0;
		// Screen point (0, MyApp.mHeight) is the bottom-left corner; with the top-right corner it
		// spans the visible map area.
		leftDown.y = MyApp.mHeight;
		try {
			ll = mapView.getMap().getProjection().fromScreenLocation(leftDown);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}
	
	/**
	 * 打开详情
	 */
	public static void openDetail(Context context, String geoType, String geoId, String unitId){
		// Nothing opens when either the type or the id is empty; an unmatched type is ignored.
		if (!TextUtils.isEmpty(geoType) && !TextUtils.isEmpty(geoId)) {
			if ("latent".equals(geoType)) {//潜在
				LatentDetailAct.show(context, geoId);
			}else if ("building".equals(geoType)) {//建筑
				// A building that carries a unit id opens the unit screen for that unit, not the
				// building screen for the geo id.
				if (!TextUtils.isEmpty(unitId)) {//单位点
					UnitDetailAct.show(context, unitId);
				}else {
					BuildDetailAct.show(context, geoId);
				}
			}else if ("enterprise".equalsIgnoreCase(geoType)) {
				UnitDetailAct.show(context, geoId);
			}else if ("water".equals(geoType)) {
				WaterDetailAct.show(context, geoId);
			}else if ("hydrant".equals(geoType)) {
				HydrantDetailAct.show(context, geoId);
			}else if ("X1".equals(geoType) || "X2".equals(geoType) || "X3".equals(geoType) || "X4".equals(geoType) || "X5".equals(geoType)) {
				OrgDetailAct.show(context, geoId);
			}else if ("car".equals(geoType) || "person".equals(geoType)) {
				UserDetailAct.show(context, geoId, true);
			}else if("event".equals(geoType)){
				FightMapAct.show(context, geoId);
			}else if("X1,X2,X3,X4".contains(geoType)){
				OrgDetailAct.show(context, geoId);
			}else if ("preplan".equalsIgnoreCase(geoType)) {
				PlanDetailAct.show(context, geoId);
			}
		}
	}

	/**
	 * 判断某距离是否大于另外一个距离
	 * */
	public static boolean isYouXiao(LatLng latlng1, LatLng latlng2, double ddd)
	{
		boolean flag = false;
		try
		{
			double distance = BaseUtil.getDistance(latlng1, latlng2);
			// The scaled distance must be strictly greater: 0.2 scales to 200, which exceeds a
			// threshold of 150, so the result is true. An exception leaves it false.
			if (distance * 1000 > ddd) 
			{
				flag = true;
			}
		} catch (Exception e)
		{
		}
		return flag;
	}
	
	/**根据经纬度移动地图**/
	public static void moveMap(BaiduMap baiduMap, LatLng latLng, int zoom){
		if (latLng != null) {
			MapStatus mMapStatus;
			// A zoom of 0 or less builds the status from the target alone, so the map keeps its
			// current zoom level.
			if (zoom > 0) {
				mMapStatus = new MapStatus.Builder().target(latLng).zoom(zoom).build();
			}else {
				mMapStatus = new MapStatus.Builder().target(latLng).build();
			}
	        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
	        baiduMap.animateMapStatus(mMapStatusUpdate);
		}
	}
	
	public static void moveMap(BaiduMap baiduMap, String lat, String lng, int zoom){
		// A null map or empty coordinate does nothing, but a non-numeric string throws from
		// parseDouble.
		if (baiduMap != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			double lat1 = Double.parseDouble(lat);
			double lng1 = Double.parseDouble(lng);
			LatLng mLatLng = new LatLng(lat1, lng1);
			if (mLatLng != null) {
				MapStatus mMapStatus;
				if (zoom > 0) {
					mMapStatus = new MapStatus.Builder().target(mLatLng).zoom(zoom).build();
				}else {
					mMapStatus = new MapStatus.Builder().target(mLatLng).build();
				}
		        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		        baiduMap.animateMapStatus(mMapStatusUpdate);
			}
		}
		
	}
	
	public static void hideMapViews(MapView mapView){
		//移除百度地图标识
		mapView.removeViewAt(2);
		//隐藏比例尺控件
		mapView.showScaleControl(false);
		int count = mapView.getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = mapView.getChildAt(i);
			// Matching children are made INVISIBLE rather than GONE, so they keep their space in
			// the layout.
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public static void zoomMap(MapView mapView, List<LatLng> points){
		if (mapView != null && points != null && points.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Every point widens the bounds, so even a single point yields a valid bounds to fit.
			for (LatLng point : points) {
				builder = builder.include(point);
			}
			LatLngBounds latlngBounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(latlngBounds,mapView.getWidth(), mapView.getHeight());
			mapView.getMap().animateMapStatus(u);
		}
	}
	
	
}
