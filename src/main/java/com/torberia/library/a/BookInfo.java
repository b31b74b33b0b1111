/*
 * Holds one book record read from a JSON object or from JSON text, keeping both the parsed fields
 * and the serialized JSON that toString returns. Both constructors read the same seven keys in the
 * same order, and the getters return the public fields unchanged.
 */
package com.torberia.library.a;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo {
    public String json;
    public String title;
    public String author;
    public String callNo;
    public String recordNo;
    public String publisher;
    public String isbn;
    public String pubDate;

    public BookInfo(JSONObject jsonObject) {
        try {
            // json is captured before any key lookup, so toString still works when a later key is
            // missing; a missing key stops parsing there, leaving that field and all later ones
            // null.
            json = jsonObject.toString();
            title = jsonObject.getString("title");
            author = jsonObject.getString("author");
            callNo = jsonObject.getString("callno");
            recordNo = jsonObject.getString("bookrecno");
            publisher = jsonObject.getString("publisher");
            isbn = jsonObject.getString("isbn");
            pubDate = jsonObject.getString("pubdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BookInfo(String string) {
        JSONObject jsonObject;
        try {
            // If the text is not valid JSON, the exception is caught below and every field, json
            // included, stays null.
            jsonObject = new JSONObject(string);
            json = jsonObject.toString();
            title = jsonObject.getString("title");
            author = jsonObject.getString("author");
            callNo = jsonObject.getString("callno");
            recordNo = jsonObject.getString("bookrecno");
            publisher = jsonObject.getString("publisher");
            isbn = jsonObject.getString("isbn");
            pubDate = jsonObject.getString("pubdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCallNo() {
        return callNo;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getPubDate() {
        return pubDate;
    }
}
