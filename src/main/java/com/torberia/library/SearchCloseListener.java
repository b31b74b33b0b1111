/*
 * Search view close handler that returns true, which tells SearchView the close is handled and
 * skips its default clearing.
 */
package com.torberia.library;

import android.support.v7.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final LibrarySearchActivity activity;

    SearchCloseListener(LibrarySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        return true;
    }
}
