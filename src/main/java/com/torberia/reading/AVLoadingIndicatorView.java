/*
 * Custom view that shows a loading indicator whose drawing and animation are handed to a
 * DefaultIndicatorController aimed at this view. The view supplies three things: its size, a Paint
 * that the controller draws with, and lifecycle signals. Animators are built on the first layout,
 * visibility changes switch the controller between START and END, and detaching sets CANCEL. Every
 * constructor calls init, so the controller exists before any measure, layout or draw.
 */
package com.torberia.reading;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torberia.reading.indicator.DefaultIndicatorController;
import com.torberia.reading.indicator.IndicatorController;

/**
 * 页面转圈部件
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Colour last given to setIndicatorViewColor; drawing uses the paint, not this field.
     */
    int mIndicatorColor;

    IndicatorController mIndicatorController;

    Paint mPaint;

    /**
     * Set on the first layout so that the controller's animators are created only once for each
     * view instance.
     */
    private boolean mHasAnimation;

    public final static int DEFAULT_SIZE = 45;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @TargetApi(21)
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * Neither attrs nor defStyle is read here. The paint starts as an anti-aliased red fill until
     * setIndicatorViewColor changes it.
     */
    private void init(AttributeSet attrs,int defStyle) {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);


        applyIndicator();
    }

    /**
     * Only recolours the shared paint; no invalidate is issued, so the new colour shows on the
     * next draw.
     */
    public void setIndicatorViewColor(int color){
        mIndicatorColor = color;
        if(mPaint!=null)mPaint.setColor(mIndicatorColor);

    }


    private void applyIndicator(){

        mIndicatorController = new DefaultIndicatorController();

        mIndicatorController.setTarget(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureDimension(dp2px(DEFAULT_SIZE),widthMeasureSpec);
        int height = measureDimension(dp2px(DEFAULT_SIZE),heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default. At density 2.0 the default of 45 dp becomes 90 px, so an AT_MOST of 60
     * gives 60 and an AT_MOST of 200 gives 90.
     */
    private int measureDimension(final int defaultSize,int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = defaultSize;
        if(mode==MeasureSpec.EXACTLY){
            result = size;
        }
        else if(mode==MeasureSpec.AT_MOST)
        {
            result = Math.min(defaultSize,size);
        }

        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(!mHasAnimation){
            mHasAnimation=true;
            applyAnimation();
        }
    }

    @Override
    public void setVisibility(int v) {
        // Only a real change reaches the controller, so repeated calls with the same value neither
        // restart nor stop the animation.
        if(getVisibility()!=v){
            super.setVisibility(v);

            if(v==GONE||v==INVISIBLE){
                mIndicatorController.setState(IndicatorController.IndicatorState.END);
            }else {
                mIndicatorController.setState(IndicatorController.IndicatorState.START);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIndicatorController.setState(IndicatorController.IndicatorState.CANCEL);
    }

    void drawIndicator(Canvas canvas){
        mIndicatorController.draw(canvas,mPaint);
    }

    void applyAnimation(){
        mIndicatorController.createAnimators();
    }


    private int dp2px(final int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (scale * dpValue);
    }
}
