package com.torberia.library.search.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个细化条件：显示名 name，提交给服务器的值 value
 */
public class ConditionItem {
    private final String name;
    private final String value;

    public ConditionItem(JSONObject json) {
        name = json.optString("name");
        value = json.optString("value", name);
    }

    public String getName() {
        return name;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }
}
