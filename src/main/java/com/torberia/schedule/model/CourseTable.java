/*
 * Reads the stored timetable JSON from ScheduleStore on every call. Its "course" array holds one
 * entry per day, and each day holds period slots that are either null or an array of course
 * objects. getCourseCell turns one slot into string maps for the detail list. getWeekCourses
 * picks, for each of five periods in a day, the first course taught in a given week.
 * getWeekCourses stores the week in weekNumber, which isWeekTypeMatch reads, so the week must be
 * set before that check runs.
 */
package com.torberia.schedule.model;

import android.content.Context;

import com.torberia.bus.commen.DateUtils;
import com.torberia.schedule.data.ScheduleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTable {

    private Context context;
    private ScheduleStore storage;
    private int weekNumber;

    public CourseTable(Context context) {
        this.context = context;
        this.storage = new ScheduleStore(context);
    }

    /**
     * dayIndex and periodIndex start at 0. A JSON error, such as a missing key or index, is
     * printed, and the maps built up to that point are returned.
     */
    public List<Map<String, String>> getCourseCell(int dayIndex, int periodIndex) {
        JSONArray array;
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        try {
            JSONObject jsonObj = new JSONObject(storage.getCourseData());
            array = jsonObj.getJSONArray("course");
            array = array.getJSONArray(dayIndex);

            if (array.get(periodIndex).toString() == "null")
                return listItems;

            JSONArray array1 = new JSONArray(array.get(periodIndex).toString());
            for (int i = 0; i < array1.length(); i++) {
                JSONObject jsonObject = array1.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("cid", jsonObject.getString("id"));
                map.put("cname", jsonObject.getString("name"));
                map.put("cteacher", jsonObject.getString("teacher"));
                map.put("cplace", jsonObject.getString("place"));
                map.put("cweek", jsonObject.getString("time"));
                map.put("cscore", jsonObject.getString("score"));
                // "cclass" labels the cell: the weekday text from DateUtils, then "第" plus the
                // period number plus "大节", so periodIndex 2 gives "第3大节".
                map.put("cclass", (DateUtils.getChineseWeekday(dayIndex) + (("第" + String.valueOf(periodIndex + 1)) + "大节")));
                listItems.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listItems;
    }

    public List<Map<String, Object>> getWeekCourses(int dayIndex, int week) {
        JSONArray array;
        weekNumber = week;
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // One map is added once per period read, so every element of the returned list is this
        // same map. It holds the keys "0" to "4", each mapped to a Course or "".
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            JSONObject jsonObj = new JSONObject(storage.getCourseData());
            array = jsonObj.getJSONArray("course");
            array = array.getJSONArray(dayIndex);

            // Five periods per day are read. A JSON error in one period is caught inside the loop,
            // so that period is not added and its key stays absent.
            for (int i = 0; i < 5; i++) {
                try {
                    if (array.get(i).toString() == "null") {
                        map.put(String.valueOf(i), "");
                    } else {
                        JSONArray array1 = new JSONArray(array.get(i).toString());

                        int j;
                        // The first match wins. When a slot holds two courses, the first one whose
                        // range holds the week and whose type fits is kept.
                        for (j = 0; j < array1.length(); j++) {
                            JSONObject obj = array1.getJSONObject(j);
                            Course course = new Course(obj);
                            boolean weekMatch = course.getStartWeek() <= week && course.getEndWeek() >= week;
                            if (weekMatch && isWeekTypeMatch(course)) {
                                map.put(String.valueOf(i), course);
                                break;
                            }
                        }
                        // j reaches the array length only when nothing matched, because a match
                        // leaves the loop early with break.
                        if (j == array1.length())
                            map.put(String.valueOf(i), "");
                    }
                    listItems.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listItems;
    }

    /**
     * Compares the week type with the parity of weekNumber from the last getWeekCourses call. Week
     * 7 gives parity 1, so type 1 matches and type 2 does not. Types other than 1 and 2 always
     * match.
     */
    public boolean isWeekTypeMatch(Course course) {
        int weekInvert = weekNumber % 2;
        switch (course.weekType) {
            case 0:
                return true;
            case 1:
                if (weekInvert == 0)
                    return false;
                return true;
            case 2:
                if (weekInvert == 0)
                    return true;
                return false;
            default:
                return true;
        }
    }
}
