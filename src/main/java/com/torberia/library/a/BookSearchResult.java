/*
 * Wraps a book search response: a JSON array becomes a list of BookInfo with msg "ok", while a
 * JSON object carries only a status and message and leaves the list empty.
 */
package com.torberia.library.a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchResult {
    private ArrayList<BookInfo> books;
    private String msg = "";
    private int status = 200;

    public BookSearchResult(JSONArray json) {
        books = new ArrayList<BookInfo>(10);
        try {
            // Each element must be an object; a non-object element ends the loop, msg stays empty,
            // and the books parsed so far are kept.
            for (int i = 0; i < json.length(); i++) {
                books.add(new BookInfo(json.getJSONObject(i)));
            }
            msg = "ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BookSearchResult(JSONObject json) {
        books = new ArrayList<BookInfo>(10);
        try {
            // A status other than 200 is copied along with the top-level msg; on 200, status keeps
            // its default and msg comes from the data object.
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

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public BookInfo getBook(int loc) {
        return books.get(loc);
    }

    public ArrayList<BookInfo> getBooks() {
        return books;
    }
}
