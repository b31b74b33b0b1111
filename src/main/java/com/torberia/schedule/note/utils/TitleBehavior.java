/*
 * Moves and recolors a title TextView as a RecyclerView sibling changes position in a
 * CoordinatorLayout. The constructor converts fixed dp distances to pixels, layoutDependsOn ties
 * the title to the RecyclerView, and onDependentViewChanged maps the list's top offset to a rate
 * from 0 to 1 that sets both the margins and the text color.
 */
package com.torberia.schedule.note.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.commen.DisplayUtils;

public class TitleBehavior extends CoordinatorLayout.Behavior<TextView> {
    int startOffset,maxTopMargin,startLeftMargin,leftMarginDelta,scrollRange=0;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TextView child, View dependency) {
        if (dependency instanceof AppBarLayout && dependency.getMeasuredHeight()!=0 && scrollRange==0){
        }
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TextView child, View dependency) {
        if (scrollRange!=0){
            // The rate is how far the list's top lies beyond startOffset divided by scrollRange,
            // clamped to 0..1; at rate 1 the top margin reaches maxTopMargin and the left margin
            // drops by the full leftMarginDelta.
            float y = ((RecyclerView) dependency).getTop() - startOffset;
            float rate = y/ scrollRange;
            if (rate<0)rate=0; if (rate>1)rate=1;
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            lp.setMargins((int)(startLeftMargin-rate*leftMarginDelta),(int)(maxTopMargin*rate),0,0);
            child.setLayoutParams(lp);
            // Fade the title color from white to nearly black as it moves
            int value;
            if (rate<0.4)value=255;
            else if (rate>0.6)value=4;
            else value= 255-(int)((rate-0.4)*1275);
            child.setTextColor(Color.argb(255,value,value,value));
        }
        return false;
    }

    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        startOffset= DisplayUtils.dpToPx(context,56);
        maxTopMargin= DisplayUtils.dpToPx(context,66);
        startLeftMargin=DisplayUtils.dpToPx(context,56);
        // The delta is 56dp minus 20dp, so the left margin runs from 56dp at rate 0 down to 20dp
        // at rate 1.
        leftMarginDelta=startLeftMargin-DisplayUtils.dpToPx(context,20);
    }
}
