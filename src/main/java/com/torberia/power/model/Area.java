/*
 * A campus area parsed from JSON, holding its buildings as Arc objects, and written back to JSON
 * text by toString for PowerCache. The constructor builds the buildings list only when a
 * "buildings" key exists, and passes this area's id to each Arc. toString nests the buildings
 * through arcsToJson.
 */
package com.torberia.power.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area {
    public String name;
    public String areaId;
    public int arcCount;
    public int ammeterCount;
    public ArrayList<Arc> buildings;

    public Area(JSONObject areaObj){
        try {
            this.name=areaObj.getString("name");
            this.areaId=areaObj.getString("area_id");
            // Without this key buildings stays null, and toString then emits "buildings":null.
            if(areaObj.has("buildings")){
                this.buildings=new ArrayList<>(4);
                JSONArray arcs=areaObj.getJSONArray("buildings");
                for(int i=0;i<arcs.length();i++){
                    JSONObject arcObj=arcs.getJSONObject(i);
                    Arc arc=new Arc(arcObj,areaId);
                    buildings.add(arc);
                }
            }
            // These counts are read after the buildings. toString does not write them, so an Area
            // rebuilt from that text throws here, keeps 0 for both counts, and keeps the name, id
            // and buildings already read.
            this.ammeterCount=areaObj.getInt("ammeters");
            this.arcCount=areaObj.getInt("arcs");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return
                "{\"name\":\"" + name + "\"" +
                        ",\"area_id\":\"" + areaId + "\"" +
                        ",\"buildings\":" + arcsToJson(buildings) +
                        "}";
    }

    /**
     * One arc gives "[{...}]" and an empty list gives "[]". A null list returns null, which the
     * string concatenation writes as the text null.
     */
    private String arcsToJson(ArrayList<Arc> arcs) {
        if (arcs == null)
            return null;
        String buildsStr="[";
        for(Arc arc:arcs){
            buildsStr+=arc.toString()+",";
        }
        // 去掉末尾的逗号，空列表时保留 "["
        if(buildsStr.endsWith(","))
            buildsStr=buildsStr.substring(0,buildsStr.length()-1);
        buildsStr+="]";
        Log.e("Area.array2json",buildsStr);
        return buildsStr;
    }
}
