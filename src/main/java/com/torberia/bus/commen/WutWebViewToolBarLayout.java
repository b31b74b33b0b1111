/*
 * A custom app bar for web pages: a RelativeLayout that inflates a Toolbar holding a title
 * TextView, a back icon, an exit icon and a divider. The two-argument constructor reads the XML
 * styling attributes and applies them through the same helpers that callers use later. Every
 * setter checks for null views first. The one-argument constructor inflates nothing, so all fields
 * stay null and every setter does nothing.
 */
package com.torberia.bus.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;

public class WutWebViewToolBarLayout extends RelativeLayout {

    private Toolbar toolBar;
    private TextView title;
    private ImageView backButton;
    private ImageView exitButton;
    private ImageView divider;

    public Toolbar getToolBar(){
        return toolBar;
    }

    /**
     * Inflates no layout, so getToolBar returns null and the setters have no effect.
     */
    public WutWebViewToolBarLayout(Context context) {
        super(context);
    }

    public WutWebViewToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.wut_web_view_tool_bar, this, true);
        toolBar = (Toolbar) rootView.findViewById(R.id.toolBar);
        exitButton = (ImageView) rootView.findViewById(R.id.exitBtn);
        divider = (ImageView) rootView.findViewById(R.id.line);
        title = (TextView) rootView.findViewById(R.id.title);
        backButton = (ImageView) rootView.findViewById(R.id.backHome);
        // Clears the Toolbar's built-in title so that only the custom title TextView shows text.
        toolBar.setTitle("");
        // The defaults are white text, a 20dp title, a white bar and a hidden exit button.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WutWebViewToolBarLayoutStyle);
        int textColor = ta.getColor(R.styleable.WutWebViewToolBarLayoutStyle_titleColor, Color.WHITE);
        float titleSize = ta.getDimension(R.styleable.WutWebViewToolBarLayoutStyle_titleSize, DisplayUtils.dpToPx(context, 20.0F));
        int barColor = ta.getColor(R.styleable.WutWebViewToolBarLayoutStyle_barColor, Color.WHITE);
        String titleText = ta.getString(R.styleable.WutWebViewToolBarLayoutStyle_title);
        boolean visible = ta.getBoolean(R.styleable.WutWebViewToolBarLayoutStyle_exitVisible, false);
        // Every attribute is read before recycle, because the TypedArray must not be used after
        // it.
        ta.recycle();
        if (visible == false) {
            setExitBtnVisibility(GONE);
        } else {
            setExitBtnVisibility(VISIBLE);
        }
        title.setText(titleText);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        toolBar.setBackgroundColor(barColor);
        // Only an exact match with opaque white switches to the dark icons. For any other colour,
        // the icons are left as the inflated layout sets them.
        if (barColor == Color.WHITE) {
            exitButton.setImageResource(R.drawable.toolbar_remove_black);
            divider.setImageResource(R.drawable.toolbar_line_black);
            backButton.setImageResource(R.drawable.toolbar_bk_arr_gray);
        }
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared through this method.
     */
    public void setOnBackOnClickListener(OnClickListener onClickListener) {
        if (backButton != null && onClickListener != null) {
            backButton.setOnClickListener(onClickListener);
        }
    }

    public void setOnExitOnClickListener(OnClickListener onClickListener) {
        if (exitButton != null && onClickListener != null) {
            exitButton.setOnClickListener(onClickListener);
        }
    }
    /**
     * The exit icon and the divider always share one visibility, and the title's left margin
     * follows it. VISIBLE gives 10dp, while INVISIBLE and GONE give 16dp. Any other value changes
     * no visibility but still sets a 0dp margin.
     */
    public void setExitBtnVisibility(int visibility) {
        if (exitButton != null && divider != null) {
            int dp = 0;
            if (visibility == VISIBLE) {
                exitButton.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
                dp = 10;
            } else if (visibility == INVISIBLE) {
                exitButton.setVisibility(INVISIBLE);
                divider.setVisibility(INVISIBLE);
                dp = 16;
            } else if (visibility == GONE) {
                exitButton.setVisibility(GONE);
                divider.setVisibility(GONE);
                dp = 16;
            }
            if (getContext() != null){
                // New LinearLayout params replace the title's old ones each call, filling the
                // parent and centring the text vertically.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(DisplayUtils.dpToPx(getContext(), dp), 0, 0, 0);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setLayoutParams(lp);
            }
        }
    }

    /**
     * A null title is ignored; pass an empty string to clear it.
     */
    public void setTitle(CharSequence title) {
        if (this.title != null && title != null) {
            this.title.setText(title);
        }
    }

    public void setTitleTextColor(int color) {
        if (title != null) {
            title.setTextColor(color);
        }
    }

    /**
     * Unlike the constructor, this uses TextView.setTextSize(float), which treats the value as
     * scaled pixels (sp), not raw pixels.
     */
    public void setTitleTextSize(float textSize) {
        if (title != null) {
            title.setTextSize(textSize);
        }
    }

    /**
     * Like the constructor, this picks dark icons only for exact Color.WHITE, and white icons for
     * any other colour. The divider gets the black line drawable in both cases.
     */
    public void setToolBarBackgroundColor(int color) {
        if (toolBar != null) {
            toolBar.setBackgroundColor(color);
            if (exitButton != null && divider != null){
                if (color == Color.WHITE){
                    exitButton.setImageResource(R.drawable.toolbar_remove_black);
                    divider.setImageResource(R.drawable.toolbar_line_black);
                    backButton.setImageResource(R.drawable.toolbar_bk_arr_gray);
                } else {
                    exitButton.setImageResource(R.drawable.toolbar_remove_white);
                    divider.setImageResource(R.drawable.toolbar_line_black);
                    backButton.setImageResource(R.drawable.toolbar_bk_arr_white);
                }
            }
        }
    }



}
