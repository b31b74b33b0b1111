package com.torberia.library.utils;

import android.net.Uri;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.library.model.LoanList;
import com.torberia.library.model.LoanResult;
import com.torberia.library.model.RequestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版图书馆接口（带 token）：http://api.campusapp.example/library/{action}?token=&cardno=&pwd=
 * 返回 {"code":0,"message":"...","data":...}；code 0 成功，70001 token 失效，70003 没有数据，70101 密码错误
 */
public class LibraryClient {
    private static final int CODE_NETWORK = -1;
    private static final String NETWORK_ERROR = "网络错误";

    /**
     * 正在借阅的书
     */
    public static LoanList getLoans(String token, String cardno, String pwd) {
        JSONObject reply = fetch("loans", token, cardno, pwd, "");
        if (reply == null) return new LoanList(CODE_NETWORK, NETWORK_ERROR);
        int code = reply.optInt("code", CODE_NETWORK);
        if (code != 0) return new LoanList(code, reply.optString("message"));
        try {
            return new LoanList(reply.getJSONArray("data"));
        } catch (JSONException e) {
            return new LoanList(CODE_NETWORK, reply.optString("message"));
        }
    }

    /**
     * 续借一本书，data 为提示文字数组
     */
    public static RequestResult renew(String barcode, String token, String cardno, String pwd) {
        RequestResult result = new RequestResult();
        JSONObject reply = fetch("renew", token, cardno, pwd, "&barcode=" + barcode);
        if (reply == null) {
            result.code = CODE_NETWORK;
            result.error = NETWORK_ERROR;
            return result;
        }
        result.code = reply.optInt("code", CODE_NETWORK);
        if (result.code != 0) {
            result.error = reply.optString("message");
            return result;
        }
        JSONArray data = reply.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            result.messages.add(data.optString(i));
        }
        return result;
    }

    /**
     * 借阅历史
     */
    public static LoanResult queryLoaned(String token, String cardno, String pwd) {
        JSONObject reply = fetch("loaned", token, cardno, pwd, "");
        if (reply == null) return new LoanResult(CODE_NETWORK, NETWORK_ERROR);
        int code = reply.optInt("code", CODE_NETWORK);
        if (code != 0) return new LoanResult(code, reply.optString("message"));
        try {
            return new LoanResult(reply.getJSONArray("data"));
        } catch (JSONException e) {
            return new LoanResult(CODE_NETWORK, reply.optString("message"));
        }
    }

    private static JSONObject fetch(String action, String token, String cardno, String pwd, String extra) {
        String json = new ApiRequest("library", action,
                "token=" + token + "&cardno=" + cardno + "&pwd=" + Uri.encode(pwd) + extra).request(false);
        Log.d("com.oblaria", "LibraryClient." + action + ":" + json);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
