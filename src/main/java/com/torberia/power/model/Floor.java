/*
 * A floor parsed from JSON as a name and floor_id, tagged with the building id passed in. The
 * constructor does not set sequence, so it stays 0.
 */
package com.torberia.power.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Floor {
    public String arcId;
    public String name;
    public String floorId;
    public int sequence;

    public Floor(JSONObject floorObj,String arcId){
        this.arcId=arcId;
        try {
            this.name=floorObj.getString("name");
            this.floorId=floorObj.getString("floor_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
