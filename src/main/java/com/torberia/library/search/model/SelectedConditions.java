package com.torberia.library.search.model;

import org.json.JSONObject;

/**
 * 用户已选的细化条件，格式与 ConditionOptions 相同；getXxx() 返回的列表可直接增删
 */
public class SelectedConditions extends ConditionOptions {

    public SelectedConditions(JSONObject json) {
        super(json);
    }
}
