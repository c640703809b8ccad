// Stand-in for the Baidu map SDK's Projection: converts between screen points and coordinates at the map's current status.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public LatLng fromScreenLocation(Point p) {
        return p == null ? null : mMap.fromScreen(mMap.getMapStatus(), p.x, p.y);
    }

    public Point toScreenLocation(LatLng ll) {
        if (ll == null) return null;
        float[] xy = mMap.toScreen(mMap.getMapStatus(), ll);
        return new Point(Math.round(xy[0]), Math.round(xy[1]));
    }
}
