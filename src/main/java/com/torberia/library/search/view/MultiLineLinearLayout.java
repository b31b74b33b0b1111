/*
 * Lays out tappable text chips in wrapped rows: the outer layout is vertical and each row is a
 * horizontal LinearLayout added as its child, so getChildCount counts rows. Every add method
 * builds a styled TextView and passes it to placeView, which measures it, shrinks its text if it
 * is wider than a row, and starts a new row when the current one lacks room. An optional tip view
 * from setTip caps the number of rows: once the limit is reached and an item no longer fits, the
 * tip takes its place and later items are ignored. Widths are worked out as each item is placed,
 * so setTip and setMeasuredWidthForce must come before the items.
 */
package com.torberia.library.search.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;

public class MultiLineLinearLayout extends LinearLayout {
    /**
     * Margin on every side of each item; the 20 added to measured widths below covers the left and
     * right margins.
     */
    private static final int spacing = 10;
    /**
     * Pixels still free in the current row; set afresh each time a row starts.
     */
    private int remainingWidth;
    private int tipWidth = 0;
    private LinearLayout currentRow;
    private TextView tipView;
    /**
     * Row count at which the tip takes over; -1 means no row limit.
     */
    private int tipPosition = -1;
    /**
     * -1 means the view's own measured width is used.
     */
    private int forcedWidth = -1;

    public MultiLineLinearLayout(Context context) {
        super(context);
        init();
    }

    public MultiLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiLineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void addButton(String name, OnClickListener clickListener) {
        addToggleButton(name, false, clickListener);
    }

    public void addToggleButton(String name, boolean checked, OnClickListener clickListener) {
        if (checked) {
            addStyledButton(name, Color.WHITE, R.drawable.adv_search_checkable_bg_checked, clickListener);
        } else {
            addStyledButton(name, Color.parseColor("#60656F"), R.drawable.adv_search_history_button_bg, clickListener);
        }
    }

    public void addStyledButton(String name, @ColorInt int color, @DrawableRes int background, OnClickListener clickListener) {
        TextView t = new TextView(getContext());
        t.setText(name);
        t.setTextColor(color);
        t.setTextSize(15);
        t.setBackgroundResource(background);
        t.setPadding(20, 10, 20, 10);
        t.setClickable(true);
        if (clickListener != null)
            t.setOnClickListener(clickListener);
        placeView(t);
    }

    public void addCheckableItem(final String name, boolean checked, CheckChangeListener checkChangeListener) {
        final CheckableTextView item = new CheckableTextView(getContext());
        item.setText(name);
        item.setTextSize(15);
        item.setPadding(20, 10, 20, 10);
        item.setClickable(true);
        item.setCheck(checked);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the state that toggle returns, after the item has already
                // been restyled.
                boolean checked = item.toggle();
                if (checkChangeListener != null) {
                    checkChangeListener.onCheckChanged(checked);
                }
            }
        });
        placeView(item);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        currentRow = null;
        // The next item then starts a fresh row with the full width available.
        remainingWidth = getMyWidth();
    }

    public void setTip(String s, int position, OnClickListener onClickListener) {
        tipPosition = position;
        if (s == null) {
            tipView = null;
        } else {
            tipView = new TextView(getContext());
            tipView.setText(s);
            tipView.setTextColor(Color.parseColor("#60656F"));
            tipView.setTextSize(15);
            tipView.setBackgroundResource(R.drawable.adv_search_history_button_bg);
            tipView.setPadding(20, 10, 20, 10);
            tipView.setClickable(true);
            if (onClickListener != null)
                tipView.setOnClickListener(onClickListener);
            // Measured up front so getMyWidth can reserve the tip's width plus its margins on the
            // last row.
            tipView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tipWidth = tipView.getMeasuredWidth() + 20;
        }
    }

    public void setMeasuredWidthForce(int width) {
        forcedWidth = width;
    }

    // Once the row limit is reached, room for the tip view is reserved.
    private int getMyWidth() {
        // Forced width minus this view's own margins, or the measured width with 200 as a fallback
        // before layout. Example: forced 600 with margins 20 and 20 gives 560; with tipWidth 100
        // and the row count at or past tipPosition it becomes 460.
        int width;
        if (forcedWidth == -1) {
            width = getMeasuredWidth();
            if (width == 0) width = 200;
        } else {
            if (getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                width = forcedWidth - layoutParams.leftMargin - layoutParams.rightMargin;
            } else {
                width = forcedWidth;
            }
        }
        return tipPosition == -1 ? width : (getChildCount() < tipPosition ? width : width - tipWidth);
    }

    private void placeView(TextView t) {
        // Once the tip sits in a row, no further items are placed.
        if (tipView != null && tipView.getParent() != null) return;
        if (currentRow == null) startRow();
        t.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int width = t.getMeasuredWidth() + 20;
        // Shrinks the text one unit at a time until the item fits a whole row; if the size would
        // drop below 5, the item is not added at all.
        if (width > getMyWidth()) {
            float textSize = t.getTextSize();
            do {
                textSize -= 1;
                if (textSize < 5) return;
                t.setTextSize(textSize);
                t.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                width = t.getMeasuredWidth() + 20;
            } while (width > getMyWidth());
        }
        if (remainingWidth < width) {
            startRow();
            // startRow does nothing once the limit is reached, so an item that still does not fit
            // is dropped and the tip goes at the end of the last row. Example: tipPosition 2,
            // width 600, tipWidth 100: the second row gets 500, and the next overflow places the
            // tip.
            if (!(tipPosition == -1 || tipView == null || getChildCount() < tipPosition || remainingWidth >= width)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(spacing, spacing, spacing, spacing);
                currentRow.addView(tipView, lp);
                return;
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(spacing, spacing, spacing, spacing);
        currentRow.addView(t, lp);
        remainingWidth -= width;
    }

    private void startRow() {
        // Refuses a new row once tipPosition rows exist, leaving currentRow and remainingWidth as
        // they were.
        if (tipPosition != -1 && tipPosition <= getChildCount()) return;
        currentRow = new LinearLayout(getContext());
        currentRow.setOrientation(HORIZONTAL);
        addView(currentRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Read after addView, so the new row already counts toward the limit and the last allowed
        // row gets the reduced width.
        remainingWidth = getMyWidth();
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }
}
