/*
 * Reads and writes the app's settings and cached data in one private SharedPreferences file named
 * after the package. Each getter returns a fixed default when its key is absent, and each setter
 * opens an editor, puts one value and commits it. getInstance hands out one shared instance, while
 * the public constructor can build more that open the same file.
 */
package com.torberia.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.location.BDLocation;

/**
 * SharedPreference操作類
 * 
 */
public class MyPreference {
	private static final String Jwc_STUDENT_NAME = "jwcStudentName";
	private static final String Jwc_LOGIN_NAME = "jwcLoginName";
	private static final String Jwc_PASSWORD = "jwcPassword";
	private static final String Jwc_IS_SAVE_PWD = "jwcIsSavePwd";
	private static final String LOCATION_MAIN = "corse location";
	private static final String IsLoadNewSplash = "LoadNewSplash";
	private static final String MessageVersion = "messageVersion";
	private static final String StaticMessage = "staticMessage";
	private static final String Jwc_Score_Data = "jwcScoreData";
	private static final String Jwc_Course_Data = "jwcCourseData";
	private static final String Notice_List = "notice";
	private static final String Activity_List = "activity";
	private static final String JWC_WEEK = "jwcWeek";
	
	/**
	 * Created on the first getInstance call; the Context passed then fixes the file, and later
	 * contexts are ignored.
	 */
	private static MyPreference preference = null;
	private String packageName = "";
	private SharedPreferences sharedPreference;

	// 文件名为应用包名加"_preferences"，以私有模式打开
	public MyPreference(Context context) {
		// Package name plus "_preferences" is the file the platform's default shared preferences
		// use, so values are shared with PreferenceManager.getDefaultSharedPreferences.
		packageName = context.getPackageName()+"_preferences";
		sharedPreference = context.getSharedPreferences(packageName, Activity.MODE_PRIVATE);
	}

	public static synchronized MyPreference getInstance(Context context) {
		if (preference == null) {
			preference = new MyPreference(context);
		}
		return preference;
	}
	
	
	/**
	 * 教务处学生姓名
	 */
	public String getJwcStudentName() {
		String stuName = sharedPreference.getString(Jwc_STUDENT_NAME, "");
		return stuName;
	}

	public void setJwcStudentName(String stuName) {
		Editor editor = sharedPreference.edit();
		editor.putString(Jwc_STUDENT_NAME, stuName);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
	
	/**
	 * 教务处登录学号
	 */
	public String getJwcLoginName() {
		// With no saved login name, this fixed default string comes back rather than an empty one.
		String loginName = sharedPreference.getString(Jwc_LOGIN_NAME, "0b83df6547f0fea7");
		return loginName;
	}

	public void setJwcLoginName(String loginName) {
		Editor editor = sharedPreference.edit();
		editor.putString(Jwc_LOGIN_NAME, loginName);
		editor.commit();
	}
	
	
	/**
	 *教务处登录密码
	 */
	public String getJwcPassword() {
		String password = sharedPreference.getString(Jwc_PASSWORD, "0b83df6547f0fea7");
		return password;
	}

	public void setJwcPassword(String password) {
		Editor editor = sharedPreference.edit();
		editor.putString(Jwc_PASSWORD, password);
		editor.commit();
	}
	
	/**
	 *  是否保存教务处密码
	 */
	public boolean getJwcIsSavePwd() {
		// Defaults to true, so password saving is on until set otherwise.
		Boolean isSavePwd = sharedPreference.getBoolean(Jwc_IS_SAVE_PWD, true);

		return isSavePwd;
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed for putBoolean.
	 */
	public void setJwcIsSavePwd(Boolean isSave) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putBoolean(Jwc_IS_SAVE_PWD, isSave);
		edit.commit();
	}
	
	/**
	 * 静态消息的数组
	 */
	public String getStaticMessage() {
		// The default is a comma-separated string; Utils.getSchoolWeek parses this value as a JSON
		// object, so with the default it falls back to week 1.
		String isLoadNS = sharedPreference.getString(StaticMessage, "0,2013-09-01,2013-09-01");

		return isLoadNS;
	}

	public void setStaticMessage(String isSave) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putString(StaticMessage, isSave);
		edit.commit();
	}

