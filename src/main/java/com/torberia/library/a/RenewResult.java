/*
 * Reads a renewal response: the status from the top level, then the message, success flag and id
 * from its data object.
 */
package com.torberia.library.a;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewResult {

    public boolean renewed;
    public String renewId;
    public String msg = "";
    public int status = 200;

    public RenewResult(JSONObject jsonObject) {
        try {
            // Status is stored first, so it survives when data or one of its keys is missing.
            status = jsonObject.getInt("status");
            msg = jsonObject.getJSONObject("data").getString("msg");
            renewed = jsonObject.getJSONObject("data").getBoolean("type");
            renewId = jsonObject.getJSONObject("data").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
