/*
 * Turns vertical drags that continue past the top or bottom of the list into a vertical stretch of
 * the whole view, and springs it back on release. onTouchEvent keeps the last finger Y, the drag
 * direction and the accumulated scale in fields across events. While the scale is above 1 and the
 * finger moves, events are consumed so the list does not scroll. The stretch is pinned at the top
 * edge when dragging down and at the bottom edge when dragging up.
 */
package com.torberia.countdown.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;

public class MIUIListView extends ListView {
    /**
     * Divides pixel movement into scale change: an 800 px drag adds 0.05, which reaches the
     * stretch limit checked below.
     */
    private static final int OFFSET_FACTOR = 16000;
    private boolean toDragDown;
    private float scale = 1.0f;
    private float last_y = 0;
    private boolean last_click_is_down = false;

    public MIUIListView(Context context) {
        super(context);
    }

    public MIUIListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean toUp = false;
        boolean touchDown = false;
        // The list counts as at its top when the first row starts at or below the top edge; an
        // empty list with no child also counts.
        if (getFirstVisiblePosition() == 0) {
            final View childAt = getChildAt(0);
            if ((childAt == null ? 0 : childAt.getTop()) >= 0) {
                toUp = true;
            }
        }
        // At the bottom when the last adapter item is shown and its bottom does not pass
        // getBottom().
        if (getLastVisiblePosition() + 1 == getCount()) {
            final View childAt = getChildAt(getChildCount() - 1);
            if ((childAt == null ? getBottom() : childAt.getBottom()) <= getBottom()) {
                touchDown = true;
            }
        }
        if (toUp || touchDown) {
            final float Y = ev.getY();
            // A last_y of 0 marks the start of a gesture; the first event records the
            // position and is passed on to the list.
            if(last_y==0){
                last_click_is_down=true;
                last_y=Y;
                return super.onTouchEvent(ev);
            }
            // Only at the top means stretching downward, only at the bottom means upward; when
            // both hold, the list fits entirely, and the direction is picked once per gesture from
            // the first move relative to the recorded start.
            if (toUp && !touchDown) {
                toDragDown = true;
            } else if (!toUp && touchDown) {
                toDragDown = false;
            }
            //有时候 touchdown 没有来, 只有 move, 不管了,暴力解决;
            else {
                if(last_click_is_down){
                    last_click_is_down=false;
                    toDragDown = Y > last_y;
                }
            }
            // detY is positive when the finger moves in the stretch direction; e.g. dragging down
            // from 100 to 140 gives 40 and adds 40/16000 = 0.0025 to scale.
            final float detY = toDragDown ? Y - last_y : last_y - Y;
            last_y = Y;
            Log.e("onTouchEvent", "|" + detY + "|" + getFirstVisiblePosition() + "|" + ev.toString()+"|"+ev.getAction());

            // A scale below 1 means the finger went back past rest, so the stretch is dropped,
            // tracking restarts and the list scrolls normally.
            if (scale < 1f) {
                scale = 1f;
                last_y = 0;
                return super.onTouchEvent(ev);
            } else if (scale > 1.05f && detY > 0) {
                // 已拉伸到上限,直接消费事件
            } else {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move animates from the previous scale to the new one; the pivot is the
                    // top (0) when dragging down and the bottom (1.0) when dragging up.
                    final Animation newAnimation = newAnimation(scale, scale + detY / OFFSET_FACTOR, toDragDown ? 0f : 1.0f, 1000);
                    scale += detY / OFFSET_FACTOR;
                    startAnimation(newAnimation);
                } else {
                    // Only ACTION_UP springs back over 200 ms and clears last_y; other non-move
                    // actions pass to the list without resetting.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        final Animation newAnimation = newAnimation(scale, 1.0f, toDragDown ? 0f : 1.0f, 200);
                        scale = 1f;
                        last_y = 0;
                        startAnimation(newAnimation);
                    }
                    return super.onTouchEvent(ev);
                }
            }
        } else {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * Scales only the Y axis from a to b about pivot fraction p; fillAfter keeps the end scale so
     * the next animation continues from it.
     */
    private static Animation newAnimation(float a, float b, float p, int durationMillis) {
        final Animation a1 = new ScaleAnimation(1, 1, a, b, Animation.RELATIVE_TO_SELF, 0f, (Animation.RELATIVE_TO_SELF), p);
        a1.setDuration(durationMillis);
        a1.setFillAfter(true);
        a1.setFillBefore(true);
        return a1;
    }
}
