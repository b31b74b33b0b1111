/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float max = Float.NaN;
    private float min = Float.NaN;
    private boolean startAtZero = true;
    private int labelCount = 6;

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
    }

    public float getAxisMaxValue() {
        return max;
    }

    public float getAxisMinValue() {
        return startAtZero && Float.isNaN(min) ? 0f : min;
    }
}
