package team.itoken.schedule;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 课表插件的本地存储：学号、密码、课表数据和最后更新时间
 */
public class CourseStorage {

    private static final String PREFS_NAME = "token_schedule";
    private static final String KEY_SNO = "sno";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_COURSE_DATA = "course_data";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    private SharedPreferences preferences;

    public CourseStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSno() {
        return preferences.getString(KEY_SNO, "");
    }

    public void setSno(String sno) {
        preferences.edit().putString(KEY_SNO, sno).apply();
    }

    public String getPwd() {
        return preferences.getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        preferences.edit().putString(KEY_PWD, pwd).apply();
    }

    public String getScheduleData() {
        return preferences.getString(KEY_COURSE_DATA, "");
    }

    public void setCourseData(String data) {
        preferences.edit().putString(KEY_COURSE_DATA, data).apply();
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }
}
