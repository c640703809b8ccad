// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context; no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize (used by the other stand-ins), or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
