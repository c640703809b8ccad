// Stand-in for the Baidu map SDK's BaiduMap: keeps the camera, overlays, info window, own-position dot and listeners of a MapView, and calls the listeners back.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mView;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Overlay> mOverlays = new ArrayList<>();
    private final List<OnMarkerClickListener> mMarkerListeners = new CopyOnWriteArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    // The SDK's default camera: Beijing centre at zoom 12.
    private volatile MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f, 0f, 0f, null);
    private volatile float mMaxZoom = 21f, mMinZoom = 4f;
    private volatile OnMapStatusChangeListener mStatusListener;
    private volatile OnPolylineClickListener mPolylineListener;
    private volatile OnMapTouchListener mTouchListener;
    private volatile InfoWindow mInfoWindow;
    private volatile boolean mMyLocationEnabled;
    private volatile MyLocationData mLocationData;
    private volatile MyLocationConfiguration mLocationConfig;
    private volatile boolean mDestroyed;

    BaiduMap(MapView view) {
        mView = view;
    }

    // ---- camera ----

    public MapStatus getMapStatus() {
        MapStatus s = mStatus;
        return new MapStatus(s.target, s.zoom, s.overlook, s.rotate, bound(s));
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The update is applied at once with no animation, unlike the SDK, which moves the camera
        // gradually.
        change(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        // The duration is ignored and the camera jumps at once, while the SDK animates over the
        // given milliseconds.
        change(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) return;
        mMaxZoom = max;
        mMinZoom = min;
        MapStatus s = mStatus;
        mStatus = new MapStatus(s.target, clampZoom(s.zoom), s.overlook, s.rotate, null);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Applies the change now and reports start, change and finish to the listener on the main thread. */
    private void change(MapStatusUpdate update) {
        if (update == null) return;
        final MapStatus next;
        synchronized (this) {
            MapStatus cur = mStatus;
            MapStatus want = update.change.apply(this, cur);
            if (want == null) return;
            mStatus = new MapStatus(want.target != null ? want.target : cur.target,
                    clampZoom(Float.isNaN(want.zoom) ? cur.zoom : want.zoom),
                    Float.isNaN(want.overlook) ? cur.overlook : want.overlook,
                    Float.isNaN(want.rotate) ? cur.rotate : want.rotate, null);
        }
        next = getMapStatus();
        invalidate();
        // Start, change and finish all arrive together, carrying the final status, even for
        // animateMapStatus, where the SDK reports statuses along the way.
        mMain.post(() -> {
            OnMapStatusChangeListener l = mStatusListener;
            if (l == null || mDestroyed) return;
            l.onMapStatusChangeStart(next);
            l.onMapStatusChange(next);
            l.onMapStatusChangeFinish(next);
        });
    }

    private float clampZoom(float z) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, z));
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay o = options.newOverlay();
        o.mMap = this;
        synchronized (mOverlays) {
            mOverlays.add(o);
        }
        invalidate();
        return o;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> list = new ArrayList<>();
        if (options != null) {
            for (OverlayOptions o : options) list.add(addOverlay(o));
        }
        return list;
    }

    void removeOverlay(Overlay o) {
        synchronized (mOverlays) {
            mOverlays.remove(o);
        }
        o.mMap = null;
        invalidate();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (mOverlays) {
            for (Overlay o : mOverlays) o.mMap = null;
            mOverlays.clear();
        }
        mInfoWindow = null;
        invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        mInfoWindow = window;
        invalidate();
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
        invalidate();
    }

    // ---- own position ----

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        invalidate();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        invalidate();
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration config) {
        // The configuration is only stored; draw never reads it. A custom marker and the FOLLOWING
        // or COMPASS modes therefore have no effect here, unlike in the SDK.
        mLocationConfig = config;
    }

    /** The SDK's older, misspelt name of setMyLocationConfiguration. */
    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        setMyLocationConfiguration(config);
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return mLocationConfig;
    }

    // ---- listeners ----

    /** Called back once, on the main thread, after the current main-thread work (the map is ready then). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        mMain.post(() -> {
            if (!mDestroyed) callback.onMapLoaded();
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /** Adds a listener; a tap on a marker goes to each until one returns true. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !mMarkerListeners.contains(listener)) mMarkerListeners.add(listener);
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListeners.remove(listener);
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mPolylineListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    // ---- used by MapView ----

    Context context() {
        return mView.getContext();
    }

    void invalidate() {
        mView.invalidateMap();
    }

    void destroy() {
        mDestroyed = true;
        clear();
        mMarkerListeners.clear();
        mStatusListener = null;
    }

    int[] viewSize() {
        int w = mView.getWidth(), h = mView.getHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = mView.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new int[]{w, h};
    }

    /** Web-Mercator x of a longitude, 0..1 across the world. */
    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    /** Web-Mercator y of a latitude, 0 (north) .. 1 (south). */
    static double worldY(double lat) {
        double r = Math.toRadians(Math.max(-85.05, Math.min(85.05, lat)));
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }

    /**
     * Overlook and rotate are ignored, so the map is drawn flat and north-up, whereas the SDK
     * tilts and rotates it.
     */
    float[] toScreen(MapStatus s, LatLng ll) {
        int[] size = viewSize();
        double scale = 256 * Math.pow(2, s.zoom);
        return new float[]{(float) ((worldX(ll.longitude) - worldX(s.target.longitude)) * scale + size[0] / 2.0),
                (float) ((worldY(ll.latitude) - worldY(s.target.latitude)) * scale + size[1] / 2.0)};
    }

    LatLng fromScreen(MapStatus s, float x, float y) {
        int[] size = viewSize();
        double scale = 256 * Math.pow(2, s.zoom);
        double wx = worldX(s.target.longitude) + (x - size[0] / 2.0) / scale;
        double wy = worldY(s.target.latitude) + (y - size[1] / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    private LatLngBounds bound(MapStatus s) {
        int[] size = viewSize();
        LatLng ne = fromScreen(s, size[0], 0), sw = fromScreen(s, 0, size[1]);
        return new LatLngBounds(ne, sw);
    }

    private List<Overlay> snapshot() {
        List<Overlay> list;
        synchronized (mOverlays) {
            list = new ArrayList<>(mOverlays);
        }
        Collections.sort(list, (a, b) -> Integer.compare(a.mZIndex, b.mZIndex));
        return list;
    }

    void draw(Canvas canvas, Paint paint) {
        // Only a plain background is drawn, with no map tiles or streets, unlike the SDK's
        // rendered map.
        canvas.drawColor(0xFFF2EFE9);
        for (Overlay o : snapshot()) {
            if (o.mVisible) o.draw(canvas, this, paint);
        }
        MyLocationData d = mLocationData;
        if (mMyLocationEnabled && d != null) {
            MapStatus s = mStatus;
            float[] p = toScreen(s, new LatLng(d.latitude, d.longitude));
            double metresPerPx = Math.cos(Math.toRadians(d.latitude)) * 2 * Math.PI * 6378137 / (256 * Math.pow(2, s.zoom));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x302196F3);
            canvas.drawCircle(p[0], p[1], (float) (d.accuracy / metresPerPx), paint);
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(p[0], p[1], 12, paint);
        }
        RectF r = infoWindowBounds();
        if (r != null) {
            android.graphics.Bitmap b = mInfoWindow.mBitmap.bitmap(context());
            if (b != null) canvas.drawBitmap(b, r.left, r.top, paint);
        }
    }

    private RectF infoWindowBounds() {
        InfoWindow w = mInfoWindow;
        if (w == null || w.mPosition == null || w.mBitmap == null) return null;
        android.graphics.Bitmap b = w.mBitmap.bitmap(context());
        if (b == null) return null;
        float[] p = toScreen(mStatus, w.mPosition);
        float top = p[1] + w.mYOffset - b.getHeight();
        return new RectF(p[0] - b.getWidth() / 2f, top, p[0] + b.getWidth() / 2f, top + b.getHeight());
    }

    void onTouch(MotionEvent event) {
        OnMapTouchListener l = mTouchListener;
        if (l != null) l.onTouch(event);
    }

    /** A tap: the info window first, then the top-most marker under the point. */
    void onTap(float x, float y) {
        InfoWindow w = mInfoWindow;
        RectF r = infoWindowBounds();
        if (r != null && r.contains(x, y)) {
            if (w.mListener != null) w.mListener.onInfoWindowClick();
            return;
        }
        List<Overlay> list = snapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay o = list.get(i);
            if (!(o instanceof Marker) || !o.mVisible) continue;
            RectF b = ((Marker) o).bounds(this);
            if (b != null && b.contains(x, y)) {
                for (OnMarkerClickListener l : mMarkerListeners) {
                    if (l.onMarkerClick((Marker) o)) break;
                }
                return;
            }
        }
    }

    void onDragStart() {
        OnMapStatusChangeListener l = mStatusListener;
        if (l != null) l.onMapStatusChangeStart(getMapStatus());
    }

    /** Moves the camera so the point under the finger at drag start follows it by (dx, dy). */
    void onDrag(MapStatus start, float dx, float dy) {
        int[] size = viewSize();
        LatLng target = fromScreen(start, size[0] / 2f - dx, size[1] / 2f - dy);
        mStatus = new MapStatus(target, start.zoom, start.overlook, start.rotate, null);
        invalidate();
        OnMapStatusChangeListener l = mStatusListener;
        if (l != null) l.onMapStatusChange(getMapStatus());
    }

    void onDragEnd() {
        OnMapStatusChangeListener l = mStatusListener;
        if (l != null) l.onMapStatusChangeFinish(getMapStatus());
    }
}
