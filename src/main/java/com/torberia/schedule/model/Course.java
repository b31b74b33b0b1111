package com.torberia.schedule.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Serializable course record holding name, teacher, place, credits, an inclusive week range, and a
 * week type: 0 for every week, 1 for odd weeks, 2 for even weeks. The constructors fill it from
 * timetable JSON, custom-course JSON, edit-form text or plain values. Any field a parser cannot
 * read keeps its default ("unknown", -1, 0, "0" or ""). getWeekText turns the range back into the
 * timetable time format, and getColorIndex gives the same number for the same name.
 */
public class Course implements Serializable {
    public String name = "unknown";
    public String teacher = "unknown";
    public String place = "unknown";
    public int weekType = 0; //0：全部;1：单周;2：双周
    public int startWeek = -1;
    public int endWeek = -1;
    public String score = "unknown";
    /** 课程号与补充信息，课表数据中没有时保持默认值 */
    public String courseNo = "unknown";
    public String info = "";
    /** 课程 id，"0" 为教务处课表中的课程，其余为自定义课程 */
    public String id = "0";
    /** 学期类别与学期，课表数据中没有时为 "0" 与空串（详情页不显示学期一行） */
    public String termType = "0";
    public String term = "";

    /**
     * 空课位的占位课程，各字段为默认值
     */
    public Course() {
    }

    /**
     * custom 为 true 时按自定义课程的格式解析：{"name","classroom","teacher":{"name"},
     * "time":{"start","end","odd"}}，odd 为 ""（每周）、"单" 或 "双"；为 false 时同 Course(JSONObject)
     */
    public Course(JSONObject obj, boolean custom) {
        // The non-custom case parses through Course(JSONObject) and copies name, teacher, place,
        // week type, range, credits and id. courseNo, info, termType and term stay at their
        // defaults.
        if (!custom) {
            Course course = new Course(obj);
            name = course.name;
            teacher = course.teacher;
            place = course.place;
            weekType = course.weekType;
            startWeek = course.startWeek;
            endWeek = course.endWeek;
            score = course.score;
            id = course.id;
            return;
        }
        // Each opt call keeps the current default when its key is missing, so an object without
        // "classroom" leaves place as "unknown".
        name = obj.optString("name", name);
        id = obj.optString("id", id);
        place = obj.optString("classroom", place);
        JSONObject teacherObj = obj.optJSONObject("teacher");
        if (teacherObj != null) teacher = teacherObj.optString("name", teacher);
        JSONObject time = obj.optJSONObject("time");
        if (time != null) {
            startWeek = time.optInt("start", startWeek);
            endWeek = time.optInt("end", endWeek);
            String odd = time.optString("odd");
            // "单" is checked before "双", so a value holding both counts as odd weeks. Any other
            // value, including a missing "odd", means every week.
            weekType = odd.contains("单") ? 1 : odd.contains("双") ? 2 : 0;
        }
    }

    /**
     * 编辑表单的课程：weekText 如 "第01-16周"、"第01-15单周"
     */
    public Course(String id, String name, String teacher, String place, String score, String weekText) {
        this.id = id;
        this.name = name;
        this.teacher = teacher;
        this.place = place;
        this.score = score;
        weekType = weekText.contains("单") ? 1 : weekText.contains("双") ? 2 : 0;
        // With the markers removed, "第01-15单周" becomes "01-15", which gives startWeek 1 and
        // endWeek 15 below.
        String week = weekText.replace("周", "").replace("第", "").replace("单", "").replace("双", "");
        try {
            startWeek = Integer.parseInt(week.split("-")[0]);
            endWeek = Integer.parseInt(week.split("-")[1]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public Course(String name, String teacher, String place, int weekType, int startWeek, int endWeek, String score) {
        this.name = name;
        this.teacher = teacher;
        this.place = place;
        this.weekType = weekType;
        this.startWeek = startWeek;
        this.endWeek = endWeek;
        this.score = score;
    }

    public Course(JSONObject obj) {
        try {
            // A "time" such as "第03-17双周" loses "周" and "第" and becomes "03-17双". The even marker
            // is checked first, which sets type 2 and leaves "03-17", so startWeek is 3 and
            // endWeek is 17.
            String week = obj.getString("time").replace("周", "").replace("第", "");
            if (week.contains("双")) {
                weekType = 2;
                week = week.replace("双", "");
            } else if (week.contains("单")) {
                weekType = 1;
                week = week.replace("单", "");
            }
            // A value without "-" is a single week. A value with non-digits throws an unchecked
            // exception; it is caught below and the fields not yet read keep their defaults.
            String[] range = week.split("-");
            startWeek = Integer.parseInt(range[0]);
            endWeek = Integer.parseInt(range[range.length - 1]);
            name = obj.getString("name");
            place = obj.getString("place");
            teacher = obj.getString("teacher");
            score = obj.getString("score");
            // id is optional. For the keys above, getString throws when the key is missing, and
            // parsing stops at that point.
            id = obj.optString("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }

    public int getStartWeek() {
        return startWeek;
    }

    public void setStartWeek(int startWeek) {
        this.startWeek = startWeek;
    }

    public int getEndWeek() {
        return endWeek;
    }

    public void setEndWeek(int endWeek) {
        this.endWeek = endWeek;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCourseNo() {
        return courseNo;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getTermType() {
        return termType;
    }

    public String getTerm() {
        return term;
    }

    /**
     * 周次文字，与课表数据的 time 同一格式，如 "第01-16周"、"第01-15单周"
     */
    public String getWeekText() {
        // Weeks are padded to two digits: start 1, end 15 and type 1 give "第01-15单周". Both the
        // edit-form and the timetable constructors parse that text back to the same range and
        // type.
        return String.format("第%02d-%02d%s周", startWeek, endWeek, weekType == 1 ? "单" : weekType == 2 ? "双" : "");
    }

    /**
     * 课程格子的颜色序号：同名课程同色
     */
    public int getColorIndex() {
        // Courses with equal names have equal hash codes and so get the same value. The value is
        // not limited to a small range.
        return Math.abs(name.hashCode());
    }
}
