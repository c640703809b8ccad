// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, with its extra info, z-index and visibility.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

public class Overlay {

    volatile BaiduMap mMap;
    Bundle mExtraInfo;
    int mZIndex;
    boolean mVisible = true;

    Overlay() {
    }

    public void remove() {
        BaiduMap map = mMap;
        if (map != null) map.removeOverlay(this);
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
        changed();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        changed();
    }

    void changed() {
        BaiduMap map = mMap;
        if (map != null) map.invalidate();
    }

    /** Draws this overlay on the map surface. */
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
    }
}
