/*
 * Meter reading details parsed from JSON, with unit text stripped so today, month and left keep
 * only their leading number. toString writes only today, month, time and left, so its output does
 * not carry meterNo, unitPrice or sum.
 */
package com.torberia.power.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MeterDetail {
    public String meterNo;
    public String today;
    public String month;
    public String left;
    public String time;
    public String unitPrice;
    public String sum;

    /**
     * Fields are read in this order. If "time" is missing, for example, reading stops there and
     * time, meterNo, unitPrice and sum stay null.
     */
    public MeterDetail(JSONObject json){
        Log.e("campus_md",json.toString());
        try {
            this.today=json.getString("today");
            this.month=json.getString("month");
            this.left=json.getString("left");
            this.time=json.getString("time");
            this.meterNo=json.getString("no");
            this.unitPrice=json.getString("unit_price");
            this.sum=json.getString("sum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the text before the first "千", so "3.5千瓦时" becomes "3.5". A value without that
        // character is unchanged.
        if(today!=null && today.contains("千")){
            today=today.substring(0,today.indexOf("千"));
        }

        if(month!=null && month.contains("千")){
            month=month.substring(0,month.indexOf("千"));
        }

        // Keeps the text before the first "度", so "120.5度" becomes "120.5".
        if(left!=null && left.contains("度")){
            left=left.substring(0,left.indexOf("度"));
        }
    }
    @Override
    public String toString() {
        return   "{\"today\":\"" + today + "\"" +
                ",\"month\":\"" + month + "\"" +
                ",\"time\":\"" + time + "\"" +
                ",\"left\":\"" + left + "\"}";
    }
}
