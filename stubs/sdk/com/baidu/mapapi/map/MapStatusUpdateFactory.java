// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds camera changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((map, cur) -> status);
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate((map, cur) -> new MapStatus.Builder().target(target).build());
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((map, cur) -> new MapStatus.Builder().target(target).zoom(zoom).build());
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((map, cur) -> new MapStatus.Builder().zoom(zoom).build());
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate((map, cur) -> new MapStatus.Builder().zoom(cur.zoom + 1).build());
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate((map, cur) -> new MapStatus.Builder().zoom(cur.zoom - 1).build());
    }

    /** Centres on the box and takes the largest zoom that shows it in the map view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return newLatLngBounds(bounds, 0, 0);
    }

    /** Centres on the box and takes the largest zoom that shows it in width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate((map, cur) -> {
            if (bounds == null) return cur;
            int[] size = map.viewSize();
            int w = width > 0 ? width : size[0], h = height > 0 ? height : size[1];
            double dx = BaiduMap.worldX(bounds.northeast.longitude) - BaiduMap.worldX(bounds.southwest.longitude);
            double dy = BaiduMap.worldY(bounds.southwest.latitude) - BaiduMap.worldY(bounds.northeast.latitude);
            float zoom = cur.zoom;
            if (dx > 0 || dy > 0) {
                double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
                zoom = (float) (Math.log(scale / 256) / Math.log(2));
            }
            return new MapStatus.Builder().target(bounds.getCenter()).zoom(zoom).build();
        });
    }
}
