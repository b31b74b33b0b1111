/*
 * A ListView that handles each touch event in three steps. It first passes the y coordinate to an
 * optional VerticalTouchListener, then feeds the event to a GestureDetector supplied from outside,
 * and finally lets ListView handle it.
 */
package com.torberia.grades.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    public VerticalTouchListener listener;
    /**
     * Only this detector, set through setDetector, receives events in onTouchEvent. The
     * gestureDetector built in the constructor is not fed events here.
     */
    GestureDetector detector;
    GestureDetector gestureDetector;
    Context context;

     public interface VerticalTouchListener {
        public void onVerticalTouch(float y);
    }

    public GestureDetector getDetector() {
        return detector;
    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this.context, new GestureListener(this));
        this.context = context;
    }

    public void setListener(VerticalTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onVerticalTouch(ev.getY());
        }
        if (detector != null) {
            detector.onTouchEvent(ev);
        }
        // The return value comes from ListView alone, so the listener and the detector only
        // observe events and cannot consume them.
        return super.onTouchEvent(ev);
    }
}
