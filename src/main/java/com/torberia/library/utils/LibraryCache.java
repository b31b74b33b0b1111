/*
 * Caches library data as strings in the SharedPreferences held by PreferenceStore. The
 * current-loan and liked-book lists are kept as JSON array text, the loaned history as an unparsed
 * string, and up to six search terms joined by "##". Setters store whatever text they receive, and
 * the getters rebuild CurrentLoanList or ReservedBookList from it. buildLoaningSummary reduces a
 * loan list to the title with the fewest days left, and getLoaningSummary applies it to the cached
 * loans.
 */
package com.torberia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torberia.bus.commen.DateUtils;
import com.torberia.bus.commen.PreferenceStore;
import com.torberia.library.a.CurrentLoan;
import com.torberia.library.a.CurrentLoanList;
import com.torberia.library.a.ReservedBook;
import com.torberia.library.a.ReservedBookList;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCache extends PreferenceStore {
    private static final String LOANED_KEY = "LOANED_LIST";
    private static final String LIKE_KEY = "LIKE_LIST";

    private String loaningKey = "LOANING_LIST";

    private String historyKey = "SEARCH_HISTORY";
    /**
     * Capacity of the search history; addSearchHistory drops the oldest term to stay within this
     * size.
     */
    private int maxHistory = 6;

    public LibraryCache(Context context) {
        super(context);
    }

    @Override
    public void clear() {

        // Keys are overwritten with empty strings rather than removed. The getters treat "" the
        // same as a missing key, because "" is also their default.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(loaningKey, "");
        editor.putString(LIKE_KEY, "");
        editor.putString(historyKey, "");
        editor.putString(LOANED_KEY, "");
        editor.apply();
    }

    ////////////////////////
    // LOANING
    ///////////////////////

    public CurrentLoanList getLoaning() {
        String loan = preferences.getString(loaningKey, "");
        CurrentLoanList loanninglist = null;
        try {
            // An empty string is not valid JSON, so after clear() or with nothing stored this
            // throws and null is returned. A stored "[]" also returns null.
            JSONArray q = new JSONArray(loan);
            if (q.length() == 0)
                return loanninglist;
            else
                loanninglist = new CurrentLoanList(q);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("com.oblaria", "LibraryCache,getLoaning:" + loan + ",\n" + loanninglist);
        return loanninglist;
    }

    public void setLoaning(String arrayJSON) {

        SharedPreferences.Editor editor = preferences.edit();
        // The text is stored unchecked; a value that is not a JSON array makes getLoaning return
        // null.
        editor.putString(loaningKey, arrayJSON);
        Log.e("com.oblaria", "LibraryCache,setLoaning:" + arrayJSON);
        editor.apply();
    }

    ////////LIKE///////////////////
    public void setLike(String arrayJSON) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LIKE_KEY, arrayJSON);
        editor.apply();
    }


    public ReservedBookList getLike() {
        String loan = preferences.getString(LIKE_KEY, "");
        // Unlike getLoaning, empty or unparsable text returns this empty list, while a stored "[]"
        // returns null.
        ReservedBookList loanninglist = new ReservedBookList();
        try {
            JSONArray q = new JSONArray(loan);
            if (q.length() == 0)
                return null;

            loanninglist = new ReservedBookList(q);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loanninglist;
    }


    public void clearLoaning() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(loaningKey, "");
        editor.apply();
    }


    ////////////////////////
    // LOANED
    ///////////////////////
    public String getLoaned() {
        // Returned exactly as stored, or "" when nothing was set; no parsing happens here.
        return preferences.getString(LOANED_KEY, "");
    }

    public void setLoaned(String someString) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOANED_KEY, someString);
        editor.apply();
    }


    ////////////////////////
    // History
    ///////////////////////

    public void addSearchHistory(String content) {
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<String> list = getSearchHistory();
        // A term already present is neither added nor moved, and nothing is written.
        if (!list.contains(content)) {
            if (list.size() < maxHistory) {
                list.add(content);
            } else {
                // Index 0 holds the oldest term. Example: with a,b,c,d,e,f stored (six), adding g
                // leaves b,c,d,e,f,g.
                list.remove(0);
                list.add(content);
            }
            // Stored as one "##"-joined string, which getSearchHistory splits back into terms.
            editor.putString(historyKey, TextUtils.join("##", list));
            editor.apply();
        }
    }

    public ArrayList<String> getSearchHistory() {
        String raw = preferences.getString(historyKey, "");
        ArrayList<String> list = new ArrayList<>(maxHistory);
        // With nothing stored, the list starts empty.
        if (!TextUtils.isEmpty(raw))
            Collections.addAll(list, raw.split("##"));
        return list;
    }

    public void clearSearchHistory() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(historyKey, "");
        editor.apply();
    }

    ///////////LIKE/////////////////////////////////////////
    public String getLikeTitle(String bookrecno) {
        // Returns the matching entry's reserveId, not its title. It returns null when there is no
        // cached list or no recordNo equals bookrecno.
        ReservedBookList rlist = getLike();
        if (rlist == null)
            return null;
        for (ReservedBook bookInfo : rlist.getBooks()) {
            if (bookInfo.recordNo.equals(bookrecno)) {
                return bookInfo.reserveId;
            }
        }
        return null;
    }

    ////////////LOANING//////////////////////////////////////////
    public JSONObject getLoaningSummary() {
        // With no cached loans, getLoaning gives null and this yields left 2015 with an empty
        // title.
        return buildLoaningSummary(getLoaning());
    }

    public static JSONObject buildLoaningSummary(CurrentLoanList list) {//根据正借列表构造出JSON简表
        // Start value that any loan with fewer days left replaces; it stays when the list is null
        // or empty. The strict < keeps the first of equal minima. Example: loans due in 5 and 3
        // days give left 3 and the second loan's title.
        int minLeft = 2015;
        String title = "";

        if (list != null) {
            for (CurrentLoan item : list.getLoans()) {
                int daysLeft = DateUtils.daysUntil(item.returnDate);
                if (daysLeft < minLeft) {
                    minLeft = daysLeft;
                    title = item.title;
                }
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("left", minLeft);
            object.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
