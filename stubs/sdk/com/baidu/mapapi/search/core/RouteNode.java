// Stand-in for the Baidu map SDK's RouteNode: a start, end or turn point of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng mLocation;
    private final String mTitle;

    public RouteNode(LatLng location, String title) {
        mLocation = location;
        mTitle = title;
    }

    public static RouteNode location(LatLng location) {
        return new RouteNode(location, null);
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getTitle() {
        return mTitle;
    }
}
