package team.itoken.schedule.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 一学期的全部课程。
 * 数据格式与掌理课表接口相同：{"course":[7天][5大节]，每格为 null 或 [{id,name,teacher,place,time,score}]}，
 * 另有 "start_date"（第1周周一，yyyy-MM-dd），缺省时以本周为第1周。
 */
public class CourseList {

    private static final String LOG_TAG = "CL_iz_v3";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** 每个大节的起始小节和小节数 */
    public static final int[] SLOT_START = {1, 3, 6, 9, 11};
    public static final int[] SLOT_LENGTH = {2, 3, 3, 2, 3};

    private ArrayList<Course> courses = new ArrayList<>();
    private Date startDate;

    /**
     * 解析课表数据，数据为空或格式有误时返回null
     */
    public static CourseList fromData(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONArray days = json.getJSONArray("course");
            CourseList list = new CourseList();
            for (int i = 0; i < days.length() && i < 7; i++) {
                JSONArray slots = days.optJSONArray(i);
                if (slots == null) {
                    continue;
                }
                for (int j = 0; j < slots.length() && j < 5; j++) {
                    JSONArray items = slots.optJSONArray(j);
                    if (items == null) {
                        continue;
                    }
                    for (int k = 0; k < items.length(); k++) {
                        list.courses.add(parseCourse(items.getJSONObject(k), i + 1, j + 1));
                    }
                }
            }
            String start = json.optString("start_date", "");
            if (start.isEmpty()) {
                list.startDate = mondayOf(System.currentTimeMillis());
            } else {
                list.startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(start);
            }
            return list;
        } catch (Exception e) {
            Log.d(LOG_TAG, "fromData: " + e);
            return null;
        }
    }

    /**
     * "time" 形如 "第1-16周"、"第2-8双周"、"单3-15周"
     */
    private static Course parseCourse(JSONObject obj, int day, int period) throws Exception {
        String week = obj.getString("time").replace("周", "").replace("第", "");
        int weekType = 0;
        if (week.contains("双")) {
            weekType = 2;
            week = week.replace("双", "");
        } else if (week.contains("单")) {
            weekType = 1;
            week = week.replace("单", "");
        }
        String[] range = week.trim().split("-");
        int startWeek = Integer.parseInt(range[0].trim());
        int endWeek = Integer.parseInt(range[range.length - 1].trim());
        return new Course(obj.optString("id", "0"), obj.optString("name"), obj.optString("place"),
                obj.optString("teacher"), obj.optString("score"), day, period,
                SLOT_START[period - 1], SLOT_LENGTH[period - 1], startWeek, endWeek, weekType);
    }

    private static Date mondayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1 - dayOfWeek(time));
        return calendar.getTime();
    }

    /**
     * 星期几，周一为1，周日为7
     */
    public static int dayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /** 第1周周一 */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * 当前周次；开学前为0，第25周以后为26（假期）
     */
    public int getCurrentWeek() {
        long days = (mondayOf(System.currentTimeMillis()).getTime() - startDate.getTime() + DAY / 2) / DAY;
        int week = (int) Math.floor(days / 7.0) + 1;
        return week < 0 ? 0 : (week > 26 ? 26 : week);
    }

    /**
     * 第week周的课表
     *
     * @param includeOthers   是否包含本周不上的课
     * @param includeSelected 是否包含自己添加的课程
     */
    public WeekSchedule getWeekSchedule(int week, boolean includeOthers, boolean includeSelected) {
        CourseSlot[][] slots = new CourseSlot[7][5];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 5; j++) {
                slots[i][j] = new CourseSlot(j + 1, week);
            }
        }
        for (Course course : courses) {
            if (!includeOthers && !course.isInWeek(week)) {
                continue;
            }
            if (!includeSelected && !"0".equals(course.getId())) {
                continue;
            }
            slots[course.getDayOfWeek() - 1][course.getPeriod() - 1].add(course);
        }
        return new WeekSchedule(slots);
    }

    /**
     * 从time起（含正在上的课）接下来的至多count次课，按时间先后排列
     */
    public ArrayList<Course> getUpcomingCourses(long time, int count) {
        ArrayList<Course> upcoming = new ArrayList<>();
        long today = mondayOf(time).getTime() + (dayOfWeek(time) - 1) * DAY;
        for (int week = Math.max(getCurrentWeek(), 1); week <= 25; week++) {
            for (int day = 1; day <= 7; day++) {
                long date = startDate.getTime() + ((week - 1) * 7 + day - 1) * DAY;
                if (date < today - DAY / 2) {
                    continue;
                }
                for (Course course : courses) {
                    if (course.getDayOfWeek() != day || !course.isInWeek(week)) {
                        continue;
                    }
                    if (date < today + DAY / 2 && course.timeSinceEnd(time) >= 0) {
                        continue;       // 今天已经下课
                    }
                    upcoming.add(course.atWeek(week));
                    if (upcoming.size() >= count) {
                        return upcoming;
                    }
                }
            }
        }
        return upcoming;
    }

    /**
     * 一周的课表，slots[星期-1][大节-1]
     */
    public static class WeekSchedule {
        private CourseSlot[][] slots;

        WeekSchedule(CourseSlot[][] slots) {
            this.slots = slots;
        }

        public CourseSlot[][] getSlots() {
            return slots;
        }
    }
}
