package com.torberia.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.main.R;

/**
 * 添加课程：只承载 ScheduleAddCourseFragment（意图附加数据为空即为添加）
 */
public class ScheduleAddCourseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add_course);
        setTitle("添加课程");
    }
}
