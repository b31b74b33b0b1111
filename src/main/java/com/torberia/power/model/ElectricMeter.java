/*
 * A meter entry parsed from JSON, with its id, name, today value and remaining value kept as
 * strings. toString writes the same four keys the constructor reads, so its output can be parsed
 * back by the constructor.
 */
package com.torberia.power.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectricMeter {
    public String meterId;
    public String name;
    public String today;
    public String left;
    /**
     * Reading stops at the first missing key, and the later fields stay null.
     */
    public ElectricMeter(JSONObject jso){
        try {
            this.meterId=jso.getString("meter_id");
            this.name=jso.getString("name");
            this.today=jso.getString("today");
            this.left=jso.getString("left");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public String toString() {
        return
                "{\"meter_id\":\"" + meterId + "\"" +
                ",\"name\":\"" + name + "\"" +
                ",\"today\":\"" + today + "\"" +
                ",\"left\":\"" + left + "\"}";
    }
}
