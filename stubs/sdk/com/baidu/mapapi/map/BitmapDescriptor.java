// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon (bitmap, or a drawable resource loaded on first use).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {

    private Bitmap mBitmap;
    private final int mResId;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
        mResId = 0;
    }

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public Bitmap getBitmap() {
        return bitmap(SDKInitializer.getContext());
    }

    synchronized Bitmap bitmap(Context context) {
        if (mBitmap == null && mResId != 0 && context != null) {
            Drawable d = context.getResources().getDrawable(mResId, null);
            if (d instanceof BitmapDrawable) {
                mBitmap = ((BitmapDrawable) d).getBitmap();
            } else if (d != null) {
                int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(mBitmap));
            }
        }
        return mBitmap != null && mBitmap.isRecycled() ? null : mBitmap;
    }

    public synchronized void recycle() {
        if (mBitmap != null && mResId == 0) mBitmap.recycle();
        mBitmap = null;
    }
}
