/*
 * When the course list is touched while the summary panel is not shown, hides the panel and resets
 * the list to full opacity with zero margins, undoing any partial reveal left by
 * DetailGestureListener.onScroll. It then feeds every event to the fragment's shared gesture
 * detector.
 */
package com.torberia.grades;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener  implements android.view.View.OnTouchListener {
    private final ScoreDetailFragment fragment;

    ListTouchListener(ScoreDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (!((Boolean) fragment.otherGpaLayout.getTag()).booleanValue()) {
            fragment.otherGpaLayout.setVisibility(View.GONE);
            android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams) fragment.listLayout.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, 0);
            fragment.listLayout.setAlpha(1.0F);
            fragment.listLayout.setLayoutParams(layoutparams);
        }
        fragment.gestureDetector.onTouchEvent(event);
        // Returning false leaves the touch to the ListView too, so the list still scrolls
        // normally.
        return false;
    }

}
