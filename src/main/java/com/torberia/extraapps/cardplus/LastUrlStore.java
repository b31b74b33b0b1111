/*
 * Stores one URL under the LAST_URL key in the preferences that PreferenceStore provides.
 * saveLastUrl writes it with a blocking commit, and loadLastUrl returns it or the given default.
 * refresh stores an empty string, so after refresh loadLastUrl returns that empty value rather
 * than the default.
 */
package com.torberia.extraapps.cardplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

public class LastUrlStore extends PreferenceStore {
    private static final String lastUrlKey = "LAST_URL";

    public LastUrlStore(Context context) {
        super(context);
    }

    public void saveLastUrl(String lastUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastUrlKey, lastUrl);
        editor.commit();
    }

    public String loadLastUrl(String defaultUrl) {
        return sharedPreferences.getString(lastUrlKey, defaultUrl);
    }

    @Override
    public void refresh() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastUrlKey, "");
        editor.commit();
    }

}
