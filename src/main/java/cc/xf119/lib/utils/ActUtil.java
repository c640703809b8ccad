package cc.xf119.lib.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads String extras ("param_1".. and the like) from an activity's intent or a result intent.
 */
public class ActUtil {

    /**
     * Returns null when the activity, its intent or the extra is missing.
     */
    public static String getString(Activity act, String key) {
        if (act == null) {
            return null;
        }
        return getString(act.getIntent(), key);
    }

    public static String getString(Activity act, String key, String defaultValue) {
        String value = getString(act, key);
        return value == null ? defaultValue : value;
    }

    public static String getString(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(key);
    }
}
