package com.torberia.ali.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 解析推送附带的extraMap(JSON对象字符串),如 {"l":"http://..."}
 */
public class ExtraMapParser {

    /**
     * @return 键值对;extraMap为空或不是JSON对象时返回null
     */
    public static Map<String, String> parse(String extraMap) {
        if (extraMap == null || extraMap.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extraMap.trim());
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
