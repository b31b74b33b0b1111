/*
 * Shows a vertical stack of text lines and replaces the whole stack each time new texts are set,
 * optionally sliding the old stack out and the new one in. Construction reads one text from styled
 * attributes and shows it without animation. setTexts builds a fresh LinearLayout of TextViews
 * from the current color, size and gravity fields, then swaps it in as the only child.
 * updateChildTexts restyles the rows of that single child in place instead of rebuilding them.
 */
package com.torberia.countdown.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.util.AnimationFactory;

public class AnimTextView extends RelativeLayout {

    /**
     * Color, size and gravity are copied into each row when it is created, so changing them
     * affects only rows built or restyled afterwards.
     */
    private int textColor = Color.GRAY;

    private float textSize = 13;

    private int gravity = Gravity.RIGHT;

    public AnimTextView(Context context) {
        super(context);
        loadAttributes(context, null);

    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);

    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // In the one-argument constructor attrs is null, so only theme defaults can supply the
        // text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimTextView);

        // The text is read before recycle because the TypedArray must not be used after it is
        // recycled.
        String text = (String) a.getText(0);

        a.recycle();

        // Passing one String variable as varargs makes a one-element array, so a row is created
        // even when the attribute is absent and text is null.
        setTexts(false, text);
    }

    private void setTextColor(int color) {
        this.textColor = color;

        updateChildTexts(null);
    }

    private void setTextSize(int textSize) {

        this.textSize = textSize;
        updateChildTexts(null);
    }

    /**
     * Animation only runs when withAnimation is true and at least one text is given; an empty call
     * just clears the view.
     */
    public void setTexts(boolean withAnimation, String... texts) {
        showTexts(texts, withAnimation);

    }


    /**
     * Acts only when the single child is the LinearLayout that showTexts installs. A null newTexts
     * only restyles; otherwise rows past the end of newTexts are blanked, e.g. three rows with
     * {"a"} become "a", "", "".
     */
    private void updateChildTexts(String[] newTexts) {
        if (getChildCount() == 1 && getChildAt(0) instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) getChildAt(0);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    textView.setTextSize(textSize);
                    textView.setTextColor(textColor);

                    if (newTexts != null) {
                        textView.setText(i < newTexts.length ? newTexts[i] : "");
                    }

                }
            }
        }
    }

    private LinearLayout createTextLayout(String... texts) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < texts.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(texts[i]);
            // Padding is 20 px above and below each row, not scaled by density.
            textView.setPadding(0, 20, 0, 20);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            textView.setGravity(gravity);
            ll.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return ll;
    }

    private void showTexts(String[] texts, boolean withAnimation) {
        LinearLayout linearLayout = createTextLayout(texts);
        // The old rows get their exit animation before removeAllViews detaches them, and the new
        // layout gets the enter animation.
        if (texts.length > 0 && withAnimation) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAnimation(AnimationFactory.createExitAnimation());
            }

            linearLayout.setAnimation(AnimationFactory.createEnterAnimation());
        }

        // Removing everything first keeps at most one child, which updateChildTexts depends on.
        removeAllViews();
        addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
