package com.torberia.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.main.R;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.note.model.NoteCourseArgs;

/**
 * 编辑课程：周视图（意图中的 "editMap" 预填表单）承载 ScheduleAddCourseFragment；
 * 课表网格 TimeTableView（空的 extras，添加课程）与笔记页（editCourse）承载 ScheduleEditCourseFragment
 */
public class ScheduleEditCourseActivity extends AppCompatActivity {
    /** editCourse 放进意图的课程（Course）、节次与星期（都从 0 起） */
    public static final String COURSE_LESSON = "course_lesson";
    public static final String COURSE_SECTION = "course_section";
    public static final String COURSE_DAYOFWEEK = "course_dayofweek";

    /**
     * 编辑笔记页的课程
     */
    public static Intent editCourse(Context context, NoteCourseArgs args) {
        Course course = new Course(args.getId(), args.getName(), args.getTeacher(), args.getPlace(),
                args.getScore(), args.getTime());
        course.setWeekType(args.getWeekType());
        Intent intent = new Intent(context, ScheduleEditCourseActivity.class);
        intent.putExtra(COURSE_LESSON, course);
        intent.putExtra(COURSE_SECTION, args.getTimeSlot());
        intent.putExtra(COURSE_DAYOFWEEK, args.getWeekDay());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑课程");
        Bundle extras = getIntent().getExtras();
        if (extras != null && (extras.isEmpty() || extras.containsKey(COURSE_LESSON))) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new ScheduleEditCourseFragment())
                        .commit();
            }
            return;
        }
        setContentView(R.layout.activity_schedule_add_course);
    }
}
