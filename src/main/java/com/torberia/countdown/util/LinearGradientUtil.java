package com.torberia.countdown.util;

import android.graphics.Color;

/**
 * 在两种颜色之间按比例取中间色。
 */
public class LinearGradientUtil {

    private int startColor;
    private int endColor;

    public LinearGradientUtil(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /** ratio 为 0 时是起始色，为 1 时是结束色 */
    public int getColor(float ratio) {
        return Color.argb(mix(Color.alpha(startColor), Color.alpha(endColor), ratio),
                mix(Color.red(startColor), Color.red(endColor), ratio),
                mix(Color.green(startColor), Color.green(endColor), ratio),
                mix(Color.blue(startColor), Color.blue(endColor), ratio));
    }

    private static int mix(int start, int end, float ratio) {
        return (int) (start + (end - start) * ratio);
    }
}
