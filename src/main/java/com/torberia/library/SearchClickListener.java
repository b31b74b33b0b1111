/*
 * Click handler that passes every click, whatever view it came from, to the activity's loadMore
 * method.
 */
package com.torberia.library;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final LibrarySearchActivity activity;

    SearchClickListener(LibrarySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMore();
    }
}
