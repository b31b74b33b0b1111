/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class AxisBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor;
    protected boolean drawGridLines = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }
}
