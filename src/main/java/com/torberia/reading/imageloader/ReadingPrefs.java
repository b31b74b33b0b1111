/*
 * Keeps four content lists as JSON strings in the preferences inherited from PreferenceStore, one
 * key per list. Each list has a setter, a getter that returns an empty string when nothing is
 * stored, and a clear method. Clearing writes an empty string instead of removing the key, so a
 * cleared list and one never set read the same. Every write uses commit(), which saves at once on
 * the calling thread, and its result is ignored. clearAll resets all four lists through their own
 * clear methods.
 */
package com.torberia.reading.imageloader;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

public class ReadingPrefs extends PreferenceStore {
	
	private static final String noticeListKey = "notice_List";
	private static final String recomListKey = "recom_List";
	private static final String readListKey = "read_List";
	private static final String carouselListKey = "carousel_List";
	
	public ReadingPrefs(Context context) {
		super(context);
	}
	
	@Override
	public void clearAll() {
		clearNoticeList();
		clearReadList();
		clearRecommendList();
		clearCarouselList();
	}
	
	public void setNoticeList(String jsonStr){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(noticeListKey, jsonStr);
		editor.commit();
	}
	
	public String getNoticeList(){
		return preferences.getString(noticeListKey, "");
	}
	
	/**
	 * Writes an empty string instead of calling remove, matching the getter's default.
	 */
	public void clearNoticeList(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(noticeListKey, "");
		editor.commit();
	}
	
	public void setReadList(String jsonStr){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(readListKey, jsonStr);
		editor.commit();
	}
	
	public String getReadList(){
		return preferences.getString(readListKey, "");
	}
	
	public void clearReadList(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(readListKey, "");
		editor.commit();
	}

	public void setRecommendList(String jsonStr){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(recomListKey, jsonStr);
		editor.commit();
	}

	public String getRecommendList(){
		return preferences.getString(recomListKey, "");
	}
	
	public void clearRecommendList(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(recomListKey, "");
		editor.commit();
	}
	
	public void setCarouselList(String jsonStr){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(carouselListKey, jsonStr);
		editor.commit();
	}

	public String getCarouselList(){
		return preferences.getString(carouselListKey, "");
	}
	
	public void clearCarouselList(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(carouselListKey, "");
		editor.commit();
	}
}
