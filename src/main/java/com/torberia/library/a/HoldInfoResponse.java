/*
 * Parses a holding-status response: on status 200 it reads a description and a list of copies,
 * each a map of location and state; otherwise it keeps the message.
 */
package com.torberia.library.a;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoldInfoResponse {

    public ArrayList<HashMap<String, String>> holdInfo;
    public String msg;
    /**
     * 300 remains only if the status key itself cannot be read.
     */
    public int status = 300;
    public String desc;

    public HoldInfoResponse(JSONObject json) {
        JSONArray hld;
        try {
            status = json.getInt("status");
            if (status == 200) {
                desc = json.getJSONObject("data").getString("desc");
                hld = json.getJSONObject("data").getJSONArray("holdinfo");
                holdInfo = new ArrayList<HashMap<String, String>>(hld.length());

                for (int i = 0; i < hld.length(); i++)
                {
                    JSONObject hobj = hld.getJSONObject(i);

                    // Each map holds exactly two keys, curlocal and state, copied as strings from
                    // the copy's object.
                    HashMap<String, String> hashMap = new HashMap<String, String>(2);
                    hashMap.put("curlocal", hobj.getString("curlocal"));
                    hashMap.put("state", hobj.getString("state"));
                    holdInfo.add(hashMap);
                }
            } else msg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
