package com.torberia.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.main.R;

/**
 * 编辑课程：承载 ScheduleAddCourseFragment，意图中的 "editMap" 预填表单
 */
public class ScheduleEditCourseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add_course);
        setTitle("编辑课程");
    }
}
