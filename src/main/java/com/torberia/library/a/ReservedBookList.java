/*
 * Wraps a reservation list response: a JSON array becomes ReservedBook entries, while a JSON
 * object gives only a status and message.
 */
package com.torberia.library.a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedBookList {
    private ArrayList<ReservedBook> books;
    private String msg = "";
    private int status = 200;
    public String rawJson;

    /**
     * Starts an empty list with capacity 10; the array constructor relies on it through this().
     */
    public ReservedBookList() {
        books = new ArrayList<ReservedBook>(10);
    }

    public ReservedBookList(JSONObject jsonObject) {
        try {
            // A status other than 200 is copied with the top-level msg; on 200, msg comes from the
            // data object.
            if (jsonObject.getInt("status") != 200) {
                msg = jsonObject.getString("msg");
                status = jsonObject.getInt("status");
            } else {
                msg = jsonObject.getJSONObject("data").getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ReservedBookList(JSONArray json) {
        this();
        try {
            for (int i = 0; i < json.length(); i++) {
                books.add(new ReservedBook(json.getJSONObject(i)));
            }
            // msg and rawJson are set only if every element parsed; on a failure msg stays empty
            // and rawJson null, while the earlier books remain.
            msg = "ok";
            rawJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<ReservedBook> getBooks() {
        return books;
    }
}
