/*
 * Persists a Weibo OAuth token and a saved login in SharedPreferences. The token and its expiry
 * live in the ACCESS_TOKEN file, while the login flag and the username and password read here live
 * in the LIB file. ShareComponent reads the token before sharing and stores a new one after
 * authorization; clear wipes only the token file and clearUser only the LIB file, so neither
 * touches the other.
 */
package com.torberia.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.torberia.extraapps.teacherclass.DesCipher;

/**
 *用于保存认证信息及accesstoken
 * 
 */
public class AccessTokenKeeper {
	
	/**
	 * Name of the preferences file used by readUser, isSaved, setIsSaved and clearUser.
	 */
	public final static String LIB = "lib";
	
	private static final String PREFERENCES_NAME = "ACCESS_TOKEN";

	/**
	 * 保存Token对象到SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token对象
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// keepAccessToken, readAccessToken and clear share one file through PREFERENCES_NAME, so
		// the keys "token" and "expiresTime" must match between writer and reader.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 清空SharedPreferences中Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 从SharedPreferences读取Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回Token对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// Always returns a new object, never null; with nothing saved the token is empty and the
		// expiry is 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
	
	/**
	 * 读取存储的用户名及密码
	 * 
	 * @param context
	 * @return
	 */
	public static String[] readUser(Context context){
		// Returns the stored strings unchanged, each "0" when its key is missing; values written
		// by keepUser come back still DES-encrypted.
		SharedPreferences sharedPreferences = context.getSharedPreferences(LIB, Context.MODE_APPEND);
		String[] userInfo = {"", ""};
		userInfo[0] = sharedPreferences.getString("username", "0");
		userInfo[1] = sharedPreferences.getString("password", "0");
		return userInfo;
	}
	
	/**
	 * 用户登录成功，保存用户名和密码
	 * 
	 * @param context
	 * @param aTag
	 * @param aUsrID
	 * @param aPasswd
	 */
	public static void keepUser(Context context, String aTag, String aUsrID, String aPasswd){
		
		// Writes to the file named by aTag, so readUser and isSaved see these values only when
		// aTag is LIB.
		SharedPreferences sharedPreferences = context.getSharedPreferences(aTag,Context.MODE_APPEND); 
		Editor editor = sharedPreferences.edit();
		try {
			// The user ID gets a "0000" prefix before encryption.
			editor.putString("username", DesCipher.encrypt("0000"+aUsrID, "YOUR_DES_KEY"));
			editor.putString("password", DesCipher.encrypt(aPasswd, "YOUR_DES_KEY"));
		} catch (Exception e)  {
			e.printStackTrace();
		}
		// Runs even after an encryption exception, so any value already put is still saved; if
		// only the password fails, the new username is stored beside the old password.
		editor.commit();
	}
	
	/**
	 * 判断是否保存了用户信息
	 * 
	 * @param context
	 * @return true 如果保存了， false 没有
	 */
	public static boolean isSaved(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(LIB, Context.MODE_APPEND);
		return sharedPreferences.getBoolean("loginState", false);
	}
	
	/**
	 * 设置登录状态
	 * 
	 * @param context
	 * @param aState 状态
	 */
	public static void setIsSaved(Context context, boolean aState){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(LIB,Context.MODE_APPEND); 
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("loginState", aState);
		editor.commit();
	}
	
	/**
	 * 清空SharedPreferences中保存的用户信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clearUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LIB, Context.MODE_APPEND);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
