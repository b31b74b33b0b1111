/*
 * One timetable cell: a day, a period, and the courses stored there. filterByWeek keeps only the
 * courses taught in a given week and returns them as a new cell for the same day and period. The
 * filtered list is also kept in matchedCourses, so each call overwrites the result of the previous
 * one.
 */
package com.torberia.schedule.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseDay {

    public ArrayList<Course> courses;
    public int periodIndex;
    public int dayIndex;

    public ArrayList<Course> matchedCourses;

    public CourseDay(ArrayList<Course> courses, int periodIndex, int dayIndex) {
        this.courses = courses;
        this.periodIndex = periodIndex;
        this.dayIndex = dayIndex;
    }

    public CourseDay(int dayIndex, int periodIndex) {
        this.dayIndex = dayIndex;
        this.periodIndex = periodIndex;
        this.courses = new ArrayList<Course>(2);
    }

    /**
     * Appends one Course per JSON object. A JSONException ends the loop and keeps the courses
     * added so far.
     */
    public void loadCourses(JSONArray coursesArray) {
        try {
            for (int i = 0; i < coursesArray.length(); i++) {
                this.courses.add(new Course(coursesArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CourseDay filterByWeek(int weekNumber) {
        this.matchedCourses = new ArrayList<Course>(2);
        for (Course course : this.courses) {
            // Both bounds are inclusive, so a course for weeks 1-16 matches in week 1 and in week
            // 16.
            if (weekNumber < course.startWeek || weekNumber > course.endWeek)
                continue;
            // Parity check: type 1 needs an odd week because 1 % 2 is 1, and type 2 needs an even
            // week because 2 % 2 is 0. Week 4 therefore drops a type 1 course.
            if (course.weekType != 0 && weekNumber % 2 != course.weekType % 2)
                continue;
            this.matchedCourses.add(course);
        }
        // The returned cell and this cell share the same matchedCourses list.
        return new CourseDay(this.matchedCourses, this.periodIndex, this.dayIndex);
    }

    public boolean hasCourses() {
        return !this.courses.isEmpty();
    }

    /** 星期，0 为周一 */
    public int getDay() {
        return dayIndex;
    }

    /** 大节，从 0 起 */
    public int getSection() {
        return periodIndex;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    /**
     * 第 week 周在上的课程
     */
    public ArrayList<Course> getCoursesInWeek(int week) {
        return filterByWeek(week).courses;
    }
}
