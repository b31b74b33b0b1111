package com.torberia.schedule.model;

/**
 * 一张内置的课表背景图：图片资源、名称，以及是否为当前选中的背景
 */
public class BackgroundItem {

    private int resId;
    private String title;
    private boolean selected;

    public BackgroundItem(int resId, String title) {
        this.resId = resId;
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
