/*
 * Keeps app state in the SharedPreferences inherited from PreferenceStore: card order, greeting
 * and slogan, school week, splash and message data, broadcast read state, weather text and several
 * flags. Each getter reads one key and returns a default when it is absent. Each setter writes one
 * key through either the shared mEditor or a fresh editor, then applies it in the background or
 * commits it at once. The school week is saved with the calendar week of saving, so getSchoolWeek
 * can move it forward as weeks pass, and SplashConfig values round-trip through their JSON text.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;
import com.torberia.mainlogin.SplashConfig;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharePreferences处理类
 */
public class AppPreferences extends PreferenceStore {
    private static final String CARDS_ORDER = "CardsOrder";// 卡片顺序
    private static final String SCHOOL_WEEK = "SchoolWeek";
    private static final String LEARNED = "LEARNED";
    private static final String LOAD_NEW_SPLASH = "LoadNewSplash";//闪屏
    private static final String MESSAGE_VERSION = "messageVersion";// 消息版本
    private static final String STATIC_MESSAGE = "staticMessage";// 静态消息
    private static final String SQUARE_MESSAGE = "SquareMessage";
    private static final String BROADCAST = "broadcast";// 广播
    private static final String BROADCAST_HAS_READ_VER = "broadcast_has_read_ver";// 广播读取版本
    private static final String WEATHER_MESSAGE = "weather_message";// 天气
    private static final String IS_BACHELOR = "is_bachelor";

    /**
     * Each char of the array from getCardsOrder is one of these ids, so a char can be compared
     * with them directly.
     */
    public static final char CARD_ID_0 = '0';
    public static final char CARD_ID_1 = '1';
    public static final char CARD_ID_2 = '2';
    public static final char CARD_ID_3 = '3';
    public static final char CARD_ID_4 = '4';
    public static final char CARD_ID_5 = '5';
    public static final char CARD_ID_6 = '6';

    /**
     * CARD_KEY_0 doubles as the preference key of the greeting, so these keys share one namespace
     * with the other key names in this class.
     */
    public static final String CARD_KEY_0 = "0";//问候
    public static final String CARD_KEY_1 = "1";
    public static final String CARD_KEY_2 = "2";
    public static final String CARD_KEY_3 = "3";
    public static final String CARD_KEY_4 = "4";
    public static final String CARD_KEY_5 = "5";
    public static final String CARD_KEY_6 = "6";

    /**
     * One editor is kept for the object's lifetime and reused by most setters. The initializer
     * runs only after super(context) returns, so it uses whatever sharedPreferences the parent
     * constructor has set.
     */
    private SharedPreferences.Editor mEditor = sharedPreferences.edit();

    public AppPreferences(Context context) {
        super(context);
    }

    /**
     * 设置卡片顺序
     *
     * @param cardsOrder 顺序键值结合
     */
    public void setCardsOrder(String cardsOrder) {
        // Expects one id character per card in the order wanted, e.g. "016435"; the string is
        // stored as given, without checking.
        mEditor.putString(CARDS_ORDER, cardsOrder);
        mEditor.apply();
    }

    /**
     * 获取卡片顺序
     *
     * @return 顺序键值集合
     */
    public char[] getCardsOrder() {
        // With nothing stored, "016435" yields ['0','1','6','4','3','5']: six cards in that order,
        // with CARD_ID_2 absent.
        return sharedPreferences.getString(CARDS_ORDER, "016435").toCharArray();
    }

    /**
     * 获取问候语
     */
    public String getGreeting() {
        return sharedPreferences.getString(CARD_KEY_0, "你好");
    }

    /**
     * 存入问候语
     */
    public void setGreeting(String greetings) {
        mEditor.putString(CARD_KEY_0, greetings);
        // commit writes synchronously and returns a result, unlike apply, which most setters here
        // use and which writes in the background.
        mEditor.commit();
    }

    public String getSlogan() {
        // The slogan is stored under the literal key "01", separate from the greeting's key "0".
        return sharedPreferences.getString("01", "Stay hungry, stay foolish");
    }

    public void setSlogan(String slogan) {
        mEditor.putString("01", slogan);
        mEditor.commit();
    }

    /**
     * @return 返回校历信息
     */
    public int getSchoolWeek() {
        // Stored as "schoolWeek,weekOfYear", for example "8,40"; 8 plus the calendar weeks passed
        // since week 40 is returned (weeks start on Monday, as school weeks do; nothing stored
        // gives 1). A value
        // without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        java.util.Calendar calendar = GregorianCalendar.getInstance();
        calendar.setFirstDayOfWeek(GregorianCalendar.MONDAY);
        String s = sharedPreferences.getString(SCHOOL_WEEK, "1," + calendar.get(GregorianCalendar.WEEK_OF_YEAR));
        int[] sw = {Integer.parseInt(s.split(",")[0]), Integer.parseInt(s.split(",")[1])};
        int passedWeeks = calendar.get(GregorianCalendar.WEEK_OF_YEAR) - sw[1];
        // A stored week later than the current one means the year has rolled over: saved in week
        // 50 and read in week 2 of a 52-week year gives 2 - 50 = -48, plus 52 = 4 weeks passed.
        // The maximum is taken for the current year, not the year of saving.
        if (passedWeeks < 0) {
            passedWeeks += calendar.getActualMaximum(GregorianCalendar.WEEK_OF_YEAR);
        }
        return sw[0] + passedWeeks;
    }

