package cc.xf119.lib.utils;

import cc.xf119.lib.base.BaseFmt;

/**
 * LocationUtil for a fragment: the fix goes to the fragment's ILocationInfo.
 */
public class LocationUtilFmt {

    private LocationUtil mLocationUtil;

    public LocationUtilFmt(BaseFmt fmt) {
        mLocationUtil = new LocationUtil(fmt.getActivity(), fmt);
    }

    public void startLocation() {
        mLocationUtil.startLocation();
    }
}
