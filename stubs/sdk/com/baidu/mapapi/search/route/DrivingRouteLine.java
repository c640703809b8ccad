// Stand-in for the Baidu map SDK's DrivingRouteLine: a driving route as start, end and steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

    public static class DrivingStep {
        RouteNode mEntrance, mExit;
        List<LatLng> mWayPoints = new ArrayList<>();
        int mDistance, mDuration, mDirection;
        String mInstructions = "";

        public RouteNode getEntrance() {
            return mEntrance;
        }

        public RouteNode getExit() {
            return mExit;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }

        public int getDistance() {
            return mDistance;
        }

        public int getDuration() {
            return mDuration;
        }

        public int getDirection() {
            return mDirection;
        }

        public String getInstructions() {
            return mInstructions;
        }
    }

    RouteNode mStarting, mTerminal;
    List<DrivingStep> mSteps = new ArrayList<>();
    int mDistance, mDuration;

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }

    public List<DrivingStep> getAllStep() {
        return mSteps;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }
}
