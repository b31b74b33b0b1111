package com.torberia.library.model;

import com.torberia.bus.commen.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 正借列表。code：0 成功，70001 token 失效需重新登录，70003 没有数据，其他为错误
 */
public class LoanList {
    private int code;
    private String errorMessage;
    private List<LoanItem> items = new ArrayList<LoanItem>();
    private String rawJson = "[]";

    public LoanList(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public LoanList(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            items.add(new LoanItem(data.getJSONObject(i)));
        }
        rawJson = data.toString();
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<LoanItem> getItems() {
        return items;
    }

    /**
     * 有超期未还的书时不能续借
     */
    public boolean isRenewBlocked() {
        for (LoanItem item : items) {
            if (DateUtils.daysUntil(item.returnDate) < 0) return true;
        }
        return false;
    }

    /**
     * 缓存用：data 数组的 JSON 文本
     */
    @Override
    public String toString() {
        return rawJson;
    }
}
