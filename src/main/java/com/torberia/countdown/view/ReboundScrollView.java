/*
 * Lets the first child be dragged past the top or bottom edge at half the finger distance, then
 * slides it back on release. onFinishInflate picks the content child, onLayout stores its laid-out
 * rectangle as the rest position, and dispatchTouchEvent moves the child by laying it out again at
 * an offset from that rectangle. Every event is still passed on to ScrollView. When no child was
 * found at inflation, the view behaves as a plain ScrollView.
 */
package com.torberia.countdown.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
    private static final String TAG = "ElasticScrollView";

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final float DRAG_RATIO = 0.5f; // 阻尼系数
    private static final int ANIM_DURATION = 300; // 动画时间

    private View contentView; // 子View contentView
    /**
     * Reference Y for the drag offset; reset while away from an edge so the offset counts from
     * where the edge was reached.
     */
    private float downY;
    private Rect originalRect = new Rect(); // 用于记录拉应的原始位置
    private boolean wasAtTop = false; // 手指按下时记录是否处于ScollView顶部
    private boolean wasAtBottom = false; // 手指按下时记录是否处于ScollView底部
    private boolean isDragging = false; // 是否正在被拖动

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // Recorded after every layout so the rest position follows size changes.
            originalRect.set(contentView.getLeft(), contentView.getTop(),
                    contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Edge state is captured at touch down and decides whether later moves may
                // stretch.
                wasAtTop = isAtTop();
                wasAtBottom = isAtBottom();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // The child is put back at once, and the animation starts from its old
                    // displacement, e.g. 60 px, down to 0, so the jump shows as a 300 ms slide.
                    TranslateAnimation anim = new TranslateAnimation(0, 0,
                            contentView.getTop() - originalRect.top, 0);
                    anim.setDuration(ANIM_DURATION);
                    contentView.startAnimation(anim);
                    // 回到原位
                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);
                    wasAtTop = wasAtBottom = false;
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began mid-scroll keeps resetting downY and the edge flags on each
                // move until an edge is reached, then stretches from there.
                if (wasAtTop || wasAtBottom) {
                    float nowY = ev.getY();
                    int deltaY = (int) (nowY - downY);
                    boolean shouldMove = (wasAtTop && deltaY > 0) // 拉滑到顶部
                            || (wasAtBottom && deltaY < 0) // 拉滑到底部
                            || (wasAtBottom && wasAtTop); // 这个判断会针对子view比ElasticScrollView还矮的情况
                    if (shouldMove) {
                        // Offset is half the finger distance, truncated: a 101 px drag moves the
                        // child 50 px.
                        int offset = (int) (deltaY * DRAG_RATIO); // 乘以阻尼系数，向下滑动模拟橡皮筋效果
                        contentView.layout(originalRect.left, originalRect.top + offset,
                                originalRect.right, originalRect.bottom + offset);
                        isDragging = true;
                    }
                } else {
                    downY = ev.getY();
                    wasAtTop = isAtTop();
                    wasAtBottom = isAtBottom();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 是否处于滚动区域顶部 */
    private boolean isAtTop() {
        // Content shorter than the view counts as at the top, and also at the bottom by the check
        // below, so it can be pulled either way.
        return getScrollY() == 0 || contentView.getHeight() < getHeight();
    }

    /** 是否处于滚动区域底部 */
    private boolean isAtBottom() {
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
