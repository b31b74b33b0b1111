/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
