/*
 * A payment record parsed from JSON. Text fields stay strings, price is read as an int, and count,
 * left and now are read as strings and converted to float.
 */
package com.torberia.power.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecord {
    public String type;
    public String number;
    public String payTime;
    public String unitPrice;
    public float leftAmount;
    public float count;
    public float now;
    public String status;
    public int price;
    public String outTime;
    /**
     * A missing key stops reading at that point, and the later fields keep null or 0.
     */
    public PayRecord(JSONObject payDetail){
        try {
            this.number=payDetail.getString("num");
            this.type=payDetail.getString("type");
            this.status=payDetail.getString("status");
            this.payTime=payDetail.getString("pay_time");
            this.unitPrice=payDetail.getString("unit_price");
            this.outTime=payDetail.getString("out_time");
            this.price=payDetail.getInt("price");
            // A non-numeric string here raises NumberFormatException. That is not a JSONException,
            // so it escapes the catch and the constructor.
            this.count=Float.parseFloat(payDetail.getString("count"));
            this.leftAmount=Float.parseFloat(payDetail.getString("left"));
            this.now=Float.parseFloat(payDetail.getString("now"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
