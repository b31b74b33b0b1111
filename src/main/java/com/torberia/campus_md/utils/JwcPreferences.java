/*
 * Reads academic-office data from the preference file named after the package plus "_preferences".
 * Course data is returned as stored, while the login name is decrypted with DesCipher, and any
 * failure there yields an empty string. getInstance shares one instance, though the public
 * constructor can still make others over the same file.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.torberia.extraapps.teacherclass.DesCipher;

/**
 * 读取1.x版本已经存有的教务处数据
 */
public class JwcPreferences {

    private static final String JWC_LOGIN_NAME = "jwcLoginName";
    private static final String JWC_COURSE_DATA = "jwcCourseData";
    private static JwcPreferences sInstance = null;

    private SharedPreferences mPrefs;
    private String mPrefsName = "";

    public JwcPreferences(Context context) {
        // This is the file name Android's default shared preferences use, so values written
        // through that default store are read here.
        mPrefsName = context.getPackageName() + "_preferences";
        mPrefs = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the first call's Context is
     * used.
     */
    public static synchronized JwcPreferences getInstance(Context context) {
        if (sInstance == null)
            sInstance = new JwcPreferences(context);
        return sInstance;
    }

    public void clearPrefs() {
        // Clears every key in that file, not only the two read here.
        mPrefs.edit().clear().commit();
    }

    /**
     * 获取课程数据
     */
    public String getCourseData() {
        return mPrefs.getString(JWC_COURSE_DATA, "");
    }

    /**
     * 获取解密后的教务处登录名
     */
    public String getLoginName() {
        String encrypted = mPrefs.getString(JWC_LOGIN_NAME, "");
        String loginName = "";
        try {
            loginName = DesCipher.decrypt(encrypted, "DES_KEY_PLACEHOLDER");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("com.oblaria", "1.x版本是" + loginName + "登录了教务处");
        return loginName;
    }

}
