package com.torberia.schedule.util;

import com.torberia.bus.main.R;

/**
 * 课程格子的背景色，与周视图（ScheduleHomeFragment.courseColors）同一组九种颜色
 */
public class CourseColors {
    public static final int COLOR_COUNT = 9;

    private static final int[] BACKGROUNDS = {R.drawable.course_info_green, R.drawable.course_info_pink,
            R.drawable.course_info_blue, R.drawable.course_info_red, R.drawable.course_info_purple,
            R.drawable.course_info_bluegreen, R.drawable.course_info_light_green,
            R.drawable.course_info_yellow, R.drawable.course_info_light_purple};

    /** 一格有多门课时的背景（带角标） */
    private static final int[] MULTI_BACKGROUNDS = {R.drawable.course_info_green_multi, R.drawable.course_info_pink_multi,
            R.drawable.course_info_blue_multi, R.drawable.course_info_red_multi, R.drawable.course_info_purple_multi,
            R.drawable.course_info_bluegreen_multi, R.drawable.course_info_light_green_multi,
            R.drawable.course_info_yellow_multi, R.drawable.course_info_light_purple_multi};

    /** 浅色底上的文字颜色，与 BACKGROUNDS 一一对应的深色 */
    private static final int[] TEXT_COLORS = {0xff2e7d32, 0xffad1457, 0xff1565c0, 0xffc62828, 0xff6a1b9a,
            0xff00695c, 0xff558b2f, 0xfff57f17, 0xff7b1fa2};

    /**
     * @param multi 为 true 时（一格有多门课）用带角标的背景
     */
    public static int getBackground(int colorIndex, boolean multi) {
        int i = Math.abs(colorIndex) % COLOR_COUNT;
        return multi ? MULTI_BACKGROUNDS[i] : BACKGROUNDS[i];
    }

    /**
     * 与该颜色序号相配的文字颜色（ARGB）
     */
    public static int getTextColor(int colorIndex) {
        return TEXT_COLORS[Math.abs(colorIndex) % COLOR_COUNT];
    }
}
