package com.torberia.library.v2.model;

import org.json.JSONObject;

/**
 * 一条豆瓣短评
 */
public class BookComment {
    public final String author;
    public final String content;
    public final String rating;
    public final String time;

    public BookComment(JSONObject json) {
        author = json.optString("author");
        content = json.optString("content");
        rating = json.optString("rating");
        time = json.optString("time");
    }
}
