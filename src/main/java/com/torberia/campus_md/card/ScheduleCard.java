/*
 * Builds the home-screen schedule card, which shows today's classes one at a time with their
 * period time, name and room. updateCard, run by the constructor and by onDismiss, checks
 * ScheduleStore for stored course data, and if there is some calls loadSchedule to turn today's
 * five period slots into classRows. It then shows row 0 and attaches the next and previous
 * listeners, which move pageIndex through classRows and call showPeriod.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.commen.DateUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.model.CourseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleCard implements ClickCallback {
    public BusCard cardView;
    private TextView classTimeView;
    private TextView classNameView;
    private TextView classRoomView;
    private TextView leftNumView;
    private ImageView upButton, downButton;
    private View.OnClickListener clickListener;

    int pageCount = 0;
    int pageIndex = 0;
    /**
     * One map per period that has a course, with keys classTime, className and classRome;
     * loadSchedule writes them and showPeriod reads the same keys.
     */
    List<Map<String, String>> classRows;
    private List<Map<String, Object>> scheduleList;

    private Context context;

    public ScheduleCard(Context context, LayoutInflater layoutInflater, View.OnClickListener clickListener) {
        cardView = (BusCard) layoutInflater.inflate(R.layout.card_schedule, null);
        this.clickListener = clickListener;
        cardView.cardType = '1';
        cardView.setOnClickListener(this.clickListener);
        this.context = context;
        classTimeView = (TextView) cardView.findViewById(R.id.textLeftTime);
        classNameView = (TextView) cardView.findViewById(R.id.cardCourseName);
        classRoomView = (TextView) cardView.findViewById(R.id.cardCourseRoom);
        leftNumView = (TextView) cardView.findViewById(R.id.cardCourseLeftNum);
        upButton = (ImageView) cardView.findViewById(R.id.card_schedule_up);
        downButton = (ImageView) cardView.findViewById(R.id.card_shedule_down);
        updateCard();
    }

    void showPeriod(int period) {
        // classTime holds the period number 1 to 5, which periodToTime turns into a clock range;
        // for example, period 3 shows 14:00-15:40.
        classTimeView.setText(periodToTime(Integer.parseInt(classRows.get(period).get("classTime"))));
        classNameView.setText(classRows.get(period).get("className"));
        classRoomView.setText(classRows.get(period).get("classRome"));
    }

    private String periodToTime(int period) {
        String time = "";
        switch (period) {
            case 1:
                time = "08:00-09:40";
                break;
            case 2:
                time = "10:10-11:50";
                break;
            case 3:
                time = "14:00-15:40";
                break;
            case 4:
                time = "16:00-17:40";
                break;
            case 5:
                time = "18:30-21:05";
                break;
            // Any other period number gives an empty time.
            default:
                break;
        }
        return time;
    }

    protected void loadSchedule() {
        scheduleList = new ArrayList<>();
        classRows = new ArrayList<>();
        // Monday..Saturday map to 0..5, Sunday maps to 6
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        if (today < 0) {
            today = 6;
        }
        CourseTable courseTable = new CourseTable(context);
        // Each entry i of the result is a map keyed by i as a string; the loop below skips String
        // values and reads any other value as a Course.
        scheduleList = courseTable.getWeekCourses(today, new AppPreferences(context).getSchoolWeek());

        // Only the first five entries are read, one per period; e.g. courses in periods 1 and 3
        // give two rows with classTime 1 and 3.
        for (int i = 0; i < 5; i++) {
            Map<String, String> row = new HashMap<>();
            if (!String.valueOf(scheduleList.get(i).get(String.valueOf(i)).getClass().getName())
                    .equals("java.lang.String")) {
                row.put("classTime", String.valueOf(i + 1));
                Course course = (Course) scheduleList.get(i).get(String.valueOf(i));
                row.put("className", course.getName());
                row.put("classRome", course.getPlace());
                classRows.add(row);
            }
        }
    }

    @Override
    public void onDismiss() {
        updateCard();

    }

    @Override
    public void onViewClick(View view) {

    }

    private void updateCard() {
        ScheduleStore scheduleStore = new ScheduleStore(context);
        String mini_schedule = scheduleStore.getCourseData();
        // An empty stored string means no schedule has been saved, so the card shows the weekday
        // and a no-classes message without calling loadSchedule.
        if (mini_schedule.equals("")) {
            classTimeView.setText(DateUtils.getWeekdayName());
            classNameView.setText("今天没有课程安排");
            classRoomView.setText("看看校内新闻吧");
            leftNumView.setText("查看本周的课程");
        } else {
            loadSchedule();
            if (classRows.size() != 0) {
                // pageIndex is reset because the new classRows may be shorter than the old list;
                // new listeners are attached on each refresh.
                pageIndex = 0;
                showPeriod(0);
                leftNumView.setText("今天共有" + String.valueOf(classRows.size() + "节课"));
                downButton.setOnClickListener(new NextClickListener(this));
                upButton.setOnClickListener(new PrevClickListener(this));
            } else {
                classTimeView.setText(DateUtils.getWeekdayName());
                classNameView.setText("今天没有课程安排");
                classRoomView.setText("看看校内新闻吧");
                leftNumView.setText("今天没有课");
            }
        }
    }


}
