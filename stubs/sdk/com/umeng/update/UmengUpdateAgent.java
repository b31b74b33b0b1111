// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update server, so a check
// finds no update (status 1) and no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
