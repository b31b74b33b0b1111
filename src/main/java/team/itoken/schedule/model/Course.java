package team.itoken.schedule.model;

import java.util.Calendar;

/**
 * 一门课程（某一大节中的一项）。
 * 星期 dayOfWeek 为 1~7（周一为1），大节 period 为 1~5，小节 start 为 1~13，length 为占用的小节数。
 * week 仅在由 {@link CourseList#getUpcomingCourses(long, int)} 得到的课程上有值，表示该次上课所在的周次。
 */
public class Course {

    /** 每个小节的上课时间（时、分），下标为小节数 - 1 */
    private static final int[][] PERIOD_BEGIN = {
            {8, 0}, {8, 50}, {10, 5}, {10, 55}, {11, 45}, {14, 0}, {14, 50},
            {15, 40}, {16, 45}, {17, 35}, {19, 0}, {19, 50}, {20, 40}};
    /** 每小节45分钟 */
    private static final int PERIOD_MINUTES = 45;

    private String id = "0";
    private String name = "";
    private String place = "";
    private String teacher = "";
    private String score = "";
    private int dayOfWeek;
    private int period;
    private int start;
    private int length;
    private int startWeek;
    private int endWeek;
    private int weekType;       // 0：每周；1：单周；2：双周
    private int week;

    public Course(String id, String name, String place, String teacher, String score,
                  int dayOfWeek, int period, int start, int length,
                  int startWeek, int endWeek, int weekType) {
        this.id = id;
        this.name = name;
        this.place = place;
        this.teacher = teacher;
        this.score = score;
        this.dayOfWeek = dayOfWeek;
        this.period = period;
        this.start = start;
        this.length = length;
        this.startWeek = startWeek;
        this.endWeek = endWeek;
        this.weekType = weekType;
    }

    /**
     * 复制一份并记下所在周次
     */
    Course atWeek(int week) {
        Course c = new Course(id, name, place, teacher, score, dayOfWeek, period, start, length,
                startWeek, endWeek, weekType);
        c.week = week;
        return c;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getPlace() { return place; }

    public String getTeacher() { return teacher; }

    public String getScore() { return score; }

    public int getDayOfWeek() { return dayOfWeek; }

    public int getPeriod() { return period; }

    public int getStart() { return start; }

    public int getLength() { return length; }

    public int getStartWeek() { return startWeek; }

    public int getEndWeek() { return endWeek; }

    public int getWeekType() { return weekType; }

    public int getWeek() { return week; }

    public int getStartPeriod() { return start; }

    public int getEndPeriod() { return start + length - 1; }

    /**
     * 周次文字，如 "第1-16周"、"第1-15单周"
     */
    public String getWeekText() {
        return "第" + startWeek + "-" + endWeek + (weekType == 1 ? "单" : weekType == 2 ? "双" : "") + "周";
    }

    /**
     * 上课时间，如 "08:00-09:35"
     */
    public String getTimeDetail() {
        int[] begin = PERIOD_BEGIN[start - 1];
        int[] last = PERIOD_BEGIN[getEndPeriod() - 1];
        int endMinutes = last[0] * 60 + last[1] + PERIOD_MINUTES;
        return String.format("%02d:%02d-%02d:%02d", begin[0], begin[1], endMinutes / 60, endMinutes % 60);
    }

    /**
     * 第week周是否有这门课（在起止周内且单双周相符）
     */
    public boolean isInWeek(int week) {
        if (week < startWeek || week > endWeek) {
            return false;
        }
        return weekType == 0 || week % 2 == weekType % 2;
    }

    /**
     * 当天上课时刻到time的毫秒数，尚未开始时为负
     */
    public long timeSinceStart(long time) {
        int[] begin = PERIOD_BEGIN[start - 1];
        return time - timeOfDay(time, begin[0] * 60 + begin[1]);
    }

    /**
     * 当天下课时刻到time的毫秒数，尚未下课时为负
     */
    public long timeSinceEnd(long time) {
        int[] last = PERIOD_BEGIN[getEndPeriod() - 1];
        return time - timeOfDay(time, last[0] * 60 + last[1] + PERIOD_MINUTES);
    }

    private static long timeOfDay(long day, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return name + "@" + place + " 周" + dayOfWeek + " 第" + getStartPeriod() + "-" + getEndPeriod()
                + "节 " + getWeekText();
    }
}
