/*
 * Plays a circular reveal on the activity's loginTextImage once a layout pass has given it a size,
 * then unregisters itself. Below API 21 it does nothing and stays registered.
 */
package com.torberia.mainlogin;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 布局完成后为 loginTextImage 播放一次圆形揭示动画
 */
class CircularRevealListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final JwcLoginActivity activity;

    CircularRevealListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onGlobalLayout() {
        //api>=21时才有Reveal效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circle is centred on the view and grows from radius 0 to the view's width; for a
            // 400×200 view the centre is (200, 100) and the final radius is 400.
            Animator animator = ViewAnimationUtils.createCircularReveal(activity.loginTextImage,
                    activity.loginTextImage.getWidth() / 2, activity.loginTextImage.getHeight() / 2, 0,
                    activity.loginTextImage.getWidth());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(2000);

            animator.start();
            activity.loginTextImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
