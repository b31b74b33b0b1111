/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no package registry serves here.
 * Plain: holds what the app sets, with only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    private float formSize = 8f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }
}
