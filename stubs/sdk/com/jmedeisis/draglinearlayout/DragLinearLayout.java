/*
 * Stand-in for com.jmedeisis:draglinearlayout (DragLinearLayout 1.1.0), which no Maven repository
 * here serves. A working vertical LinearLayout whose children, once marked with setViewDraggable,
 * can be dragged up and down by their handle to change their order. A dragged child trades places
 * only with other draggable children. Only the members this app calls are here.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    /** draggable child -> its drag handle (the child itself or one of its descendants) */
    private final Map<View, View> draggableChildren = new HashMap<>();

    private final int touchSlop;

    /** child under the finger since ACTION_DOWN, not yet dragged */
    private View candidate;
    /** child being dragged */
    private View dragged;
    private float downY;
    /** top the dragged child had in this layout when the drag started */
    private int startTop;
    /** top the dragged child should show at for the current finger position */
    private int wantedTop;
    /** a swap was made and the children have not been laid out again yet */
    private boolean swapPending;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes child, which must already be a child of this layout, draggable by touching dragHandle.
     */
    public void setViewDraggable(View child, View dragHandle) {
        if (child == null || dragHandle == null || child.getParent() != this) {
            throw new IllegalArgumentException("child must be a child of this DragLinearLayout");
        }
        draggableChildren.put(child, dragHandle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = findDraggableAt((int) event.getX(), (int) event.getY());
                downY = event.getY();
                if (candidate != null && getParent() != null) {
                    // a touch on a handle belongs to the drag, not to a scrolling parent
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null && candidate != null
                        && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag(candidate);
                    return true;
                }
                return dragged != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = null;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (candidate == null) {
                    candidate = findDraggableAt((int) event.getX(), (int) event.getY());
                    downY = event.getY();
                }
                return candidate != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    if (candidate == null || Math.abs(event.getY() - downY) <= touchSlop) {
                        return candidate != null;
                    }
                    startDrag(candidate);
                }
                wantedTop = startTop + (int) (event.getY() - downY);
                swapIfPassed();
                dragged.setTranslationY(wantedTop - dragged.getTop());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.animate().translationY(0).setDuration(150).start();
                    dragged = null;
                }
                candidate = null;
                return true;
            default:
                return dragged != null;
        }
    }

    private void startDrag(View child) {
        dragged = child;
        startTop = child.getTop();
        wantedTop = startTop;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Moves the dragged child one place up or down once its middle passes a neighbour's middle. */
    private void swapIfPassed() {
        if (swapPending) {
            return;
        }
        int index = indexOfChild(dragged);
        int middle = wantedTop + dragged.getHeight() / 2;
        if (index > 0) {
            View above = getChildAt(index - 1);
            if (draggableChildren.containsKey(above) && middle < above.getTop() + above.getHeight() / 2) {
                moveChild(index - 1, index);
                return;
            }
        }
        if (index < getChildCount() - 1) {
            View below = getChildAt(index + 1);
            if (draggableChildren.containsKey(below) && middle > below.getTop() + below.getHeight() / 2) {
                moveChild(index + 1, index);
            }
        }
    }

    /** Takes the neighbour at from and puts it at to, keeping the dragged child attached. */
    private void moveChild(int from, int to) {
        View neighbour = getChildAt(from);
        ViewGroup.LayoutParams params = neighbour.getLayoutParams();
        super.removeViewAt(from);
        addView(neighbour, to, params);
        swapPending = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        swapPending = false;
        if (dragged != null) {
            dragged.setTranslationY(wantedTop - dragged.getTop());
        }
    }

    private View findDraggableAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            View handle = draggableChildren.get(child);
            if (handle == null || child.getVisibility() != VISIBLE) {
                continue;
            }
            handle.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
