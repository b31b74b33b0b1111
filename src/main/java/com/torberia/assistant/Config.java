/*
 * Holds shared server addresses, message codes, timeouts and three static helpers used across the
 * app. loginJwcPost builds a form-encoded login request for a caller to execute, and
 * getVersionCode reads the installed package's version code. getWeek derives the current teaching
 * week from the week of the year plus an offset stored in preferences as JSON.
 */
package com.torberia.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	public static final String JWC_URL = "http://server.campusnews.example:9250/";
	public static final String JWCBAE_ZXS = "http://app.campusnews.example:8080/duapp/";
	public static final String JWCBAE_URL = "http://jwc.campusapp.example/";
	public static final String Info_URL = "http://server.campusnews.example/?";
	public static final String LIB_URL = "http://server.campusnews.example:9250/";
	public static final String Server_URL = "http://server.campusnews.example:9250/";
	public static final String WEB_SERVER_URL = "http://10.0.2.2:3582/GOODS/android/list.aspx";	
	public static final String WEB_IMAGE_URL = "http://10.0.2.2:3582/GOODS";
	
	/**
	 * Each of these ends in a query parameter name, so callers append the value, e.g. SEARCH_URL +
	 * query.
	 */
	public static final String SEARCH_URL = LIB_URL + "lib/search?q=";
	public static final String COVER_URL = LIB_URL
			+ "lib/cover?isbn=";
	public static final String INFO_URL = LIB_URL
			+ "lib/bookinfo?id=";
	public static final String HOLDING_URL = LIB_URL
			+ "lib/holding?id=";

	public static final String LIKE_URL = LIB_URL
			+ "lib/like?username=";
	public static final String DISLIKE_URL = LIB_URL
			+ "lib/dislike?username=";

	public static final String LOG_URL = LIB_URL
			+ "lib/mybook?username=";

	public static final String LIB_SHELF = LIB_URL
			+ "lib/shelf?username=";
	public static final String RENEW_URL = LIB_URL
			+ "lib/renew?username=";
	
	/**
	 * Not final, so these can be reassigned at run time.
	 */
	public static  String jwc_login_url= "http://sso.jwc.university.example/Certification/login.do";
	public static  String jwc_course_url= "http://203.0.113.180/Course/";
	public static  String jwc_grkb_url= "http://203.0.113.180/Course/grkbList.do";
	

	/********** the flea market 定义的常量 *******************/ 
	public static final int SWDETAIL = 0x01;
	public static final int REPLYLIST = 0x02;
	public static final int DOWNIMAGE = 3;
	public static final int LOSTLIST = 4;
	public static final int PICKUPLIST = 5;
	public static final int ADDREPLY = 7;
	public static final int ADDSW = 6;
	public static final int ADDSWPREPARE =60;   //60 发布二手物品准备
	
	/**
	 * These values overlap with the codes above (CONNECT_SUCCESS and SWDETAIL are both 1;
	 * wangluoisconnected and DOWNIMAGE are both 3), so a handler switching on them must not mix
	 * the two groups.
	 */
	public static final int SERVER_ERROR = -1;
	public static final int CONNECT_EXCEPTION = 0;
	public static final int CONNECT_SUCCESS = 1;
	public static final int NoResponseException = -2;
	public static final int wangluoisconnected = 3;
	/*****************************************************/
	
	
	public static final int NETWORK_OPEN_TIMEOUT = 10 * 1000;
	/**
	 * Both timeouts are 10 seconds, given in milliseconds.
	 */
	public static final int NETWORK_READ_TIMEOUT = 10 * 1000;
	public static final int NOTIFICATION_NEW_MESSAGE_ID = 0x00005348;

	
	/**
	 * Sends the user and password plus fixed type, systemId and xmlmsg fields as a UTF-8 form body
	 * with a desktop browser User-Agent. If UTF-8 is unsupported, the request comes back with
	 * neither the header nor the body set.
	 */
	public static HttpPost loginJwcPost(String jwcLoginUrl, String user, String password) {
		HttpPost httppost = new HttpPost(jwcLoginUrl);
		// Add your data
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		formparams.add(new BasicNameValuePair("userName", user));
		formparams.add(new BasicNameValuePair("password", password));
		formparams.add(new BasicNameValuePair("type", "xs"));
		formparams.add(new BasicNameValuePair("systemId", ""));
		formparams.add(new BasicNameValuePair("xmlmsg", ""));
		try {
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(
					formparams, "UTF-8");
			httppost.setHeader(
					"User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
			httppost.setEntity(uefEntity);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httppost;
	}
	/**
	 * Falls back to 1 when the package cannot be found.
	 */
	public static int getVersionCode(Context context) {
	    int versionCode = 1;
	    try {
	        // ---get the package info---
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionCode = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionCode;
	}
	/**
	 * Adds the stored jwc_kebiao_week offset to the calendar week of the year, and subtracts one
	 * more on Sunday (DAY_OF_WEEK 1). E.g. week of year 10 with offset -8 gives 2 from Monday to
	 * Saturday and 1 on Sunday. Returns 0 when the stored text is not JSON or lacks the key.
	 */
	public static int getWeek(Context mContext){
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int dsweek = 0;
		String newStaticString = MyPreference.getInstance(mContext).getStaticMessage();
		try {
			JSONObject mbaeSelfUseJson1 = new JSONObject(newStaticString);
			int jwc_kebiao_week = mbaeSelfUseJson1.getInt("jwc_kebiao_week");
			if(c.get(Calendar.DAY_OF_WEEK)==1){
				dsweek = c.get(Calendar.WEEK_OF_YEAR)+jwc_kebiao_week-1;
			} else {
				dsweek = c.get(Calendar.WEEK_OF_YEAR)+jwc_kebiao_week;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dsweek;
	}

}
