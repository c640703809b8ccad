package cc.xf119.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. getParam/setParam keep the type of the default value (String, Integer,
 * Boolean, Float, Long). The server address ("host:port") that Config builds URLs from is kept
 * under its own key.
 */
public class SpUtils {

    private static final String FILE_NAME = "share_data";
    private static final String KEY_IP_ADDRESS = "ip_address";
    /**
     * 测试服务器地址（LoginAct 长按切换时写入）
     */
    private static final String TEST_IP_ADDRESS = "test-server.example";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * The stored value, of the type of defaultObject; defaultObject when nothing is stored.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (!sp.contains(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * "" until set (SplashAct then writes the default server).
     */
    public static String getIpAddress(Context context) {
        return getSp(context).getString(KEY_IP_ADDRESS, "");
    }

    public static void setIpAddress(Context context, String ipAddress) {
        getSp(context).edit().putString(KEY_IP_ADDRESS, ipAddress).apply();
    }

    public static boolean isTest(Context context) {
        return TEST_IP_ADDRESS.equals(getIpAddress(context));
    }
}
