package com.torberia.library.v2.model;

import com.torberia.library.a.BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书详情：基本信息 + 馆藏
 */
public class BookDetail {

    /**
     * 书目基本信息，字段同 BookInfo（bookrecno、title、author、publisher、pubdate、isbn、callno），
     * 另有豆瓣 id 和简介
     */
    public static class BasicInfo extends BookInfo {
        private String doubanId = "";
        private String summary = "";

        public BasicInfo(String json) {
            super(json);
            try {
                JSONObject object = new JSONObject(json);
                doubanId = object.optString("doubanId");
                summary = object.optString("summary");
            } catch (JSONException ignored) {
            }
        }

        public String getDoubanId() {
            return doubanId;
        }

        public String getSummary() {
            return summary;
        }
    }

    private final BasicInfo info;
    private final BookHoldings holdings;

    public BookDetail(BasicInfo info, BookHoldings holdings) {
        this.info = info;
        this.holdings = holdings;
    }

    /**
     * 由列表页传来的 JSON 构造基本信息，recno 以参数为准
     */
    public static BasicInfo parseBasicInfo(String bookRecno, String json) {
        BasicInfo info = new BasicInfo(json);
        info.recordNo = bookRecno;
        return info;
    }

    public BasicInfo getInfo() {
        return info;
    }

    public BookHoldings getHoldings() {
        return holdings;
    }
}
