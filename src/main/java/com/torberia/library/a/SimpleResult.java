/*
 * Reads a simple response in one of two shapes, with each constructor filling its own fields and
 * leaving the others at their defaults.
 */
package com.torberia.library.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResult {

    public String msg = "ok";
    public int status = 200;
    public int code = 0;
    public String message;

    public SimpleResult(JSONArray res) {
        try {
            // Only the first element is read; msg and status keep "ok" and 200.
            code = res.getJSONObject(0).getInt("code");
            message = res.getJSONObject(0).getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SimpleResult(JSONObject res) {
        try {
            status = res.getInt("status");
            msg = res.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
