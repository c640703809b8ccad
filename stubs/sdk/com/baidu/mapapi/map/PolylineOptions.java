// Stand-in for the Baidu map SDK's PolylineOptions: points, colour, width, z-index and extra info of a line.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints = new ArrayList<>();
    private int mColor = 0xFF000000;
    private int mWidth = 5;
    private int mZIndex;
    private Bundle mExtraInfo;

    public PolylineOptions points(List<LatLng> points) {
        // A null list becomes an empty one, and fewer than two points are taken without complaint
        // in this stub, unlike the SDK, which throws IllegalArgumentException for these.
        mPoints = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public PolylineOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    @Override
    Overlay newOverlay() {
        Polyline p = new Polyline();
        p.mPoints = new ArrayList<>(mPoints);
        p.mColor = mColor;
        p.mWidth = mWidth;
        p.mZIndex = mZIndex;
        p.mExtraInfo = mExtraInfo;
        return p;
    }
}
