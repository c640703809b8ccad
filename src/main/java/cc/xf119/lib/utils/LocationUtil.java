/*
 * startLocation builds a LocationClient with GPS on, bd09ll coordinates, address lookup and a zero
 * scan span, and registers an inner listener. That listener shares mLocClient and mLocationInfo
 * with the outer object: it stops the client on the first callback and pushes the result to the
 * ILocationInfo in four calls.
 */
package cc.xf119.lib.utils;

import android.content.Context;

import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.interfaces.ILocationInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

/**
 * One location fix for a screen: startLocation() locates once, stops, and hands the fix to the
 * screen's ILocationInfo (getLocation, getLocationLatLng, getLocationCity, getLocationAddress).
 * A fix without valid coordinates is handed on as null. The callbacks may come off the UI thread.
 */
public class LocationUtil {

    /**
     * Null when LocationUtilFmt passes a fragment that is not attached to an activity;
     * startLocation then does nothing.
     */
    private Context mContext;
    private ILocationInfo mLocationInfo;
    private LocationClient mLocClient;

    public LocationUtil(BaseAct act) {
        this(act, act);
    }

    /**
     * Package-private so that LocationUtilFmt can pass a fragment's activity as the context and
     * the fragment itself as the receiver.
     */
    LocationUtil(Context context, ILocationInfo locationInfo) {
        mContext = context;
        mLocationInfo = locationInfo;
    }

    public void startLocation() {
        if (mContext == null) {
            return;
        }
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private class MyLocationListener implements BDLocationListener {

        private boolean mDone = false;

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 只取一次定位结果
            if (mDone) {
                return;
            }
            // The flag is set before stopping, so a callback that arrives while the client shuts
            // down is ignored; each startLocation call creates a fresh listener with its own flag.
            mDone = true;
            if (mLocClient != null) {
                mLocClient.stop();
            }
            if (mLocationInfo == null) {
                return;
            }
            LatLng latLng = null;
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Coordinates that MapUtil.isLatLngEnabled rejects void the whole fix, so city and
                // address come out null as well.
                if (!MapUtil.isLatLngEnabled(latLng)) {
                    latLng = null;
                    location = null;
                }
            }
            String city = location == null ? null : location.getCity();
            String address = (location == null || location.getAddress() == null) ? null : location.getAddress().address;
            // All four callbacks fire on the first fix, in this order, even when every value is
            // null.
            mLocationInfo.getLocation(location);
            mLocationInfo.getLocationLatLng(latLng);
            mLocationInfo.getLocationCity(city);
            mLocationInfo.getLocationAddress(address);
        }
    }
}
