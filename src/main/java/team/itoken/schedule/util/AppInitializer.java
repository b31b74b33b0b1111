package team.itoken.schedule.util;

import android.app.Application;

import team.itoken.schedule.widget.ScheduleWidgetProvider_4_2;

/**
 * 课表模块的初始化：进程内只做一次，用本地课表数据刷新桌面小部件
 */
public class AppInitializer {

    private static boolean initialized = false;

    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        ScheduleWidgetProvider_4_2.refreshWidget(application);
    }
}
