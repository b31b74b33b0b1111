/*
 * CardView subclass adding only a public cardType char, set after inflation ('0' in WelcomeCard,
 * '2' in TicTokCard) and otherwise the char zero default.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/*
 * 主页上展示的卡片，cardType 标记卡片的类型
 * */
public class BusCard extends CardView {
    public char cardType;

    public BusCard(Context context) {
        super(context);
    }

    public BusCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
