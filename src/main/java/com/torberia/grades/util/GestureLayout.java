package com.torberia.grades.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 成绩页的上拉布局：纵向 LinearLayout，最后一个子 View 是页脚（学期汇总）。
 * 内容滑到底后继续上拉，页脚显示；页脚显示时下拉，页脚收起。
 * 没有设置 ContentChangeListener 时不拦截任何触摸。
 */
public class GestureLayout extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULLED = 1;

    public interface PullListener {
        void onPullStateChanged(int state);
    }

    public interface ContentChangeListener {
        /** 内容是否已经滑到底 */
        boolean isAtBottom(MotionEvent event);

        /** 下拉时是否可以收起页脚 */
        boolean canScrollDown(MotionEvent event);
    }

    private PullListener pullListener;
    private ContentChangeListener contentListener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public GestureLayout(Context context) {
        this(context, null);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullListener(PullListener listener) {
        this.pullListener = listener;
    }

    public void setOnContentChangeListener(ContentChangeListener listener) {
        this.contentListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentListener == null || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View footer = getChildAt(getChildCount() - 1);
                if (dy < -touchSlop && footer.getVisibility() != VISIBLE && contentListener.isAtBottom(ev)) {
                    footer.setVisibility(VISIBLE);
                    dragging = true;
                    notifyState(STATE_PULLED);
                } else if (dy > touchSlop && footer.getVisibility() == VISIBLE && contentListener.canScrollDown(ev)) {
                    footer.setVisibility(GONE);
                    dragging = true;
                    notifyState(STATE_NORMAL);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截后余下的这次手势都由本布局消费
        if (dragging) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyState(int state) {
        if (pullListener != null) {
            pullListener.onPullStateChanged(state);
        }
    }
}
