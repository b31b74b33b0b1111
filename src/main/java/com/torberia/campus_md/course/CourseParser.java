package com.torberia.campus_md.course;

import com.torberia.schedule.model.Course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 解析课程数组 course_info，每一项为一门课程
 */
public class CourseParser {

    private JSONArray rawData;
    private List<Course> courses = new ArrayList<>();

    public CourseParser(JSONArray courseArray) throws JSONException {
        this.rawData = courseArray;
        for (int i = 0; i < courseArray.length(); i++) {
            courses.add(new Course(courseArray.getJSONObject(i)));
        }
    }

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * 原始的课程数组，用于缓存
     */
    public String getRawData() {
        return rawData.toString();
    }
}
