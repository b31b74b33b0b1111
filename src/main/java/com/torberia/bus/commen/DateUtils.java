/*
 * Parses dates written as year-month-day strings split on hyphens and compares them with each
 * other or with today's local date, giving day differences, order checks and weekday labels.
 * todayParts builds today's date as unpadded numbers. daysUntil and isDateInRange join those
 * numbers into the same hyphen form and pass them to daysBetween or isNotBefore, which turn both
 * strings into Calendar instants in the default time zone. hoursBetween works on raw millisecond
 * values instead, and the two weekday methods map a number to a label.
 */
package com.torberia.bus.commen;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    private static final int INDEX_YEAR = 0;

    private static final int INDEX_MONTH = 1;

    private static final int INDEX_DAY = 2;

    /**
     * Returns {year, month, day} for now in the default time zone, placed by the INDEX_ constants;
     * the month is moved from Calendar's zero-based value to 1–12, so March gives 3.
     */
    private static int[] todayParts() {
        int[] parts = {0, 0, 0};

        GregorianCalendar d = new GregorianCalendar();
        parts[INDEX_YEAR] = d.get(Calendar.YEAR);
        parts[INDEX_MONTH] = d.get(Calendar.MONTH) + 1;
        parts[INDEX_DAY] = d.get(Calendar.DATE);
        return parts;
    }

    private Date currentDate() {
        Calendar today = GregorianCalendar.getInstance();
        today.get(Calendar.DAY_OF_YEAR);

        System.out.print(new Date().toString());

        return new Date();
    }

    public static int daysUntil(String date) {
        int[] parts = todayParts();
        // Today's fields are joined without zero padding (3, not 03), which Integer.parseInt reads
        // either way; today is passed as end, so a future date gives a positive count.
        return daysBetween(date, parts[INDEX_YEAR] + "-" + parts[INDEX_MONTH] + "-" + parts[INDEX_DAY]);
    }

    /**
     * Returns start minus end in days; each string needs three numeric hyphen-separated fields or
     * parsing throws ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    public static int daysBetween(String start, String end) {
        String startDateParts[] = start.split("-");
        String endDateParts[] = end.split("-");
        int start_year = Integer.parseInt(startDateParts[0]);
        int start_month = Integer.parseInt(startDateParts[1]);
        int start_day = Integer.parseInt(startDateParts[2]);

        int end_year = Integer.parseInt(endDateParts[0]);
        int end_month = Integer.parseInt(endDateParts[1]);
        int end_day = Integer.parseInt(endDateParts[2]);

        // getInstance keeps the current time of day and set replaces only year, month and day, so
        // both instants share nearly the same clock time; a daylight-saving shift of one hour
        // gives, say, 46.96 days, which rounds to 47.
        Calendar cal = Calendar.getInstance();
        cal.set(start_year, start_month - 1, start_day);
        Calendar calend = Calendar.getInstance();
        calend.set(end_year, end_month - 1, end_day);

        long l1 = cal.getTimeInMillis();
        long l2 = calend.getTimeInMillis();
        // Rounding to the nearest whole day absorbs the small gap between the two instants.
        return (int) Math.round((l1 - l2) / 86400000.0);
    }

    /**
     * True when today lies from rangeBegin to rangeEnd, inclusive at both ends, because
     * isNotBefore treats equal dates as in order.
     */
    public static boolean isDateInRange(String rangeBegin, String rangeEnd) {
        int[] parts = todayParts();

        return isNotBefore(rangeBegin, parts[INDEX_YEAR] + "-" + parts[INDEX_MONTH] + "-" + parts[INDEX_DAY]) &&
                isNotBefore(parts[INDEX_YEAR] + "-" + parts[INDEX_MONTH] + "-" + parts[INDEX_DAY], rangeEnd);
    }

    /**
     * Returns false only when date2's instant is strictly earlier than date1's, so equal dates
     * give true; unlike daysBetween, the raw milliseconds are compared without rounding.
     */
    public static boolean isNotBefore(String date1, String date2) {
        boolean isAfter = true;
        String startDateParts[] = date1.split("-");
        String endDateParts[] = date2.split("-");
        int start_year = Integer.parseInt(startDateParts[0]);
        int start_month = Integer.parseInt(startDateParts[1]);
        int start_day = Integer.parseInt(startDateParts[2]);

        int end_year = Integer.parseInt(endDateParts[0]);
        int end_month = Integer.parseInt(endDateParts[1]);
        int end_day = Integer.parseInt(endDateParts[2]);

        Calendar start = Calendar.getInstance();
        start.set(start_year, start_month - 1, start_day);
        Calendar end = Calendar.getInstance();
        end.set(end_year, end_month - 1, end_day);

        long l1 = start.getTimeInMillis();
        long l2 = end.getTimeInMillis();

        if (l2 - l1 < 0) {
            isAfter = false;
        }

        return isAfter;
    }

    public static String getWeekdayName() {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
                "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // from Sunday; Wednesday (4) maps to index 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static int hoursBetween(long time, long l) {
        // Integer division truncates toward zero, so 5,400,000 ms (1.5 hours) gives 1 and the same
        // gap reversed gives -1.
        return (int) ((time - l) / (3600 * 1000));
    }

    /**
     * Index 0 maps to Monday's label and 6 to Sunday's, unlike getWeekdayName which starts at
     * Sunday; any other value returns the empty string.
     */
    public static String getChineseWeekday(int dayOfWeek) {
        String chineseDay = "";
        switch (dayOfWeek) {
            case 0:
                chineseDay = "周一";
                break;
            case 1:
                chineseDay = "周二";
                break;
            case 2:
                chineseDay = "周三";
                break;
            case 3:
                chineseDay = "周四";
                break;
            case 4:
                chineseDay = "周五";
                break;
            case 5:
                chineseDay = "周六";
                break;
            case 6:
                chineseDay = "周日";
                break;
        }
        return chineseDay;
    }
}
