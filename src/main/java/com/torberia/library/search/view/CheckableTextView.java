/*
 * A text view that switches between a checked look (checked background, white text) and an
 * unchecked look (history-button background, grey text), and remembers which one it shows.
 */
package com.torberia.library.search.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torberia.bus.main.R;

public class CheckableTextView extends TextView {
    /**
     * Starts false, but neither look is applied until setCheck is first called.
     */
    private boolean checked;

    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        setBackgroundResource(checked ? R.drawable.adv_search_checkable_bg_checked : R.drawable.adv_search_history_button_bg);
        setTextColor(checked ? Color.WHITE : Color.parseColor("#60656F"));
    }

    /**
     * Flips the state through setCheck, so the look changes too, and returns the new state.
     */
    public boolean toggle() {
        setCheck(!checked);
        return checked;
    }
}
