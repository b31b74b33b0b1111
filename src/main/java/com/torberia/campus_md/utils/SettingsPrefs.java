/*
 * Stores settings flags in the SharedPreferences inherited from PreferenceStore: login state,
 * whether the grade card is shown and locked, and four reminder switches. Each setter writes one
 * boolean through the shared mEditor and commits at once, and each getter returns a fixed default
 * when its key is absent. refresh rewrites all seven keys with those same defaults, while clearAll
 * removes them altogether.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

/**
 * 设置相关的偏好存储：登陆状态、成绩卡片的显示与锁定以及各项提醒状态
 */
public class SettingsPrefs extends PreferenceStore {

    private static final String LOGIN_STATE = "login_state";
    private static final String GPA_CARD_SHOW_STATE = "gpa_card_show_state";
    private static final String GPA_LOCK_STATE = "gpa_lock_state";

    private static final String LIB_NOTICE_STATE = "lib_notice_state";
    private static final String POWER_NOTICE_STATE = "power_notice_state";
    private static final String READING_NOTICE_STATE = "reading_notice_state";
    private static final String SCHEDULE_NOTICE_STATE = "schedule_notice_state";

    /**
     * One editor is reused for every write; each setter commits right after its put, so no change
     * waits on another call.
     */
    private SharedPreferences.Editor mEditor = sharedPreferences.edit();

    public SettingsPrefs(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        // Each setter commits on its own, so this makes seven synchronous writes. The values match
        // the getters' defaults, so afterwards these keys read as if the store were empty.
        setLoggedIn(false);
        setGpaCardShown(true);
        setGpaLocked(false);
        setLibNotice(true);
        setPowerNotice(true);
        setReadingNotice(true);
        setScheduleNotice(true);
    }

    public void clearAll() {
        // Removes every key in this store's file in one synchronous commit; each getter here then
        // returns its default.
        mEditor.clear().commit();
    }

    /**
     * 存放登陆状态
     *
     * @param loggedIn 登陆状态
     */
    public void setLoggedIn(boolean loggedIn) {
        mEditor.putBoolean(LOGIN_STATE, loggedIn);
        mEditor.commit();
    }

    public boolean isLoggedIn() {
        // False by default, so without a stored value the user counts as logged out.
        return sharedPreferences.getBoolean(LOGIN_STATE, false);
    }

    /**
     * 存放成绩卡片显示状态
     *
     * @param show 成绩卡片状态
     */
    public void setGpaCardShown(boolean show) {
        mEditor.putBoolean(GPA_CARD_SHOW_STATE, show);
        mEditor.commit();
    }

    public boolean isGpaCardShown() {
        return sharedPreferences.getBoolean(GPA_CARD_SHOW_STATE, true);
    }

    /**
     * 存放成绩卡片锁定状态
     *
     * @param locked 成绩卡片状态
     */
    public void setGpaLocked(boolean locked) {
        mEditor.putBoolean(GPA_LOCK_STATE, locked);
        mEditor.commit();
    }

    public boolean isGpaLocked() {
        return sharedPreferences.getBoolean(GPA_LOCK_STATE, false);
    }

    /**
     * 存放图书馆提醒状态
     *
     * @param libNoticeState 图书馆提醒开关状态
     */
    public void setLibNotice(boolean libNoticeState) {
        mEditor.putBoolean(LIB_NOTICE_STATE, libNoticeState);
        mEditor.commit();
    }

    public boolean isLibNotice() {
        // All four reminder switches default to on.
        return sharedPreferences.getBoolean(LIB_NOTICE_STATE, true);
    }

    /**
     * 存放用电提醒状态
     *
     * @param powerNoticeState 用电提醒开关状态
     */
    public void setPowerNotice(boolean powerNoticeState) {
        mEditor.putBoolean(POWER_NOTICE_STATE, powerNoticeState);
        mEditor.commit();
    }

    public boolean isPowerNotice() {
        return sharedPreferences.getBoolean(POWER_NOTICE_STATE, true);
    }

    /**
     * 存放借阅提醒状态
     *
     * @param readingNoticeState 借阅提醒开关状态
     */
    public void setReadingNotice(boolean readingNoticeState) {
        mEditor.putBoolean(READING_NOTICE_STATE, readingNoticeState);
        mEditor.commit();
    }

    public boolean isReadingNotice() {
        return sharedPreferences.getBoolean(READING_NOTICE_STATE, true);
    }

    /**
     * 存放日程提醒状态
     *
     * @param scheduleNoticeState 日程提醒开关状态
     */
    public void setScheduleNotice(boolean scheduleNoticeState) {
        mEditor.putBoolean(SCHEDULE_NOTICE_STATE, scheduleNoticeState);
        mEditor.commit();
    }

    public boolean isScheduleNotice() {
        return sharedPreferences.getBoolean(SCHEDULE_NOTICE_STATE, true);
    }

}
