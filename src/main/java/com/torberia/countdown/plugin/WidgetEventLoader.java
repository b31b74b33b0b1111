package com.torberia.countdown.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.model.CountdownEvent;

/**
 * 记录每个桌面插件绑定的日程 id。
 */
public class WidgetEventLoader {

    private static final String PREFS_NAME = "countdown_widget";

    private Context context;
    private String key;

    public WidgetEventLoader(Context context, int appWidgetId) {
        this.context = context;
        this.key = "widget_" + appWidgetId;
    }

    /** 未绑定或日程已删除时为 null */
    public CountdownEvent loadEvent() {
        String id = prefs().getString(key, "");
        if (id.equals("")) {
            return null;
        }
        return CountDownDao.getInstance(context).getById(id);
    }

    public void saveEventId(String id) {
        prefs().edit().putString(key, id).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
