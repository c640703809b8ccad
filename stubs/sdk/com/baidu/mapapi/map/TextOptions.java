// Stand-in for the Baidu map SDK's TextOptions: a text label at a position on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {

    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_TOP = 8;
    public static final int ALIGN_BOTTOM = 16;
    public static final int ALIGN_CENTER_VERTICAL = 32;

    private String mText;
    private LatLng mPosition;
    private int mFontColor = 0xFF000000;
    private int mFontSize = 12;
    private int mBgColor;
    private int mZIndex;
    private int mAlignX = ALIGN_CENTER_HORIZONTAL, mAlignY = ALIGN_CENTER_VERTICAL;
    private Bundle mExtraInfo;

    public TextOptions text(String text) {
        mText = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public TextOptions fontColor(int color) {
        mFontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        mFontSize = size;
        return this;
    }

    public TextOptions bgColor(int color) {
        mBgColor = color;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        mAlignX = alignX;
        mAlignY = alignY;
        return this;
    }

    public TextOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay newOverlay() {
        TextOverlay t = new TextOverlay();
        t.o = this;
        t.mZIndex = mZIndex;
        t.mExtraInfo = mExtraInfo;
        return t;
    }

    static final class TextOverlay extends Overlay {
        TextOptions o;

        @Override
        void draw(Canvas canvas, BaiduMap map, Paint paint) {
            if (o.mText == null || o.mPosition == null) return;
            float[] p = map.toScreen(map.getMapStatus(), o.mPosition);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(o.mFontSize);
            float w = paint.measureText(o.mText), h = o.mFontSize;
            float x = o.mAlignX == ALIGN_LEFT ? p[0] - w : o.mAlignX == ALIGN_RIGHT ? p[0] : p[0] - w / 2;
            float top = o.mAlignY == ALIGN_TOP ? p[1] : o.mAlignY == ALIGN_BOTTOM ? p[1] - h : p[1] - h / 2;
            if (o.mBgColor != 0) {
                paint.setColor(o.mBgColor);
                canvas.drawRect(x, top, x + w, top + h, paint);
            }
            paint.setColor(o.mFontColor);
            canvas.drawText(o.mText, x, top + h, paint);
        }
    }
}
