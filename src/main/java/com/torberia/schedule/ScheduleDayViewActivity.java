package com.torberia.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.main.R;

/**
 * 课表日视图：承载 ScheduleDayViewFragment（七天分页，可创建桌面快捷方式）
 */
public class ScheduleDayViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_day_view);
        setTitle("课表日视图");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
