/*
 * Stores the score JSON text and a lock key as strings in the SharedPreferences inherited from
 * PreferenceStore. For both values an empty string means absent, and refresh resets both to that
 * state.
 */
package com.torberia.grades.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

public class ScoreCache extends PreferenceStore {

    private static final String SCORE_DATA_KEY = "jwcScoreData";
    private final String LOCK_KEY="score_lock_key";

    public ScoreCache(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        setScoreData("");
        setLockKey("");
    }

    public String getLockKey() {
        // Returns an empty string when no lock key has been stored.
        return sharedPreferences.getString(LOCK_KEY, "");
    }

    public void setLockKey(String lockKey) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOCK_KEY, lockKey);
        // apply writes in the background, whereas setScoreData uses commit, which writes before
        // returning.
        editor.apply();
    }

    public void clearLockKey() {
        setLockKey("");
    }

    public String getScoreData() {
        return sharedPreferences.getString(SCORE_DATA_KEY, "");
    }

    public void setScoreData(String scoreData) {
    	SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SCORE_DATA_KEY, scoreData);
        editor.commit();  
    }

}
