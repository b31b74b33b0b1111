package com.torberia.grades;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class GpaTouchListener implements android.view.View.OnTouchListener {

    private final ScoreDetailFragment fragment;

    GpaTouchListener(ScoreDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * On finger-up (ACTION_UP) while the panel is shown, snaps it back to full opacity at offset 0,
     * then passes the event to the shared gesture detector.
     */
    public boolean onTouch(View view, MotionEvent event) {
        //when it has displayed
        if (event.getAction() == MotionEvent.ACTION_UP && ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue()) {
            fragment.otherGpaLayout.setAlpha(1.0F);
            FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, 0);
            fragment.otherGpaLayout.setLayoutParams(layoutparams);
        }
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
