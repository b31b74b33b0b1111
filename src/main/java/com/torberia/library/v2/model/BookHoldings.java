package com.torberia.library.v2.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 馆藏信息：每册书所在的分馆、索书号、条码和状态
 */
public class BookHoldings {

    public static class Holding {
        public final String location;
        public final String callNo;
        public final String barcode;
        public final String status;

        Holding(JSONObject json) {
            location = json.optString("location");
            callNo = json.optString("callno");
            barcode = json.optString("barcode");
            status = json.optString("status");
        }
    }

    private final List<Holding> items = new ArrayList<Holding>();

    /**
     * @param array 可为 null（没有馆藏）
     */
    public BookHoldings(JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) items.add(new Holding(item));
        }
    }

    public List<Holding> getItems() {
        return items;
    }
}
