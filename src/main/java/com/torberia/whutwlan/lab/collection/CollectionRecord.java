package com.torberia.whutwlan.lab.collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条采集到的 Wi-Fi 记录（web.collector.example/log/wifi/view 返回的 JSON 数组中的一项），
 * 按 sortField 指定的列排序
 */
public class CollectionRecord implements Comparable<CollectionRecord> {
    /** 排序列：bssid / ap_name / ap_group / card_no / time，其它值不改变顺序 */
    public static String sortField = "";

    public String bssid;
    public String apName;
    public String apGroup;
    public String cardNo;
    public String time;

    public static List<CollectionRecord> parseList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<CollectionRecord> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            CollectionRecord record = new CollectionRecord();
            record.bssid = item.optString("bssid");
            record.apName = item.optString("ap_name");
            record.apGroup = item.optString("ap_group");
            record.cardNo = item.optString("card_no");
            record.time = item.optString("time");
            list.add(record);
        }
        return list;
    }

    private String valueOf(String field) {
        switch (field) {
            case "bssid":
                return bssid;
            case "ap_name":
                return apName;
            case "ap_group":
                return apGroup;
            case "card_no":
                return cardNo;
            case "time":
                return time;
            default:
                return "";
        }
    }

    @Override
    public int compareTo(CollectionRecord other) {
        return valueOf(sortField).compareTo(other.valueOf(sortField));
    }
}
