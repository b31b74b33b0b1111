package com.torberia.reading.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 转圈部件的动画驱动：子类画出图形并创建动画，这里按状态开始、结束或取消动画。
 */
public abstract class IndicatorController {

    public enum IndicatorState {
        START, END, CANCEL
    }

    private View target;
    protected List<Animator> animators = new ArrayList<>();

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    public void postInvalidate() {
        target.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void createAnimators();

    public void setState(IndicatorState state) {
        for (Animator animator : animators) {
            switch (state) {
                case START:
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                    break;
                case END:
                    if (animator.isRunning()) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (animator.isRunning()) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }
}
