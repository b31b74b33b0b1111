/*
 * Static wrappers over the "electric" API module. Each builds an ApiRequest with an action name
 * and, except listAreas, one "key=value" parameter, calls request(true), and reads the "data"
 * member of the JSON reply. The list methods pass each element of the data array, in order, to a
 * model constructor. On a JSON error they return whatever was parsed so far instead of throwing.
 * Parameters follow the hierarchy: listArcs takes an area id, listFloors a building id, listMeters
 * a floor id, and the last three methods a meter id.
 */
package com.torberia.power.model;

import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricApi {

    public static ArrayList<Area> listAreas(){
        ArrayList<Area> areas=new ArrayList<>(4);
        String areaStr=new ApiRequest("electric", "get_area").request(true);
        try {
            JSONObject jso=new JSONObject(areaStr);
            JSONArray jsa=jso.getJSONArray("data");
            for(int i=0;i<jsa.length();i++){
                Area area=new Area(jsa.getJSONObject(i));
                areas.add(area);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areas;
    }

    public static ArrayList<Arc> listArcs(String areaId){
        ArrayList<Arc> arcs=new ArrayList<>(6);
        // The id is appended without encoding, so areaId "12" gives "area_id=12".
        String desStr="area_id="+areaId;
        ApiRequest arcRequest=new ApiRequest("electric","get_arc",desStr);
        String arcsStr=arcRequest.request(true);
        try {
            JSONObject jso=new JSONObject(arcsStr);
            JSONArray jsa=jso.getJSONArray("data");
            for(int i=0;i<jsa.length();i++){
                Arc arc=new Arc(jsa.getJSONObject(i),areaId);
                arcs.add(arc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arcs;
    }

    public static ArrayList<Floor> listFloors(String arcId){
        ArrayList<Floor> floors=new ArrayList<>(6);
        String desStr="arc_id="+arcId;
        ApiRequest floorRequest=new ApiRequest("electric","get_floor",desStr);
        String arcsStr=floorRequest.request(true);
        try {
            JSONObject jso=new JSONObject(arcsStr);
            JSONArray jsa=jso.getJSONArray("data");
            for(int i=0;i<jsa.length();i++){
                // Each Floor receives the arcId passed in, because Floor reads only name and
                // floor_id from the reply.
                Floor floor=new Floor(jsa.getJSONObject(i),arcId);
                floors.add(floor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return floors;
    }

    public static ArrayList<ElectricMeter> listMeters(String floorId){
        ArrayList<ElectricMeter> meters=new ArrayList<>(6);
        String desStr="floor_id="+floorId;
        ApiRequest meterRequest=new ApiRequest("electric","get_meter",desStr);
        String meterListStr=meterRequest.request(true);
        try {
            JSONObject jso=new JSONObject(meterListStr);
            JSONArray jsa=jso.getJSONArray("data");
            for(int i=0;i<jsa.length();i++){
                ElectricMeter meter=new ElectricMeter(jsa.getJSONObject(i));
                meters.add(meter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Returns null for a null or empty reply, or for one that is not a JSON object with an object
     * under "data". The empty check runs before parsing.
     */
    public static MeterDetail getMeterDetail(String meterId) {
        MeterDetail m;
        String desStr="meter_id="+meterId;
        ApiRequest detailApi=new ApiRequest("electric","get_detail",desStr);
        String powerStr=detailApi.request(true);
        Log.e("campus_md","powerStr:"+powerStr);
        if(powerStr==null||("").equals(powerStr)){
            return null;
        }
        try {
            // Expects the reply in the form {"data":{...}}; MeterDetail reads its fields from the
            // inner object.
            JSONObject jso=new JSONObject(powerStr).getJSONObject("data");//取data对象
            m = new MeterDetail(jso);
        } catch (JSONException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    /**
     * Returns the raw "data" array without parsing its elements, or null if the reply cannot be
     * parsed or lacks the array, so callers must check for null.
     */
    public static JSONArray getUseDetail(String meterId){
        String desStr="meter_id="+meterId;
        ApiRequest useRequest=new ApiRequest("electric","get_use_detail",desStr);
        String useDetailStr=useRequest.request(true);
        JSONArray jsa=null;
        try {
            JSONObject jsonObject=new JSONObject(useDetailStr);
            jsa=jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsa;
    }

    /**
     * Follows the same rules as getUseDetail, using the "get_pay_detail" action.
     */
    public static JSONArray getPayDetail(String meterId){
        String desStr="meter_id="+meterId;
        ApiRequest payRequest=new ApiRequest("electric","get_pay_detail",desStr);
        String payDetailStr=payRequest.request(true);
        JSONArray jsa=null;
        try {
            JSONObject jsonObject=new JSONObject(payDetailStr);
            jsa=jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsa;
    }
}
