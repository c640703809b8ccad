/*
 * Maps the active network reported by ConnectivityManager to a short lower-case label; it returns
 * an empty string when there is no manager, no active network, or the network is not connected.
 */
package cc.xf119.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Name of the connected network type: "wifi", "mobile", ... ; "" when not connected.
 */
public class NetWorkUtils {

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other type falls back to the platform's type name in lower case, e.g. "ETHERNET"
        // becomes "ethernet".
        String name = info.getTypeName();
        return name == null ? "" : name.toLowerCase();
    }
}
