/*
 * Builds a week grid from the timetable day array: one list of CourseDay cells per day, with one
 * cell per period slot. It can also produce a copy that holds only the courses taught in a given
 * week. weekNumber stays -1 for a grid built from JSON and holds the week for a filtered grid.
 */
package com.torberia.schedule.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WeekTable {
    public int weekNumber = -1;
    private ArrayList<ArrayList<CourseDay>> days = new ArrayList<ArrayList<CourseDay>>(7);

    public WeekTable(ArrayList<ArrayList<CourseDay>> days, int weekNumber) {
        this.days = days;
        this.weekNumber = weekNumber;
    }

    public WeekTable(JSONArray dayArray) {
        for (int i = 0; i < dayArray.length(); i++) {
            ArrayList<CourseDay> periods = new ArrayList<CourseDay>(5);
            try {
                JSONArray periodArray = dayArray.getJSONArray(i);
                for (int j = 0; j < periodArray.length(); j++) {
                    CourseDay courseDay = new CourseDay(i, j);
                    try {
                        // A slot whose text is "null", in any letter case, stays an empty cell and
                        // is not parsed. Every slot still produces a cell at its own day and
                        // period index.
                        if (!periodArray.get(j).toString().toLowerCase().equals("null")) {
                            courseDay.loadCourses(periodArray.getJSONArray(j));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    periods.add(courseDay);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.days.add(periods);
        }
    }

    /**
     * Each cell is filtered through CourseDay.filterByWeek, which also sets matchedCourses on the
     * source cell. The source grid's course lists stay as they are.
     */
    public WeekTable filterByWeek(int weekNumber) {
        ArrayList<ArrayList<CourseDay>> filtered = new ArrayList<ArrayList<CourseDay>>(7);
        for (ArrayList<CourseDay> courseDays : this.days) {
            ArrayList<CourseDay> filteredDays = new ArrayList<CourseDay>(5);
            for (CourseDay courseDay : courseDays) {
                filteredDays.add(courseDay.filterByWeek(weekNumber));
            }
            filtered.add(filteredDays);
        }
        return new WeekTable(filtered, weekNumber);
    }
}
