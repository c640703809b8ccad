// Stand-in for the Baidu map SDK's Polyline: a line through points on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> mPoints = new ArrayList<>();
    int mColor = 0xFF000000;
    int mWidth = 5;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
        changed();
    }

    public int getColor() {
        return mColor;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        List<LatLng> points = mPoints;
        if (points.size() < 2) return;
        MapStatus status = map.getMapStatus();
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] p = map.toScreen(status, points.get(i));
            if (i == 0) path.moveTo(p[0], p[1]);
            else path.lineTo(p[0], p[1]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mColor);
        paint.setStrokeWidth(mWidth);
        canvas.drawPath(path, paint);
    }
}
