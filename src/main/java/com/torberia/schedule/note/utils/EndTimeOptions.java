package com.torberia.schedule.note.utils;

import android.content.Context;

import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.schedule.note.model.NoteCourseArgs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 笔记失效时间的选项：这门课接下来几次上课（当天结束时失效）
 */
public class EndTimeOptions {

    /**
     * 从本周起，这门课此后 count 个上课周的当天 24 点；单双周课只算相符的周，超出结课周的不算
     */
    public static List<EndTimeOption> build(Context context, NoteCourseArgs course, int count) {
        List<EndTimeOption> options = new ArrayList<>();
        int currentWeek = new CookieFlagStore(context).getSchoolWeek();
        Calendar today = Calendar.getInstance();
        // 本周该课所在那天：周一为 0
        int todayIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int week = Math.max(currentWeek, course.getStartWeek()); options.size() < count && week <= course.getEndWeek(); week++) {
            if (course.getWeekType() != 0 && week % 2 != course.getWeekType() % 2) continue;
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, (week - currentWeek) * 7 + course.getWeekDay() - todayIndex + 1);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            if (day.getTimeInMillis() <= System.currentTimeMillis()) continue;
            options.add(new EndTimeOption("第" + week + "周上完课后", day.getTimeInMillis()));
        }
        return options;
    }

    public static class EndTimeOption {
        private final String label;
        private final long time;

        /**
         * @param time 失效时刻（毫秒），0 表示自己选日期
         */
        public EndTimeOption(String label, long time) {
            this.label = label;
            this.time = time;
        }

        public String getLabel() {
            return label;
        }

        public long getTime() {
            return time;
        }
    }
}
