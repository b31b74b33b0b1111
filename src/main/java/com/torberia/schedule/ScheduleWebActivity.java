/*
 * Only sets activity_schedule_web as its content; onCreate does no other setup.
 */
package com.torberia.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.main.R;

public class ScheduleWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_web);
    }
}