    /**
     * 设置校历信息
     *
     * @param schoolWeek 校历周
     */
    public void setSchoolWeek(int schoolWeek) {
        // Stores the calendar week of the year at save time next to the school week. WEEK_OF_YEAR
        // follows the default locale's week rules, with weeks starting on Monday.
        java.util.Calendar calendar = GregorianCalendar.getInstance();
        calendar.setFirstDayOfWeek(GregorianCalendar.MONDAY);
        int currentWeek = calendar.get(GregorianCalendar.WEEK_OF_YEAR);
        mEditor.putString(SCHOOL_WEEK, schoolWeek + "," + currentWeek);
        mEditor.apply();
    }

    /**
     * 更新学习状态
     *
     * @param learned 学习状态
     */
    public void setLearned(boolean learned) {
        mEditor.putBoolean(LEARNED, learned);
        mEditor.apply();
    }

    /**
     * 获取学习状态
     *
     * @return 学习状态
     */
    public boolean isLearned() {
        return sharedPreferences.getBoolean(LEARNED, false);
    }

    /**
     * 获取静态消息推送
     */
    public SplashConfig getStaticMessage() {
        String staticMessageString = sharedPreferences.getString(STATIC_MESSAGE, "");
        SplashConfig staticMessage;
        // An empty string, whether nothing was stored or setStaticMessage(null) wrote it, gives a
        // default SplashConfig.
        if (staticMessageString.equals("")) {
            staticMessage = new SplashConfig();
        } else {
            try {
                JSONObject staticMessageJson = new JSONObject(staticMessageString);
                staticMessage = new SplashConfig(staticMessageJson);
            } catch (JSONException e) {
                // Malformed JSON also falls back to a default SplashConfig, so a bad stored value
                // does not reach the caller as an exception.
                e.printStackTrace();
                staticMessage = new SplashConfig();
            }
        }
        return staticMessage;
    }

    /**
     * 保存静态消息推送
     */
    public void setStaticMessage(SplashConfig staticMessage) {
        // null is stored as "", which getStaticMessage turns back into a default SplashConfig.
        String staticMessageString = (staticMessage == null) ? "" : staticMessage.getJson();
        mEditor.putString(STATIC_MESSAGE, staticMessageString);
        mEditor.apply();
    }

    /**
     * 获取闪屏
     */
    public String getLoadNewSplash() {
        // The default is a three-field comma-separated string; it is returned as text and parsed
        // by callers, not here.
        return sharedPreferences.getString(LOAD_NEW_SPLASH, "0,2013-09-01,2013-09-01");
    }

    /**
     * 存入闪屏
     */
    public void setLoadNewSplash(String LoadNewSplash) {
        mEditor.putString(LOAD_NEW_SPLASH, LoadNewSplash);
        mEditor.apply();
    }

    public void setBroadcast(String broadcast) {
        mEditor.putString(BROADCAST, broadcast);
        mEditor.apply();
    }

    public String getBroadcast() {
        String broadcast = sharedPreferences.getString(BROADCAST, "");
        return broadcast;
    }

    public void setBroadcastReadVer(String ver) {
        mEditor.putString(BROADCAST_HAS_READ_VER, ver);
        mEditor.apply();
    }

    public String getBroadcastReadVer() {
        // The default "-2" differs from the "-1" that BroadcastDeclareListener stores, so a
        // never-set value and a read declaration can be told apart.
        return sharedPreferences.getString(BROADCAST_HAS_READ_VER, "-2");
    }

    /**
     * 获取消息版本
     */
    public int getMessageVersion() {
        return sharedPreferences.getInt(MESSAGE_VERSION, 0);
    }

    /**
     * 设置消息版本
     */
    public void setMessageVersion(int mVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(MESSAGE_VERSION, mVersion);
        editor.apply();
    }

    /**
     * 获取消息版本（字符）
     */
    public String getMessageVersionText() {
        // Reads the same key as getMessageVersion but as a string; whichever setter ran last
        // decides the stored type, and only the getter of that type can read it.
        return sharedPreferences.getString(MESSAGE_VERSION, "-1");
    }

    /**
     * 设置消息版本
     */
    public void setMessageVersionText(String versionText) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MESSAGE_VERSION, versionText);
        editor.apply();
    }

    // 标识第一次与小理交流
    public static final String FIRST_MEET_ROBOT = "first_meet_robot";

    public void setFirstMeetRobot(boolean s) {
        mEditor.putBoolean(FIRST_MEET_ROBOT, s);
        mEditor.commit();

    }

    public boolean isFirstMeetRobot() {
        // Defaults to true, so a user never marked otherwise is treated as meeting the robot for
        // the first time.
        return sharedPreferences.getBoolean(FIRST_MEET_ROBOT, true);
    }

    // 标识小理开关状态
    public static final String ROBOT_STATE = "robot_state";

    public void setRobotState(boolean s) {
        mEditor.putBoolean(ROBOT_STATE, s);
        mEditor.commit();

    }

    public boolean isRobotState() {
        return sharedPreferences.getBoolean(ROBOT_STATE, true);
    }

    /**
     * 设置天气消息
     */
    public void setWeatherMessage(String weatherMessage) {
        mEditor.putString(WEATHER_MESSAGE, weatherMessage);
        mEditor.apply();
    }

    /**
     * 获取天气消息
     */
    public String getWeatherMessage() {
        return sharedPreferences.getString(WEATHER_MESSAGE, "");
    }

    /**
     * 设置是否为本科生
     */
    public void setBachelor(boolean isBachelor) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_BACHELOR, isBachelor);
        editor.commit();
    }

    /**
     * 是否为本科生
     */
    public boolean isBachelor() {
        return sharedPreferences.getBoolean(IS_BACHELOR, true);
    }

    /**
     * Left empty, so calling refresh leaves every stored value here unchanged, unlike
     * SettingsPrefs.refresh.
     */
    @Override
    public void refresh() {
    }
}
