// Stand-in for LeChange's com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi: Wi-Fi pairing of a camera; no camera is here, so no device ever answers.
package com.lechange.opensdk.configwifi;

import android.os.Handler;

public class LCOpenSDK_ConfigWifi {

    public static void configWifiStart(String deviceId, String ssid, String password, String capabilities, Handler handler) {
    }

    public static void configWifiStop() {
    }
}
