/*
 * Callback interface that receives a location result in four forms: coordinates, city name,
 * address text and the raw BDLocation.
 */
package cc.xf119.lib.interfaces;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

/**
 * 定位结果回调（LocationUtil / LocationUtilFmt 调用，可能不在主线程）
 */
public interface ILocationInfo {

    void getLocationLatLng(LatLng latLng);

    void getLocationCity(String city);

    void getLocationAddress(String address);

    void getLocation(BDLocation location);
}
