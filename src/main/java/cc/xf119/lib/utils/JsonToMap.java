package cc.xf119.lib.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object as a form map: each value as text (nested objects and arrays as their JSON).
 */
public class JsonToMap {

    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        JSONObject obj = JSON.parseObject(json);
        if (obj == null) {
            return map;
        }
        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value == null ? null : value.toString());
        }
        return map;
    }
}
