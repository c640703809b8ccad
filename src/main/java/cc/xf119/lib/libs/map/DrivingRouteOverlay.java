/*
 * Turns a driving route into map overlays: one polyline joining the way points of all its steps,
 * plus a green start marker and a red end marker. OverlayManager.addToMap calls getOverlayOptions
 * to draw them, so setData has to come first. Each marker icon is a plain circle drawn into a
 * bitmap here.
 */
package cc.xf119.lib.libs.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：起点、终点标注和沿途折线
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * Null until setData; getOverlayOptions then returns an empty list.
     */
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        // Only stores the route; nothing changes on the map until addToMap is called again.
        mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null) {
            return options;
        }
        // The way points of all steps are joined in step order into one line; null steps and steps
        // without way points are skipped.
        List<LatLng> points = new ArrayList<>();
        if (mRouteLine.getAllStep() != null) {
            for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
                if (step != null && step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        // A polyline needs at least two points, so a route with fewer gets only the markers.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().width(10).color(0xAA356DFF).points(points));
        }
        if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(pointIcon(Color.GREEN)).zIndex(10));
        }
        if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(pointIcon(Color.RED)).zIndex(10));
        }
        return options;
    }

    private static BitmapDescriptor pointIcon(int color) {
        // A filled circle of radius 20 centred at (20, 20) in a 40×40 bitmap, so it touches all
        // four edges; each call makes a new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(20, 20, 20, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker and polyline clicks are not handled by this overlay.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
