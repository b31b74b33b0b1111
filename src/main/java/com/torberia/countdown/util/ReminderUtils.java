package com.torberia.countdown.util;

import android.content.Context;

import com.torberia.bus.main.R;

/**
 * 提醒的取值（countdown_reminder_value，小时）与文字（countdown_reminder_label）一一对应。
 */
public class ReminderUtils {

    public static String[] getReminderLabels(Context context) {
        return context.getResources().getStringArray(R.array.countdown_reminder_label);
    }

    public static int getReminderIndex(Context context, int reminder) {
        int[] values = context.getResources().getIntArray(R.array.countdown_reminder_value);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == reminder) {
                return i;
            }
        }
        return 0;
    }

    public static String getReminderLabel(Context context, int reminder) {
        return getReminderLabels(context)[getReminderIndex(context, reminder)];
    }
}
