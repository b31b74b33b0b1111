package com.torberia.library.model;

import org.json.JSONObject;

/**
 * 正在借阅的一本书（新版接口 library/loans 的 data 数组中的一项）
 */
public class LoanItem {
    public String location;
    public String title;
    public String returnDate;
    public String loanDate;
    public String loanCount;
    public String author;
    public String callNo;
    public String barcode;

    private final JSONObject json;

    public LoanItem(JSONObject json) {
        this.json = json;
        location = json.optString("location");
        title = json.optString("title");
        returnDate = json.optString("returndate");
        loanDate = json.optString("loandate");
        loanCount = json.optString("loancount");
        author = json.optString("author");
        callNo = json.optString("callno");
        barcode = json.optString("barcode");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
