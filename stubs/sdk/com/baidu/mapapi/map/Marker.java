// Stand-in for the Baidu map SDK's Marker: an icon at a position on the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mAnchorX = 0.5f, mAnchorY = 1f;

    Marker() {
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        changed();
    }

    /** Screen rectangle of the icon, or null when the marker has no position. */
    RectF bounds(BaiduMap map) {
        if (mPosition == null) return null;
        float[] p = map.toScreen(map.getMapStatus(), mPosition);
        Bitmap b = mIcon == null ? null : mIcon.bitmap(map.context());
        float w = b == null ? 40 : b.getWidth(), h = b == null ? 40 : b.getHeight();
        return new RectF(p[0] - w * mAnchorX, p[1] - h * mAnchorY, p[0] - w * mAnchorX + w, p[1] - h * mAnchorY + h);
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        RectF r = bounds(map);
        Bitmap b = mIcon == null ? null : mIcon.bitmap(map.context());
        if (r == null) return;
        if (b != null) {
            canvas.drawBitmap(b, r.left, r.top, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.centerX(), r.centerY(), 10, paint);
        }
    }
}
