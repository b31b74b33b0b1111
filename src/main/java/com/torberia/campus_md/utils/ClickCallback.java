/*
 * Lets a caller react to a click on a view and to a dismissal.
 */
package com.torberia.campus_md.utils;

import android.view.View;

public interface ClickCallback {
    void onViewClick(View view);
    void onDismiss();
}
