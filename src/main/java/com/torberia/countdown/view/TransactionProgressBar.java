/*
 * Draws a time bar as a ProgressBar with a pointer icon above the progress position, labelled with
 * the remaining duration. When a clock drawable is set and the secondary level is not full, a
 * clock icon and a vertical line mark the secondary position, with the line colored from a
 * gradient. setTime turns start, limit and current seconds into max, secondary and primary
 * progress. setProgress starts a 1.5 s ValueAnimator from 0, and onDraw feeds the animated value
 * to the superclass and invalidates until it ends. onMeasure adds height for the indicator, its
 * text and the clock, and onDraw fits every progress layer into the band between them.
 */
package com.torberia.countdown.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.torberia.bus.main.R;
import com.torberia.countdown.util.DateUtils;
import com.torberia.countdown.util.LinearGradientUtil;

public class TransactionProgressBar extends ProgressBar {

    private Drawable m_indicator_current;
    private Drawable m_indicator_clock;
    /**
     * Pixel gaps between the bar and the indicator area above and the clock area below.
     */
    private static final int M_OFFSET_BOTTOM=8;
    private static final int M_OFFSET_TOP=8;
    private TextPaint m_textPaint;
    private LinearGradientUtil linearGradientUtil;

    public TransactionProgressBar(Context context) {
        this(context, null);
    }

    public TransactionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Paint m_indicator_clock_line_paint;
    public TransactionProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_textPaint= new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.density = getResources().getDisplayMetrics().density;
        m_textPaint.setColor(Color.BLACK);
        // TextPaint sizes are in pixels, so the label is 25 px regardless of density.
        m_textPaint.setTextSize(25);
        m_indicator_clock_line_paint=new Paint();
        m_indicator_clock_line_paint.setColor(colorBlue);
        m_indicator_clock_line_paint.setStrokeWidth(6);
        // Gradient sampled by the secondary fraction in onDraw to color the clock line.
        linearGradientUtil=new LinearGradientUtil(Color.parseColor("#A0CAE3"), colorBlue);
        // Styleable index 0 is the current-position indicator and index 1 the clock; either may be
        // absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransactionProgressBar, defStyle, 0);
        if(a!=null){
            m_indicator_current = a.getDrawable(0);
            if(m_indicator_current!=null) {
                // Bounds are 80% of the intrinsic size, e.g. 50x40 becomes 40x32; the height and
                // width helpers read these bounds, so layout uses the reduced size.
                m_indicator_current.setBounds(0, 0, (int) (m_indicator_current.getIntrinsicWidth()*0.8), (int) (m_indicator_current.getIntrinsicHeight()*0.8));
            }
            m_indicator_clock = a.getDrawable(1);
            if(m_indicator_clock !=null) {
                m_indicator_clock.setBounds(0, 0, (int) (m_indicator_clock.getIntrinsicWidth()*0.8), (int) (m_indicator_clock.getIntrinsicHeight()*0.8));
            }
            a.recycle();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(m_indicator_current !=null){
            // Height adds the indicator, its text, the clock and both offsets around the bar. The
            // clock counts as zero height when it is absent.
            setMeasuredDimension(getMeasuredWidth(),
                            getMeasuredHeight()
                            +M_OFFSET_TOP
                            +M_OFFSET_BOTTOM
                            +getIndicatorHeight()
                            +getIndicatorTextHeight()
                            + getClockHeight()
                    );
        }
    }

    private int getIndicatorWidth(){
        return m_indicator_current.getBounds().width();
    }
    private int getIndicatorHeight(){
        return m_indicator_current.getBounds().height();
    }
    private int getIndicatorTextHeight(){
        Paint.FontMetrics fontMetrics=m_textPaint.getFontMetrics();
        // Full line height from the font's top to its bottom, used both for layout and for the
        // text baseline offset.
        return (int)(fontMetrics.bottom-fontMetrics.top);

    }
    private int getClockHeight(){
        return m_indicator_clock!=null ? m_indicator_clock.getBounds().height() : 0;
    }

