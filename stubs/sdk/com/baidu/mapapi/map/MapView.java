// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding a plainly drawn map surface (child 0), scale bar, logo and zoom controls, and its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

    private MapSurface mSurface;
    private View mScale;
    private BaiduMap mMap;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMap = new BaiduMap(this);
        float dp = context.getResources().getDisplayMetrics().density;
        mSurface = new MapSurface(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScale = new View(context);
        mScale.setBackgroundColor(0xFF333333);
        LayoutParams lp = new LayoutParams((int) (60 * dp), (int) (3 * dp), Gravity.BOTTOM | Gravity.LEFT);
        lp.setMargins((int) (10 * dp), 0, 0, (int) (30 * dp));
        // The scale bar is a fixed 60 dp line that never changes with zoom, unlike the SDK's scale
        // control, which shows a distance.
        addView(mScale, lp);
        ImageView logo = new ImageView(context);
        // The logo view is given no image, while the SDK's map view shows its logo.
        addView(logo, new LayoutParams((int) (60 * dp), (int) (20 * dp), Gravity.BOTTOM | Gravity.LEFT));
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(v -> mMap.setMapStatus(MapStatusUpdateFactory.zoomIn()));
        zoom.setOnZoomOutClickListener(v -> mMap.setMapStatus(MapStatusUpdateFactory.zoomOut()));
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showScaleControl(boolean show) {
        mScale.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * onResume and onPause are empty here; in the SDK they resume and pause the map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    void invalidateMap() {
        mSurface.postInvalidate();
    }

    /** The drawn map: overlays, own position and info window; drags move the camera, taps go to markers. */
    private final class MapSurface extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSlop;
        private float mDownX, mDownY;
        private MapStatus mDownStatus;
        private boolean mDragging;

        MapSurface(Context context) {
            super(context);
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mMap.draw(canvas, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            mMap.onTouch(e);
            // Only one-finger drags and taps are handled, with no pinch or double-tap zoom, unlike
            // the SDK's gestures.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mDownStatus = mMap.getMapStatus();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
                    if (!mDragging && Math.hypot(dx, dy) > mSlop && mDownStatus != null) {
                        mDragging = true;
                        mMap.onDragStart();
                    }
                    if (mDragging) mMap.onDrag(mDownStatus, dx, dy);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragging) mMap.onDragEnd();
                    else mMap.onTap(e.getX(), e.getY());
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) mMap.onDragEnd();
                    mDragging = false;
                    break;
            }
            return true;
        }
    }
}
