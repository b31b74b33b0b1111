package com.torberia.countdown.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日程时间的格式转换，时间都以秒计。
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 秒 → yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** yyyy-MM-dd HH:mm:ss → 秒，无法解析时为 0 */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 距离给定时间还有多少秒，已过去时为负数 */
    public static long secondsUntil(String time) {
        return parseTime(time) - System.currentTimeMillis() / 1000L;
    }

    /** 剩余秒数 → “x天x小时x分” */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "已结束";
        }
        long days = seconds / (24 * 60 * 60);
        long hours = seconds % (24 * 60 * 60) / (60 * 60);
        long minutes = seconds % (60 * 60) / 60;
        if (days > 0) {
            return "剩余" + days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return "剩余" + hours + "小时" + minutes + "分";
        }
        return "剩余" + minutes + "分";
    }
}
