/*
 * A BookInfo plus a reservation id read from the same object; a missing id does not undo the book
 * fields.
 */
package com.torberia.library.a;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedBook extends BookInfo {

    public String reserveId;

    public ReservedBook(JSONObject jsonObject) {
        super(jsonObject);
        try {
            reserveId = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
