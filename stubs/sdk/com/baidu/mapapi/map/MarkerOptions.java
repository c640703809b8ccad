// Stand-in for the Baidu map SDK's MarkerOptions: position, icon, anchor, z-index and extra info of a marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Bundle mExtraInfo;
    private int mZIndex;
    private float mAnchorX = 0.5f, mAnchorY = 1f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    @Override
    Overlay newOverlay() {
        Marker m = new Marker();
        m.mPosition = mPosition;
        m.mIcon = mIcon;
        m.mExtraInfo = mExtraInfo;
        m.mZIndex = mZIndex;
        m.mAnchorX = mAnchorX;
        m.mAnchorY = mAnchorY;
        return m;
    }
}
