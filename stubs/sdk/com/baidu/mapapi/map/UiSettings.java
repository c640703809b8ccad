// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture/compass switches the app sets.
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean compass = true, overlooking = true, rotate = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }
}
