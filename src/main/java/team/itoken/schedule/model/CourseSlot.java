package team.itoken.schedule.model;

import java.util.ArrayList;

/**
 * 某一周课表中的一个格子（某天的某一大节），可能有多门课程重叠。
 */
public class CourseSlot {

    private int period;
    private int week;
    private ArrayList<Course> courses = new ArrayList<>();

    public CourseSlot(int period, int week) {
        this.period = period;
        this.week = week;
    }

    void add(Course course) {
        courses.add(course);
    }

    public boolean isEmpty() {
        return courses.isEmpty();
    }

    /** 大节数 1~5 */
    public int getPeriod() {
        return period;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    /**
     * 格子中显示的课程：优先本周有课的那一门，否则为第一门
     */
    public Course getCourse() {
        for (Course course : courses) {
            if (course.isInWeek(week)) {
                return course;
            }
        }
        return courses.isEmpty() ? null : courses.get(0);
    }

    /** 显示的课程本周是否上课 */
    public boolean isThisWeek() {
        Course course = getCourse();
        return course != null && course.isInWeek(week);
    }

    public boolean hasOverlap() {
        return courses.size() > 1;
    }
}
