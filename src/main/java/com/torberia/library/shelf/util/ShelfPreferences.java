package com.torberia.library.shelf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;
import com.torberia.bus.main.R;

/**
 * 书架页的设置：采集书架时记下的区域和排号；书架页轮播的提示语
 */
public class ShelfPreferences extends PreferenceStore {
    private static final String AREA_KEY = "SHELF_COLLECT_AREA";
    private static final String ROW_KEY = "SHELF_COLLECT_ROW";

    private final Context context;

    public ShelfPreferences(Context context) {
        super(context);
        this.context = context;
    }

    public int getArea() {
        return preferences.getInt(AREA_KEY, 0);
    }

    public void setArea(int area) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AREA_KEY, area);
        editor.apply();
    }

    public int getRow() {
        return preferences.getInt(ROW_KEY, 1);
    }

    public void setRow(int row) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ROW_KEY, row);
        editor.apply();
    }

    /**
     * 书架页的提示语
     */
    public String[] getShelfData() {
        return context.getResources().getStringArray(R.array.library_shelf_tips);
    }
}
