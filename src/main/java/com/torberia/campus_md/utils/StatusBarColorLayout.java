/*
 * A LinearLayout that paints a filled bar of the colorPrimaryRice colour across its top, as tall
 * as the system status bar, behind its children. Every constructor calls init, which turns on
 * fitsSystemWindows, prepares the paint and looks up the status bar height once; dispatchDraw then
 * draws the bar before the children on each frame.
 */
package com.torberia.campus_md.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torberia.bus.main.R;

import java.lang.reflect.Field;

public class StatusBarColorLayout extends LinearLayout {

    private Paint mStatusBarColorPaint;
    private Rect mStatusBarRect;
    private int mStatusBarHeight;

    public StatusBarColorLayout(Context context) {
        super(context);
        init(context);
    }

    public StatusBarColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBarColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusBarColorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // With fitsSystemWindows on, the system insets pad the content below the status bar,
        // leaving the area the bar is drawn into.
        setFitsSystemWindows(true);

        mStatusBarColorPaint = new Paint();
        mStatusBarColorPaint.setColor(getResources().getColor(R.color.colorPrimaryRice));
        mStatusBarColorPaint.setAntiAlias(true);
        mStatusBarColorPaint.setStyle(Paint.Style.FILL);
        mStatusBarRect = new Rect();
        mStatusBarHeight = getStatusBarHeight(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 在状态栏区域绘制背景色
        mStatusBarRect.set(0, 0, getWidth(), mStatusBarHeight);
        // Drawn before super.dispatchDraw so children paint over it; the Rect is reused to avoid
        // allocating on every frame.
        canvas.drawRect(mStatusBarRect, mStatusBarColorPaint);
        super.dispatchDraw(canvas);
    }

    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // The height comes by reflection on the platform's internal dimen class; any failure
            // is logged and leaves 0, so the bar drawn is empty.
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            @SuppressLint("DiscouragedPrivateApi") int statusHeight = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


}
