package com.torberia.library.search.data;

import android.support.annotation.NonNull;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.library.search.model.BookItem;
import com.torberia.library.search.model.SearchCondition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级搜索：http://api.campusapp.example/library/search
 * 返回 {"code":0,"message":"","data":{"total":"123","books":[...],"filter":{...}}}；
 * code 70003 表示没有（更多）结果。请求在新线程中进行，回调也在该线程中
 */
public class BookSearchApi {

    public interface SearchResultCallback {
        void onSuccess(@NonNull String resultCountStr, @NonNull List<BookItem> bookItems);

        void onFailure(int code, @NonNull String msg);
    }

    public static void search(final SearchCondition condition, final String token, final int page,
                              final String libraryCodes, final SearchResultCallback callback) {
        final String params = "token=" + token
                + "&type=" + condition.getType()
                + "&keyword=" + encode(condition.getKeyword())
                + "&sort=" + condition.getSortField()
                + "&order=" + (condition.isAscending() ? "asc" : "desc")
                + "&page=" + page
                + "&libcode=" + encode(libraryCodes)
                + "&start_year=" + condition.getStartYear()
                + "&end_year=" + condition.getEndYear()
                + "&filter=" + encode(condition.getSelectedConditions().toString());
        new Thread() {
            @Override
            public void run() {
                String json = new ApiRequest("library", "search", params).request(false);
                Log.d("com.oblaria", "BookSearchApi.search:" + json);
                if (json == null) {
                    callback.onFailure(-1, "网络错误");
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(json);
                    int code = reply.getInt("code");
                    if (code != 0) {
                        callback.onFailure(code, reply.optString("message", "搜索失败"));
                        return;
                    }
                    JSONObject data = reply.getJSONObject("data");
                    JSONArray books = data.getJSONArray("books");
                    List<BookItem> items = new ArrayList<BookItem>(books.length());
                    for (int i = 0; i < books.length(); i++) {
                        items.add(new BookItem(books.getJSONObject(i)));
                    }
                    // 第一页带回可选的细化条件
                    if (page == 1) condition.setFilterJson(data.optJSONObject("filter"));
                    callback.onSuccess(data.optString("total", "0"), items);
                } catch (JSONException e) {
                    callback.onFailure(-1, "数据解析错误");
                }
            }
        }.start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
