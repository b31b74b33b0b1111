package com.torberia.grades.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * CustomListView 的手势监听：纵向滑动时把手指位置交给 VerticalTouchListener。
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final CustomListView listView;

    GestureListener(CustomListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listView.listener != null && Math.abs(distanceY) > Math.abs(distanceX)) {
            listView.listener.onVerticalTouch(e2.getY());
        }
        return false;
    }
}
