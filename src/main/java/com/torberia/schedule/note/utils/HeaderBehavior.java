/*
 * Drives the vertical translation of a RecyclerView sibling inside a CoordinatorLayout so the list
 * slides over a LinearLayout header before it scrolls its own content. Only nested scrolls started
 * by a RecyclerView are accepted; onNestedPreScroll then moves the list between 0 and the header's
 * measured height and reports the distance it used, and onNestedPreFling swallows flings while the
 * list is still offset.
 */
package com.torberia.schedule.note.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class HeaderBehavior extends CoordinatorLayout.Behavior<LinearLayout>{
    Context context;
    OverScroller scroller;


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        Log.e("HeaderBehavior","onDependentViewChanged|"+dependency.getClass().getSimpleName());
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dx, int dy, int[] consumed) {
        Log.e("HeaderBehavior","onNestedPreScroll|"+dy+"|"+target.getTranslationY()+"|"+target.getClass().getSimpleName());
        // Move the list between 0 and the header height before it scrolls itself
        boolean upScroll = dy > 0 && target.getTranslationY()>0;
        // Dragging down pulls the list back only once it can't scroll further up, so its own
        // content reaches the top first.
        boolean downScroll = dy <0 && target.getTranslationY()<child.getMeasuredHeight() && !ViewCompat.canScrollVertically(target,-1);
        if (upScroll || downScroll) {
            float y = target.getTranslationY()-dy;
            if (y<0)y=0;
            if (y > child.getMeasuredHeight())y=child.getMeasuredHeight();
            // Reports the distance taken: translation 100 and dy 30 give y 70 and consumed 30;
            // translation 20 and dy 30 clamp y to 0, consume 20 and leave 10 for the list to
            // scroll.
            consumed[1]=(int)(target.getTranslationY()-y);
            target.setTranslationY(y);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, float velocityX, float velocityY) {
        // Returning true takes the fling whenever the list is partly offset, so the list flings on
        // its own only when its translation is 0.
        return target.getTranslationY() != 0;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        return directTargetChild instanceof RecyclerView;
    }


    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        scroller = new OverScroller(context);
    }
}
