// Stand-in for LeChange's com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi: Wi-Fi pairing of a camera; the camera of the serial joins the network in the cloud stand-in and the handler hears 1000.
package com.lechange.opensdk.configwifi;

import android.os.Handler;

import com.lechange.cloud.LeChangeCloud;

public class LCOpenSDK_ConfigWifi {

    private static Handler pending;
    private static String serial;
    private static final Runnable JOINED = () -> {
        LeChangeCloud.pair(serial);
        if (pending != null) pending.sendEmptyMessage(1000);
    };

    public static void configWifiStart(String deviceId, String ssid, String password, String capabilities, Handler handler) {
        configWifiStop();
        serial = deviceId;
        pending = handler;
        // the camera takes a moment to join the network and report in
        handler.postDelayed(JOINED, 3000);
    }

    public static void configWifiStop() {
        if (pending != null) pending.removeCallbacks(JOINED);
        pending = null;
    }
}