    private static final int colorBlue=Color.parseColor("#0078BF");
    private ValueAnimator animator;
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Calls super.setProgress directly because the overridden setProgress would start a new
        // animation on every frame.
        if(animator.isStarted()){
            super.setProgress((int) animator.getAnimatedValue());
        }
        Drawable d = getProgressDrawable();
        // Each layer keeps its left and right but is squeezed vertically below the indicator and
        // text and above the clock, matching the height added in onMeasure.
        if (m_indicator_current != null && d!=null && d instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = ((LayerDrawable)d);
            Rect rectTemp;
            for(int i=0;i<layerDrawable.getNumberOfLayers();i++){
                rectTemp=layerDrawable.getDrawable(i).copyBounds();
                rectTemp.top=getIndicatorHeight()+M_OFFSET_TOP+getIndicatorTextHeight();
                rectTemp.bottom=getMeasuredHeight()- getClockHeight() -M_OFFSET_BOTTOM;
                layerDrawable.getDrawable(i).setBounds(rectTemp);
            }
        }
        super.onDraw(canvas);
        //获取到当前的进度百分比,然后对指示器进行移动是关键;
        if (m_indicator_current != null) {
            int movePosIndicator=0;
            float terminalRate;//移动终点时,指针处于时间进度中的百分比
            int childWidth;
            if (d!=null && d instanceof LayerDrawable) {
                final LayerDrawable layerDrawable = ((LayerDrawable)d);
                Drawable dp = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                Drawable ds = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
                int taWidth=dp.getBounds().right;
                // Drawable levels run 0 to 10000, so level 5000 on a bar whose right edge is 600
                // puts the indicator at 300.
                movePosIndicator=dp.getLevel()*taWidth/ 10000;
                // terminalRate is the secondary fraction, and childWidth is where the clock goes
                // along the bar.
                terminalRate=(((float) ds.getLevel()) / 10000f);
                childWidth=(int)(ds.getBounds().right*terminalRate);
            } else {
                terminalRate=0;
                childWidth=0;
            }
            final int xPosIndicator=movePosIndicator+getPaddingLeft();
            final int xPosClock=getPaddingLeft()+childWidth;
            canvas.save();

            // The indicator is centered on its x position and drawn just below the text line.
            canvas.translate((xPosIndicator-(getIndicatorWidth()/2)), getIndicatorTextHeight());
            m_indicator_current.draw(canvas);
            canvas.restore();
            // The label shows max minus current progress, so it counts down as the animation
            // advances.
            final String indicatorString=DateUtils.formatDuration(getMax()-getProgress());

            canvas.save();
            final float posX=xPosIndicator-(m_textPaint.measureText(indicatorString)/2f);
            // The label is centered over the indicator but clamped at the left edge so it never
            // starts off-canvas.
            canvas.translate(posX<0?0:posX, 0);
            canvas.drawText(indicatorString, 0,
                    Math.abs(m_textPaint.getFontMetrics().top),
                    m_textPaint);
            canvas.restore();
            // 绘制指示时钟;
            if(terminalRate==1 || m_indicator_clock==null){
                // 已到终点,不绘制时钟.
            }else{
                // The clock sits at the bottom edge centered on xPosClock, and the line runs from
                // the top of the bar to just above the clock.
                canvas.save();
                canvas.translate((xPosClock-(m_indicator_clock.getBounds().width()/2))
                        ,getMeasuredHeight()-m_indicator_clock.getBounds().height());
                m_indicator_clock.draw(canvas);
                canvas.restore();
                m_indicator_clock_line_paint.setColor(linearGradientUtil.getColor(terminalRate));
                canvas.drawLine(xPosClock,
                        getIndicatorHeight()+getIndicatorTextHeight()+M_OFFSET_TOP
                        ,xPosClock,
                        getMeasuredHeight()-m_indicator_clock.getBounds().height()-M_OFFSET_BOTTOM,
                        m_indicator_clock_line_paint);
            }

        }
        // Requests another frame while the animator runs, which drives the progress animation
        // through onDraw.
        if(animator.isStarted()){
            invalidate();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Every call animates from 0 after a 400 ms delay, so even a small change replays the full
        // fill.
        animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setStartDelay(400);
        animator.start();
        invalidate();
    }

    public void setTime(long startTimeInSeconds,long limitTimeInSeconds,long nowTimeInSeconds,int serial){
        if(limitTimeInSeconds<startTimeInSeconds){
            // 未设置限制时间时全部填满;
            setMax(1000);
            setSecondaryProgress(1000);
            // Progress is one above max, so the bar is full and secondary is full too, which hides
            // the clock.
            setProgress(1000+1);
        }else {
            // Example: start 0, limit 7200, now 1800, serial 1 gives max 7200, secondary 3600 (one
            // hour, 3600 s, less per serial unit), progress animating to 1800 and a remaining
            // label of 5400 s.
            final int distance = (int) (limitTimeInSeconds - startTimeInSeconds);
            setMax(distance);
            setSecondaryProgress(distance - 60 * 60 * serial);
            setProgress((int)(nowTimeInSeconds - startTimeInSeconds));
        }
    }

}
