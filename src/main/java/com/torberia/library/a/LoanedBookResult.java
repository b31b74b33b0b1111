/*
 * Wraps a loan history response: a JSON array becomes a list of LoanedBook with msg "ok", while a
 * JSON object gives only a status and message and builds no list.
 */
package com.torberia.library.a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanedBookResult {
    private int count = 0;
    private String msg = "";
    private int status = 200;
    private ArrayList<LoanedBook> loans;
    public String rawJson;

    public LoanedBookResult(JSONArray json) {
        loans = new ArrayList<>(json.length());
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                loans.add(new LoanedBook(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // rawJson, msg and count are set after the loop even if an element failed, so count
        // matches the entries actually parsed.
        rawJson = json.toString();
        msg = "ok";
        count = loans.size();
    }

    public LoanedBookResult(JSONObject json) {
        try {
            // A status other than 200 is copied with the top-level msg; on 200, status keeps its
            // default and msg comes from the data object.
            if (json.getInt("status") != 200) {
                msg = json.getString("msg");
                status = json.getInt("status");
            } else {
                msg = json.getJSONObject("data").getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<LoanedBook> getLoans() {
        return loans;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

}
