// Stand-in for the Baidu map SDK's MapStatusUpdate: a change the map applies to its current status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    interface Change {
        /** Returns the new status (target, zoom, overlook, rotate; NaN/null = keep) from the current one. */
        MapStatus apply(BaiduMap map, MapStatus current);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
