package com.torberia.library.model;

import org.json.JSONObject;

/**
 * 借阅历史中的一条记录（新版接口 library/loaned）
 */
public class LoanedBook {
    public String status;
    public String title;
    public String author;
    public String location;
    public String callNo;
    public String regTime;

    public LoanedBook(JSONObject json) {
        status = json.optString("status");
        title = json.optString("title");
        author = json.optString("author");
        location = json.optString("location");
        callNo = json.optString("callno");
        regTime = json.optString("regtime");
    }
}
