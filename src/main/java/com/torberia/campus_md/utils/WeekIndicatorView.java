/*
 * Draws a white ring with a white pie slice inside whose sweep is progress out of max. The
 * constructor reads max, progress and ring width from XML attributes; onLayout derives the centre,
 * radius and inner oval from the view width; onDraw paints both; setProgress clamps and redraws.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;

public class WeekIndicatorView extends View {

    private Paint paint1, paint2;

    private float centre, radius;
    private float roundWidth;
    private int max;//指示器的最大值
    private int progress;//指示器进度
    private float width;

    public WeekIndicatorView(Context context) {
        this(context, null);
    }

    public WeekIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint2 = new Paint();
        paint1 = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeekIndicatorView);
        // Defaults are max 100, progress 4 and width 5.
        max = typedArray.getInteger(R.styleable.WeekIndicatorView_weekMax, 100);
        progress =typedArray.getInt(R.styleable.WeekIndicatorView_weekProgress,4);
        // The default is a raw value, so without the attribute the ring is 5 pixels wide, not 5
        // dp.
        roundWidth = typedArray.getDimension(R.styleable.WeekIndicatorView_weekRoundWidth, 5);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the width is used and the same centre serves as x and y. With width 100 and ring
        // width 5: (int)(2.5+2)=4, width 96, centre 48, radius 45.5, so the stroke's outer edge
        // lies 48 from the centre.
        width = getWidth()-(int)(roundWidth/2+2);
        centre = width / 2;
        radius = (width / 2) - roundWidth / 2;

        Log.e("campusMD","week_indicator_onLayout:"+"width="+getWidth()+","+"height="+getHeight());

        float gap = DisplayUtils.dpToPx(getContext(),2);
        // The slice oval is inset from the ring's radius by half the stroke plus a 2 dp gap, so
        // the slice never touches the ring.
        oval2.set(centre - radius + (gap + roundWidth/2), centre - radius + (gap + roundWidth/2),
                centre + radius - (gap + roundWidth/2), centre + radius - (gap + roundWidth/2));

        Log.e("campusMD","week_indicator_onLayout:"+(centre - radius + gap + roundWidth/2)+","
                +(centre + radius - (gap + roundWidth/2))+",gap="+gap);
    }

    /**
     * Field initializers run before the constructor body, so this is never null when onLayout uses
     * it.
     */
    private RectF oval2 = new RectF();


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画出背景圆圈
        paint1.setColor(Color.WHITE);
        paint1.setStyle(Paint.Style.STROKE);//设置空心
        paint1.setStrokeWidth(roundWidth);//设置圆环的宽度
        paint1.setAntiAlias(true);//消除锯齿
        canvas.drawCircle(centre, centre, radius, paint1); //画出圆环


        /*
        * 画出实现的大圆弧
        *
        */
        paint2.setStyle(Paint.Style.FILL);//设置圆弧样式：实心

        paint2.setColor(Color.WHITE);//设置色彩

        paint2.setAntiAlias(true);//消除锯齿

        // The arc below uses integer arithmetic: progress 4 of max 100 gives 1440/100 = 14 degrees
        // clockwise from the top; a max of 0 makes the division throw.
        Log.e("campusMD","week_indicator_onDraw:"+progress+","+max);

        //绘制圆弧
        canvas.drawArc(oval2, -90, 360 * progress / max, true, paint2);//根据进度画圆弧
    }

    /*
    * 设置进度
    * */
    public void setProgress(int progress) {
        // Negative values throw; values above max are clamped, e.g. 120 with max 100 becomes 100,
        // a full circle; postInvalidate allows calls from any thread.
        if(progress<0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress>max){
            progress = max;
        }
        if(progress<=max){
            this.progress = progress;
            postInvalidate();
        }
    }

}