	/**
	 * 设置是否需要设置新的启动载图
	 */
	public String getIsLoadNewSplash() {
		String isLoadNS = sharedPreference.getString(IsLoadNewSplash, "0,2013-09-01,2013-09-01");

		return isLoadNS;
	}

	public void setIsLoadNewSplash(String isSave) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putString(IsLoadNewSplash, isSave);
		edit.commit();
	}

	
	/**
	 * 获取启动载图消息版本
	 */
	public int getSplashMessageVersion() {
		// Zero when no version has been stored.
		int version = sharedPreference.getInt(MessageVersion,0);
		return version;
	}
	
	public void setSplashMessageVersion(int isSave) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putInt(MessageVersion, isSave);
		edit.commit();
	}
	
	
	/**
	 * 教务处成绩数据
	 */
	public String getJwcScoreData() {
		String score = sharedPreference.getString(Jwc_Score_Data, "");
		return score;
	}

	public void setJwcScoreData(String score) {
		Editor editor = sharedPreference.edit();
		editor.putString(Jwc_Score_Data, score);
		editor.commit();
	}
	
	/**
	 * 教务处课表数据
	 */
	public String getJwcCourseData() {
		String data = sharedPreference.getString(Jwc_Course_Data, "");
		return data;
	}

	public void setJwcCourseData(String data) {
		Editor editor = sharedPreference.edit();
		editor.putString(Jwc_Course_Data, data);
		editor.commit();
	}
	/**
	 *  通知列表数据
	 */
	public String getNoticeList() {
		String noticeList = sharedPreference.getString(Notice_List, "");
		return noticeList;
	}

	public void setNoticeList(String noticeList) {
		Editor editor = sharedPreference.edit();
		editor.putString(Notice_List, noticeList);
		editor.commit();
	}
	
	/**
	 *  活动列表数据
	 */
	public String getActivityList() {
		String activityList = sharedPreference.getString(Activity_List, "");
		return activityList;
	}

	/**
	 * type is used as the key itself, so "notice" or "activity" reach the same values as
	 * getNoticeList and getActivityList.
	 */
	public void setInfoList(String list,String type) {
		Editor editor = sharedPreference.edit();
		editor.putString(type, list);
		editor.commit();
	}
	
	public String getInfoList(String type) {
		// Empty string when nothing is stored under type.
		return sharedPreference.getString(type, "");
	}
	public void setActivity_List(String activityList) {
		Editor editor = sharedPreference.edit();
		editor.putString(Activity_List, activityList);
		editor.commit();
	}
	
	
	
	/**
	 * Pages share one key space with the string entries; getInt on a key that holds a string
	 * throws ClassCastException, so type must not name a string entry.
	 */
	public void setPage(int page,String type){
		Editor editor = sharedPreference.edit();
		editor.putInt(type, page);
		editor.commit();
	}
	public int getPage(String type){
		// The page defaults to 1 for a type never saved.
		int page = sharedPreference.getInt(type,1);
		return page;
	}
	
	
	
	
	/**
	 *  保存当前地理位置
	 * @param location
	 */
	public void setLocation(BDLocation location) {
		Editor editor = sharedPreference.edit();
		// Stored as latitude and longitude joined by one space.
		editor.putString(LOCATION_MAIN, location.getLatitude() + " "+ location.getLongitude());
		editor.commit();
	}
	
	public String getLocation() {
		// This default, used before any location is saved, separates its two numbers with a comma.
		return sharedPreference.getString(LOCATION_MAIN, "0.00,0.00");
	}
	
	
	
	

}
