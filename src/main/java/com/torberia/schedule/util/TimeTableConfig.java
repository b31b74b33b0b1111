package com.torberia.schedule.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.torberia.bus.commen.DisplayUtils;

/**
 * 周课表格子的尺寸（像素）：左侧节次列固定宽度，其余宽度由七天均分
 */
public class TimeTableConfig {
    private static final float TIME_COLUMN_DP = 24;
    private static final float CELL_HEIGHT_DP = 96;
    private static final float CELL_MARGIN_DP = 1;

    private final int timeColumnWidth;
    private final int cellWidth;
    private final int cellHeight;
    private final int cellMargin;

    public TimeTableConfig(Context context) {
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        timeColumnWidth = DisplayUtils.dpToPx(context, TIME_COLUMN_DP);
        cellWidth = (metrics.widthPixels - timeColumnWidth) / 7;
        cellHeight = DisplayUtils.dpToPx(context, CELL_HEIGHT_DP);
        cellMargin = DisplayUtils.dpToPx(context, CELL_MARGIN_DP);
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellMargin() {
        return cellMargin;
    }

    public int getTimeColumnWidth() {
        return timeColumnWidth;
    }
}
