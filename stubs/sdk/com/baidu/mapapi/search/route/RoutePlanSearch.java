// Stand-in for the Baidu map SDK's RoutePlanSearch: a driving search answers (on the main thread) with one straight step from origin to destination; no road data here.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Answers a driving search with one straight-line step whose length is the rounded great-circle
 * distance, or with ST_EN_TOO_NEAR when that distance is zero, whereas the real SDK plans routes
 * along roads through its route service.
 */
public class RoutePlanSearch {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(final DrivingRoutePlanOption option) {
        if (option == null || option.mFrom == null || option.mTo == null) return false;
        mMain.post(() -> {
            OnGetRoutePlanResultListener l = mListener;
            if (l != null) l.onGetDrivingRouteResult(plan(option.mFrom.mLocation, option.mTo.mLocation));
        });
        return true;
    }

    private static DrivingRouteResult plan(LatLng from, LatLng to) {
        DrivingRouteResult r = new DrivingRouteResult();
        if (from == null || to == null) return r;
        int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
        if (distance == 0) {
            r.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
            return r;
        }
        DrivingRouteLine line = new DrivingRouteLine();
        line.mStarting = RouteNode.location(from);
        line.mTerminal = RouteNode.location(to);
        line.mDistance = distance;
        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
        step.mEntrance = line.mStarting;
        step.mExit = line.mTerminal;
        step.mWayPoints.add(from);
        step.mWayPoints.add(to);
        step.mDistance = distance;
        line.mSteps.add(step);
        r.mLines.add(line);
        r.error = SearchResult.ERRORNO.NO_ERROR;
        return r;
    }

    public void destroy() {
        mListener = null;
    }
}
