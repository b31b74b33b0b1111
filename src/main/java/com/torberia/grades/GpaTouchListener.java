package com.torberia.grades;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class GpaTouchListener implements android.view.View.OnTouchListener {

    private final ScoreDetailFragment fragment;

    GpaTouchListener(ScoreDetailFragment scoredetailfragment) {
        super();
        fragment = scoredetailfragment;
    }

    /**
     * On finger-up (action 1) while the panel is shown, snaps it back to full opacity at offset 0,
     * then passes the event to the shared gesture detector.
     */
    public boolean onTouch(View view, MotionEvent motionevent) {
        //when it has displayed
        if (motionevent.getAction() == 1 && ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue()) {
            fragment.otherGpaLayout.setAlpha(1.0F);
            FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, 0);
            fragment.otherGpaLayout.setLayoutParams(layoutparams);
        }
        return fragment.gestureDetector.onTouchEvent(motionevent);
    }
}
