package com.torberia.countdown.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.task.CountDownNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程的本地数据库。置顶的在前，其余按时间先后排列。
 */
public class CountDownDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "countdown.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "countdown";

    private static CountDownDao instance;

    private Context context;

    private CountDownDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized CountDownDao getInstance(Context context) {
        if (instance == null) {
            instance = new CountDownDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, place TEXT, remark TEXT,"
                + " time TEXT, create_time TEXT, reminder INTEGER, reminded INTEGER, alarm INTEGER,"
                + " top INTEGER, exam INTEGER)");
        // 新建的数据库需要从云端同步
        CountDownPrefs prefs = new CountDownPrefs(context);
        prefs.setDbVersion(DB_VERSION);
        prefs.setNeedSync(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized List<CountdownEvent> getAll() {
        List<CountdownEvent> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "top DESC, time ASC");
        while (cursor.moveToNext()) {
            events.add(read(cursor));
        }
        cursor.close();
        return events;
    }

    public synchronized CountdownEvent getById(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
        CountdownEvent event = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        return event;
    }

    /**
     * @return true 为新增，false 为修改已有的日程
     */
    public synchronized boolean insertOrUpdate(CountdownEvent event) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toValues(event);
        boolean added = db.update(TABLE, values, "id = ?", new String[]{event.id}) == 0;
        if (added) {
            db.insert(TABLE, null, values);
        }
        CountDownNotifier.schedule(context, event, true);
        return added;
    }

    /** 用云端的数据替换本地全部日程，保留本地的已提醒标记 */
    public synchronized void saveEvents(List<CountdownEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CountdownEvent event : events) {
                CountdownEvent old = getById(event.id);
                if (old != null && old.reminder == event.reminder && old.time.equals(event.time)) {
                    event.reminded = old.reminded;
                }
            }
            db.delete(TABLE, null, null);
            for (CountdownEvent event : events) {
                db.insert(TABLE, null, toValues(event));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (CountdownEvent event : events) {
            CountDownNotifier.schedule(context, event, true);
        }
    }

    public synchronized void delete(String id) {
        setAlarmEnabled(id, false);
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public synchronized void setTop(String id, boolean top) {
        ContentValues values = new ContentValues();
        values.put("top", top ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    public synchronized void setReminder(String id, int reminder) {
        ContentValues values = new ContentValues();
        values.put("reminder", reminder);
        values.put("reminded", 0);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        setAlarmEnabled(id, true);
    }

    /** 提醒已发出 */
    public synchronized void setReminded(String id) {
        ContentValues values = new ContentValues();
        values.put("reminded", 1);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    /** 开启或取消该日程的提醒闹钟 */
    public synchronized void setAlarmEnabled(String id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("alarm", enabled ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        CountdownEvent event = getById(id);
        if (event != null) {
            CountDownNotifier.schedule(context, event, enabled);
        }
    }

    private static ContentValues toValues(CountdownEvent event) {
        ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("name", event.name);
        values.put("place", event.place);
        values.put("remark", event.remark);
        values.put("time", event.time);
        values.put("create_time", event.createTime);
        values.put("reminder", event.reminder);
        values.put("reminded", event.reminded ? 1 : 0);
        values.put("alarm", event.reminder != 0 ? 1 : 0);
        values.put("top", event.top ? 1 : 0);
        values.put("exam", event.exam ? 1 : 0);
        return values;
    }

    private static CountdownEvent read(Cursor cursor) {
        CountdownEvent event = new CountdownEvent();
        event.id = cursor.getString(cursor.getColumnIndex("id"));
        event.name = cursor.getString(cursor.getColumnIndex("name"));
        event.place = cursor.getString(cursor.getColumnIndex("place"));
        event.remark = cursor.getString(cursor.getColumnIndex("remark"));
        event.time = cursor.getString(cursor.getColumnIndex("time"));
        event.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        event.reminder = cursor.getInt(cursor.getColumnIndex("reminder"));
        event.reminded = cursor.getInt(cursor.getColumnIndex("reminded")) == 1;
        event.top = cursor.getInt(cursor.getColumnIndex("top")) == 1;
        event.exam = cursor.getInt(cursor.getColumnIndex("exam")) == 1;
        return event;
    }
}
