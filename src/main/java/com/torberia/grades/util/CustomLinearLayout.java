/*
 * A LinearLayout that passes the vertical coordinate of each touch event it receives to an
 * optional listener. It then hands the event to the normal LinearLayout handling, whose result is
 * returned, so the listener only observes touches and never consumes them.
 */
package com.torberia.grades.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public VerticalTouchListener listener;
    private boolean enabled = true;
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;

    public interface VerticalTouchListener {

        public void onVerticalTouch(float y);
    }

    public VerticalTouchListener getListener() {
        return listener;
    }

    public void setListener(VerticalTouchListener listener) {
        this.listener = listener;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 判断拖动方向
    public boolean isMovingDown(float curY, float targetY) {
        // A positive difference counts as moving down. For example, curY 300 and targetY 120 give
        // 180 > 0, which is true. Equal values give false.
        return curY - targetY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        Log.i("xy", ev.getX() + "");
        // With no listener set, touches still reach the superclass unchanged.
        if (listener != null) {
            listener.onVerticalTouch(ev.getY());
        }
        return super.onTouchEvent(ev);
    }

}
