/*
 * Decides where the app goes after the splash delay. A logged-in user with stored StuInfo goes to
 * BusSquare; otherwise the login screen opens, and when no StuInfo exists the settings are cleared
 * first and any login name and course data left in JwcPreferences are moved into ScheduleStore.
 * When isLoggedIn is false but StuInfo exists, no migration happens.
 */
package com.torberia.mainlogin;

import android.content.Intent;
import android.util.Log;

import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.JwcPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.schedule.data.ScheduleStore;

/**
 * 启动页结束后跳转到 BusSquare 或 JwcLoginActivity 的 Task
 */
class SplashNavigationTask implements Runnable {
    final SplashActivity activity;

    SplashNavigationTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SettingsPrefs settingsPrefs = new SettingsPrefs(activity);
        StuInfoStore stuInfoStore = new StuInfoStore(activity);
        StuInfo stuInfo = stuInfoStore.getStuInfo();
        if (settingsPrefs.isLoggedIn() && stuInfo != null) {
            Intent intent = new Intent(activity, BusSquare.class);
            activity.startActivity(intent);
            // finish removes the splash from the back stack; System.gc only requests a collection.
            activity.finish();
            System.gc();
        } else {
            //判断是否需要将1.0数据复制过来
            if (stuInfo == null) {
                settingsPrefs.clearAll();
                //无数据，清空所有数据并重新登录
                String studentId = JwcPreferences.getInstance(activity).getLoginName();
                String schedule = JwcPreferences.getInstance(activity).getCourseData();
                // Clearing comes after both values are read, otherwise the migrated schedule would
                // be lost.
                JwcPreferences.getInstance(activity).clearPrefs();
                Log.d("SplashMigration", "学号：" + studentId + "登录了1.x版本的掌理，他的课表数据为:" + schedule);
                //转化成2.0的课表数据
                ScheduleStore scheduleStore = new ScheduleStore(activity);
                scheduleStore.setSno(studentId);
                scheduleStore.setCourse(schedule);
            }
            Intent intent = new Intent(activity, JwcLoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
            System.gc();
        }
    }
}
