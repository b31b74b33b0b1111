package com.torberia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;
import com.torberia.library.model.LoanList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新版借阅列表的缓存，空字符串表示没有缓存
 */
public class LoanCache extends PreferenceStore {
    private static final String LOAN_KEY = "LOAN_LIST_V2";

    private final Context context;

    public LoanCache(Context context) {
        super(context);
        this.context = context;
    }

    public void save(String json) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOAN_KEY, json);
        editor.apply();
    }

    public String read() {
        return preferences.getString(LOAN_KEY, "");
    }

    /**
     * @return 缓存的正借列表，没有或无法解析时为 null
     */
    public LoanList load() {
        try {
            return new LoanList(new JSONArray(read()));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 收藏记录的 id（取消收藏用），收藏列表与 LibraryCache 共用
     */
    public String getFavoriteId(String bookrecno) {
        return new LibraryCache(context).getLikeTitle(bookrecno);
    }
}
