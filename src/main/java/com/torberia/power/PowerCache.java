/*
 * Stores the chosen area, dormitory meter and cached meter detail in shared preferences, each
 * under its own key, and rebuilds model objects from the JSON text kept there. Setters write
 * through an editor with apply(). String getters return "" when nothing is stored. The JSON
 * getters parse the stored text into ElectricMeter, MeterDetail or Area objects and return null
 * when parsing fails. clear() overwrites four values with empty strings rather than removing their
 * keys.
 */
package com.torberia.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberia.bus.commen.PreferenceStore;
import com.torberia.power.model.Area;
import com.torberia.power.model.ElectricMeter;
import com.torberia.power.model.MeterDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerCache extends PreferenceStore {

    private final String areaKey = "AREA_KEY";
    private final String areaIdKey = "AREA_ID";
    private final String buildingKey = "BUILDING_KEY";
    private final String domNumKey = "DOM_NUM";
    private final String powerDetailKey = "POWER_DETAIL";
    private final String areaAndBuildingsKey = "AREA AND BUILDINGS";
    private final String meterKey = "Meter";

    @Override
    public void clear() {
        // Because "" stays stored, a later getDomNumMeter fails to parse it and returns null.
        setArea("");
        setAreaKey("");
        setDomNum("");
        setMeter("");
    }
    public PowerCache(Context context){
        super(context);
    }
    public void setArea(String areaName){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(areaKey,areaName);
        editor.apply();
    }
    public String getArea(){
        return preferences.getString(areaKey, "");
    }
    /**
     * The parameter shadows the areaKey field, and the value goes under areaIdKey ("AREA_ID"), not
     * under the area-name key.
     */
    public void setAreaKey(String areaKey){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(areaIdKey,areaKey);
        editor.apply();
    }
    public String getBuilding(){
        return preferences.getString(buildingKey, "");
    }
    public void setDomNum(String domNum){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(domNumKey,domNum);
        editor.apply();
    }
    /**
     * Parses the text stored by setDomNum as a JSON object. An empty or malformed value makes the
     * JSONObject constructor throw, and null is returned, so callers must check for null.
     */
    public ElectricMeter getDomNumMeter(){
        String jsonStrForMeter = preferences.getString(domNumKey,"");
        ElectricMeter meter;
        try {
            JSONObject jo=new JSONObject(jsonStrForMeter);
            meter = new ElectricMeter(jo);
        } catch (JSONException e) {
            e.printStackTrace();
            meter=null;
        }
        return  meter;
    }
    /**
     * The JavaScript bridge stores "" here when the meter changes, so the next getPowerDetail
     * returns null until new detail JSON is saved.
     */
    public void setPowerDetailJson(String powerDetailJson){
        Log.e("campus_md",powerDetailJson);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(powerDetailKey,powerDetailJson);
        editor.apply();
    }
    /**
     * Follows the same null-on-parse-failure rule as getDomNumMeter. A missing field alone does
     * not give null, because MeterDetail catches its own JSONException.
     */
    public MeterDetail getPowerDetail(){
        String powerDetailJson=preferences.getString(powerDetailKey,"");
        MeterDetail md;
        try {
            Log.e("campus_md",powerDetailJson);
            JSONObject jso = new JSONObject(powerDetailJson);
            md = new MeterDetail(jso);
        } catch (JSONException e) {
            e.printStackTrace();
            md=null;
        }
        return  md;
    }
    /**
     * Joins each Area's toString with commas inside brackets. For example, two areas give
     * "[{...},{...}]" and an empty list gives "[]".
     */
    public void setAreaAndBuildings(ArrayList<Area> areaArrayList){
        String jsonStr="[";
        for(Area area:areaArrayList){
            jsonStr+=area.toString()+",";
        }
        // With one area the loop leaves "[{...},", the substring drops the final comma, and "]"
        // closes it. For an empty list nothing is cut, because there is no comma.
        jsonStr=(areaArrayList.isEmpty()?jsonStr:jsonStr.substring(0,jsonStr.length()-1))+"]";
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(areaAndBuildingsKey,jsonStr);
        editor.apply();
    }
    public ArrayList<Area> getAreaAndBuildings(){
        ArrayList<Area> areas=new ArrayList<>(5);
        // A null default separates "never saved", which returns null, from a saved "[]", which
        // returns an empty list.
        String jsonStr=preferences.getString(areaAndBuildingsKey,null);
        if(jsonStr==null)
            return null;
        Log.e("PowerCache,getAreaAnd",jsonStr);
        try {
            JSONArray jsa=new JSONArray(jsonStr);
            for(int i=0;i<jsa.length();i++){
                Area area=new Area(jsa.getJSONObject(i));
                areas.add(area);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areas;
    }
    public void setMeter(String meter){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(meterKey,meter);
        editor.apply();
    }
    public String getMeter(){
        return preferences.getString(meterKey,"");
    }
}
