/*
 * A building record parsed from JSON and tagged with the id of its area; toString writes it back
 * as JSON text with the same keys plus "area_id".
 */
package com.torberia.power.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Arc {
    public String arcId;
    public String name;
    public String areaId;
    public int ammeterCount;
    public int floor;

    /**
     * If a key is missing or of the wrong type, the catch stops reading and later fields keep null
     * or 0. areaId is set after the try, so it is assigned in every case.
     */
    public Arc(JSONObject arcObj,String areaId){
        try {
            this.arcId=arcObj.getString("arc_id");
            this.name=arcObj.getString("name");
            this.ammeterCount=arcObj.getInt("ammeters");
            this.floor=arcObj.getInt("floor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.areaId=areaId;
    }

    @Override
    public String toString() {
        // Every value is quoted, including the two ints, so ammeters 3 becomes "3". Values are
        // inserted as-is.
        return
                "{\"arc_id\":\"" + arcId + "\"" +
                        ", \"name\":\"" + name + "\"" +
                        ", \"ammeters\":\"" + ammeterCount + "\"" +
                        ", \"floor\":\"" + floor + "\"" +
                        ", \"area_id\":\"" + areaId + "\"}";
    }
}
