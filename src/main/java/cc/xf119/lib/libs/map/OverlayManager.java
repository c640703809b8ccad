/*
 * Keeps track of the overlays it has put on a BaiduMap so that it can take them off again.
 * addToMap removes whatever it drew before, asks the subclass for its OverlayOptions and adds each
 * one, recording the Overlay returned. removeFromMap removes and forgets those. zoomToSpan fits
 * the camera around the marker positions and polyline points among them. mOverlayList is the state
 * these three methods share.
 */
package cc.xf119.lib.libs.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组覆盖物的管理：添加、移除、缩放到全部可见。点击回调需调用方自行注册到 BaiduMap
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    protected BaiduMap mBaiduMap;
    /**
     * Holds only overlays added by addToMap; removeFromMap and zoomToSpan never see anything else
     * on the map.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要添加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        // Without a map nothing is drawn, and the list is left as it was.
        if (mBaiduMap == null) {
            return;
        }
        // Clearing first makes repeated calls replace the drawing instead of stacking copies.
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                Overlay overlay = mBaiduMap.addOverlay(option);
                // A null result from addOverlay is not recorded, so removeFromMap never touches
                // it.
                if (overlay != null) {
                    mOverlayList.add(overlay);
                }
            }
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        // Clearing the list makes a second removeFromMap do nothing, instead of removing the same
        // overlays again.
        mOverlayList.clear();
    }

    /**
     * 缩放地图，使所有标注都在视野内
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Stays false when no marker position or polyline point is found; the camera is then left
        // unchanged.
        boolean any = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                LatLng position = ((Marker) overlay).getPosition();
                if (position != null) {
                    builder.include(position);
                    any = true;
                }
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                    any = true;
                }
            }
        }
        if (any) {
            // newLatLngBounds picks a centre and zoom that fit the box around every point
            // collected above.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * Redeclared abstract so that every subclass has to decide how marker clicks are handled.
     */
    @Override
    public abstract boolean onMarkerClick(Marker marker);

    @Override
    public abstract boolean onPolylineClick(Polyline polyline);
}
