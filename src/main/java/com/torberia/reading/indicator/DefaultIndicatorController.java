package com.torberia.reading.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 默认样式：三个圆点依次缩放。
 */
public class DefaultIndicatorController extends IndicatorController {

    private static final float SCALE = 1.0f;
    private static final int[] DELAYS = {120, 240, 360};

    private float[] scales = {SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float spacing = 4;
        float radius = (Math.min(getWidth(), getHeight()) - spacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + spacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + (radius * 2) * i + spacing * i;
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void createAnimators() {
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(DELAYS[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();
            animators.add(scaleAnim);
        }
    }
}
