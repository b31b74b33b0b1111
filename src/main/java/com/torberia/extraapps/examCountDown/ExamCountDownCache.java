/*
 * Keeps one string of exam countdown data in PreferenceStore's shared preferences under a fixed
 * key, for the JavaScript bridge to save and read back.
 */
package com.torberia.extraapps.examCountDown;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

public class ExamCountDownCache extends PreferenceStore {

    private final String cacheKey = "Exam_count_down";

    public ExamCountDownCache(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        // Writes "" instead of removing the key, so loadCache returns "" both after clear and when
        // nothing was saved.
        saveCache("");
    }

    public void saveCache(String s){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cacheKey,s);
        editor.commit();
    }

    public String loadCache(){
        return preferences.getString(cacheKey,"");
    }
}
