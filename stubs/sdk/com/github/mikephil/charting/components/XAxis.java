/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
