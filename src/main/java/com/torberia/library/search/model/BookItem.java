package com.torberia.library.search.model;

import org.json.JSONObject;

/**
 * 搜索结果中的一本书，json 为服务器返回的原样（bookrecno、title、author、publisher、pubdate、isbn、callno，详情页用）
 */
public class BookItem {
    public final String title;
    public final String author;
    public final String publisher;
    public final String pubDate;
    public final String callNo;
    public final String json;

    public BookItem(JSONObject json) {
        title = json.optString("title");
        author = json.optString("author");
        publisher = json.optString("publisher");
        pubDate = json.optString("pubdate");
        callNo = json.optString("callno");
        this.json = json.toString();
    }
}
