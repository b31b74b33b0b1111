package com.torberia.campus_md.v3.appcenter.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用列表，对应接口和缓存中的应用数组
 */
public class AppList {
    private List<AppInfo> apps = new ArrayList<>();

    /**
     * @param json 应用数组的 JSON 文本
     * @return 空文本或无法解析时返回 null
     */
    public static AppList parse(String json) {
        if (json == null || json.equals("")) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            AppList list = new AppList();
            for (int i = 0; i < array.length(); i++) {
                list.apps.add(new AppInfo(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int size() {
        return apps.size();
    }

    public List<AppInfo> getApps() {
        return apps;
    }
}
