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

    /**
     * @param inactive 为 true 时（如不在本周上的课）用灰色
     */
    public static int getBackground(int colorIndex, boolean inactive) {
        if (inactive) return R.drawable.course_info_gray;
        return BACKGROUNDS[Math.abs(colorIndex) % COLOR_COUNT];
    }
}
