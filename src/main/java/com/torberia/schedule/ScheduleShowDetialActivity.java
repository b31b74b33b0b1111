package com.torberia.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 同一节次有多门课时的课程详情：承载 ScheduleShowDetialFrag（左右滑动切换课程），
 * 课程列表、节次和星期由 TimeTableView 放在意图里
 */
public class ScheduleShowDetialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("课程详情");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ScheduleShowDetialFrag())
                    .commit();
        }
    }
}
