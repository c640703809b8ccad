// Stand-in for LeChange's com.lechange.opensdk.api.LCOpenSDK_Api: the open-platform host setting (the platform can't be reached from here).
package com.lechange.opensdk.api;

public class LCOpenSDK_Api {

    private static String host;

    public static void setHost(String h) {
        host = h;
    }

    public static String getHost() {
        return host;
    }
}
