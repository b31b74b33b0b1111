package com.torberia.schedule.util;

/**
 * 按课程号查询课程的补充信息。
 * 本地没有课程号索引（课表数据只含名称、教师、地点、周次和学分），查不到时返回空串。
 */
public class CourseQuery {

    public static String queryInfo(String courseNo) {
        return "";
    }
}
