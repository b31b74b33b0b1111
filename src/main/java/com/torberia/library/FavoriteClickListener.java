/*
 * Dialog button handler that starts the detail activity's FavoriteThread for its current book and
 * favoriteId, then shows a short toast while the request runs.
 */
package com.torberia.library;

import android.content.DialogInterface;

import com.torberia.bus.commen.DialogUtils;

class FavoriteClickListener implements DialogInterface.OnClickListener {

    final LibraryDetailActivity activity;

    FavoriteClickListener(LibraryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new FavoriteThread(activity.book, activity.favoriteId).start();
        DialogUtils.showShortToast(activity.getApplicationContext(), "联网中...");
    }
}
