package com.torberia.countdown.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

/**
 * 常用动画。start/stop 让刷新按钮旋转，state 为仍在进行的任务数，0 表示空闲。
 */
public class AnimationFactory {

    public static int state = 0;

    private static WeakReference<View> rotatingView;

    /** 开始一个任务，按钮开始旋转 */
    public static void start(View view) {
        state++;
        resume(view);
    }

    /** 页面重新显示时，若还有任务在进行则继续旋转 */
    public static void resume(View view) {
        if (view == null) {
            return;
        }
        rotatingView = new WeakReference<>(view);
        if (state != 0 && view.getAnimation() == null) {
            view.startAnimation(createRotateAnimation());
        }
    }

    /** 一个任务结束，全部结束时停止旋转 */
    public static void stop() {
        if (state > 0) {
            state--;
        }
        if (state == 0 && rotatingView != null) {
            View view = rotatingView.get();
            if (view != null) {
                view.clearAnimation();
            }
        }
    }

    private static Animation createRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    /** 自下方淡入 */
    public static Animation createEnterAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0));
        set.setDuration(400);
        return set;
    }

    /** 向上方淡出 */
    public static Animation createExitAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f));
        set.setDuration(400);
        return set;
    }

    /** 淡入 */
    public static Animation createShowAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    /** 淡出 */
    public static Animation createHideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        return animation;
    }
}
