/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF000000;
    private int circleColor = 0xFF000000;
    private int circleColorHole = 0xFFFFFFFF;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private boolean drawCubic;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }
}
