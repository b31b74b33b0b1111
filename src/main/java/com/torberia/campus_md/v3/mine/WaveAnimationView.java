/*
 * Draws three translucent, gradient-filled waves that scroll sideways without end. onMeasure
 * records the view size and rebuilds the three shaders only when that size changes. onDraw then
 * builds each wave from the size and the time since the class was loaded, paints back, middle and
 * front in that order, and calls invalidate to ask for the next frame. The waves differ in
 * amplitude, speed and direction: the front one moves left over 5.5 s, the middle one right over
 * 4.5 s, and the back one right over 3.5 s.
 */
package com.torberia.campus_md.v3.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * 波浪动画视图（wave animation view）
 */
public class WaveAnimationView extends View{
    private static final String TAG = "WAV_iz_v3";

    /**
     * Static, so it is fixed once at class load and shared by every instance, which keeps all wave
     * views in the same phase.
     */
    private static final long startTime = AnimationUtils.currentAnimationTimeMillis();

    /**
     * Periods are in milliseconds. Each is the time a wave takes to move one view width, which is
     * also its wavelength, so the loop has no visible jump.
     */
    private static final float PERIOD_LONG = 5500;

    private static final float PERIOD_MEDIUM = 4500;

    private static final float PERIOD_SHORT = 3500;

    private Path wavePathFront = new Path();

    private Path wavePathBack = new Path();

    private Path wavePathMiddle = new Path();

    private Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The last measured size. It stays zero until the first onMeasure, so a draw before that
     * builds paths with no area.
     */
    private int height = 0, width = 0;

    public WaveAnimationView(Context context) {
        super(context);
        setupBackground();
    }

    public WaveAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    /**
     * Runs from both constructors; a background already applied from XML attributes is kept.
     */
    private void setupBackground() {
        // 没有背景时才设置透明
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The shaders depend on size, so they are rebuilt only when either dimension changes, not
        // on every measure pass.
        if (this.height != height || this.width != width) {
            this.width = width;
            this.height = height;

            // The gradient runs from the bottom-right corner toward the point at 15% of the width
            // and 10% of the height, clamped beyond both ends. All three paints share this
            // geometry and differ only in the leading alpha byte: front is most opaque and middle
            // least.
            frontPaint.setShader(
                    new LinearGradient(
                            width,
                            height,
                            width * 0.15f,
                            height * 0.1f,
                            new int[]{0xD974CEF4, 0xD90489B2},
                            null,
                            Shader.TileMode.CLAMP));
            frontPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            middlePaint.setShader(
                    new LinearGradient(
                            width,
                            height,
                            width * 0.15f,
                            height * 0.1f,
                            new int[]{0x4074CEF4, 0x400489B2},
                            null,
                            Shader.TileMode.CLAMP));
            middlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            backPaint.setShader(
                    new LinearGradient(
                            width,
                            height,
                            width * 0.15f,
                            height * 0.1f,
                            new int[]{0x8974CEF4, 0x890489B2},
                            null,
                            Shader.TileMode.CLAMP));
            backPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        // Sizing itself is left to the default View measurement; the spec sizes were only read
        // above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 计算时间差
        final float delta = AnimationUtils.currentAnimationTimeMillis() - startTime;

        final int width = this.width;
        final int height = this.height;
        final float quarterWigth = width / 4.0f;
        final float amplitudeFront = height / 35.0f;
        final float amplitudeBack = height / 25.0f;
        final float amplitudeMiddle = height / 30.0f;
        final float yOffset = height / 17.0f;

        // 计算三条波浪
        wavePathFront.reset();
        // The outline runs from x = -width to x = width. Every offset below lies between 0 and
        // width, so after shifting the path still covers the visible 0..width range.
        wavePathFront.moveTo(-width, 0);
        // Control points alternate between +amplitude and -amplitude, which gives one full wave
        // per width. With height 350 the front controls sit 10 px from the baseline, so the crests
        // reach only 5 px, because a quadratic curve's midpoint lies halfway to its control point.
        wavePathFront.quadTo(-quarterWigth * 3, amplitudeFront, -quarterWigth * 2, 0);
        wavePathFront.quadTo(-quarterWigth * 1, -amplitudeFront, 0, 0);
        wavePathFront.quadTo(quarterWigth * 1, amplitudeFront, quarterWigth * 2, 0);
        wavePathFront.quadTo(quarterWigth * 3, -amplitudeFront, quarterWigth * 4, 0);
        // The two lines drop to the bottom edge and close the shape, so the fill covers everything
        // below the wave.
        wavePathFront.lineTo(width, height);
        wavePathFront.lineTo(-width, height);
        wavePathFront.close();
        // 设置动画
        wavePathFront.offset((PERIOD_LONG - delta % PERIOD_LONG) * width / PERIOD_LONG, yOffset);

        wavePathBack.reset();
        wavePathBack.moveTo(-width, 0);
        wavePathBack.quadTo(-quarterWigth * 3, amplitudeBack, -quarterWigth * 2, 0);
        wavePathBack.quadTo(-quarterWigth * 1, -amplitudeBack, 0, 0);
        wavePathBack.quadTo(quarterWigth * 1, amplitudeBack, quarterWigth * 2, 0);
        wavePathBack.quadTo(quarterWigth * 3, -amplitudeBack, quarterWigth * 4, 0);
        wavePathBack.lineTo(width, height);
        wavePathBack.lineTo(-width, height);
        wavePathBack.close();
        // The back and middle offsets count up from 0 to width, so these waves move right,
        // opposite to the front wave.
        wavePathBack.offset((delta % PERIOD_SHORT) * width / PERIOD_SHORT, yOffset);

        wavePathMiddle.reset();
        wavePathMiddle.moveTo(-width, 0);
        wavePathMiddle.quadTo(-quarterWigth * 3, amplitudeMiddle, -quarterWigth * 2, 0);
        wavePathMiddle.quadTo(-quarterWigth * 1, -amplitudeMiddle, 0, 0);
        wavePathMiddle.quadTo(quarterWigth * 1, amplitudeMiddle, quarterWigth * 2, 0);
        wavePathMiddle.quadTo(quarterWigth * 3, -amplitudeMiddle, quarterWigth * 4, 0);
        wavePathMiddle.lineTo(width, height);
        wavePathMiddle.lineTo(-width, height);
        wavePathMiddle.close();
        wavePathMiddle.offset((delta % PERIOD_MEDIUM) * width / PERIOD_MEDIUM, yOffset);

        // 绘制波浪
        canvas.drawPath(wavePathBack, backPaint);
        canvas.drawPath(wavePathMiddle, middlePaint);
        canvas.drawPath(wavePathFront, frontPaint);

        // Invalidating from onDraw schedules another draw, so the animation runs for as long as
        // the view is drawn, without any timer.
        invalidate();
    }
}
