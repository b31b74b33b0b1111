/*
 * Shows one week of the timetable as a grid of 7 days by 5 periods of BoxView cells under a row of
 * date labels. A caller gives it a CourseList and an EventCallback; showWeek or showCurrentWeek
 * then sets the date labels and the week number, and refreshUi fills every box from the filtered
 * week schedule. The inner EventHandler receives the results of loading and of course add, edit
 * and delete; a successful change asks the callback to reload the courses, and a successful load
 * stores the data and shows the current week. The callback must be set before any refresh, because
 * refreshUi calls it without a null check, and taps are blocked while the grid is being filled.
 */
package team.itoken.schedule.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import team.itoken.schedule.R;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseList;
import team.itoken.schedule.model.CourseSlot;
import team.itoken.schedule.widget.AddCourseDialog;

/**
 * 显示一周课程表的View，包含：
 * 1. 一个日期栏的TextView[7]
 * 2. 一个7 x 5的BoxView[7][5]。
 */
public class TokenScheduleView extends RelativeLayout {

    private static final String LOG_TAG = "TSV_iz_v3";

    /**
     * Sizes of the grid; boxes, weekdayLabels and the slot array from CourseList are all indexed
     * [day 0..6][period 0..4].
     */
    private static final int DAYS    = 7;
    private static final int PERIODS = 5;

    /**
     * One background per weekday, in the same Monday-first order as boxes, so index i in
     * fillSchedule picks the colour of day i.
     */
    private static final int[] weekdayBackgrounds = {
            R.drawable.shape_rnd_rect_mon,
            R.drawable.shape_rnd_rect_tue,
            R.drawable.shape_rnd_rect_wed,
            R.drawable.shape_rnd_rect_thu,
            R.drawable.shape_rnd_rect_fri,
            R.drawable.shape_rnd_rect_sat,
            R.drawable.shape_rnd_rect_sun};

    private BoxView[][]                 boxes;
    private TextView[]               weekdayLabels;
    private HorizontalScrollView        scrollView;
    private RelativeLayout              contentLayout;
    private FloatingActionButton        addButton;
    private Resources                   resources;
    private String[]                    weekdayNames;

    private CourseList courseSchedule;
    private EventHandler               eventHandler;
    private EventCallback              eventCallback;

    /**
     * True only while fillSchedule runs; onInterceptTouchEvent reads it to keep touches from
     * reaching the boxes during a refresh.
     */
    private boolean updating = false;
    private boolean loading  = false;
    /**
     * Filter flags passed to CourseList.getWeekSchedule; they only take effect at the next fill.
     */
    private boolean includeOthers = true;
    private boolean includeSelected = true;

    /**
     * Week number shown by the grid; setCurrentWeek changes it and redraws at once.
     */
    private int currentWeek = 1;

    public TokenScheduleView(Context context) { super(context); }

    public TokenScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);                 // 新建布局装载
        inflater.inflate(R.layout.view_token_schedule, this, true);    // 与当前View绑定
        // The handler is created before bindViews, because the add button listener set up there
        // reads the eventHandler field.
        eventHandler = new EventHandler(context, this);

        initWeekdayNames();
        bindViews();
    }

    /**
     * Only stores the list; nothing is drawn until showWeek or showCurrentWeek runs.
     */
    public void setCourseList(CourseList schedule) { this.courseSchedule = schedule; }

    private void setCurrentWeek(int week) {
        currentWeek = week;
        refreshUi(); }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    private void initWeekdayNames() {
        resources = getResources();
        // Index 0 is Monday, matching the Monday-based offset computed in showCurrentWeek.
        weekdayNames = new String[DAYS];
        weekdayNames[0] = resources.getString(R.string.text_weekday_monday);
        weekdayNames[1] = resources.getString(R.string.text_weekday_tuesday);
        weekdayNames[2] = resources.getString(R.string.text_weekday_wednesday);
        weekdayNames[3] = resources.getString(R.string.text_weekday_thursday);
        weekdayNames[4] = resources.getString(R.string.text_weekday_friday);
        weekdayNames[5] = resources.getString(R.string.text_weekday_saturday);
        weekdayNames[6] = resources.getString(R.string.text_weekday_sunday);
    }

    private void bindViews() {
        scrollView    = (HorizontalScrollView) findViewById(R.id.scrollView_content);
        scrollView.setSmoothScrollingEnabled(true);
        contentLayout = (RelativeLayout)       findViewById(R.id.rl_content );

        // init all 35 boxes
        boxes = new BoxView[DAYS][];
        for (int i = 0; i < DAYS; i++) {
            boxes[i] = new BoxView[PERIODS];
        }

        // explicitly list all boxes
        boxes[0][0] = (BoxView) findViewById(R.id.bv_11);
        boxes[0][1] = (BoxView) findViewById(R.id.bv_12);
        boxes[0][2] = (BoxView) findViewById(R.id.bv_13);
        boxes[0][3] = (BoxView) findViewById(R.id.bv_14);
        boxes[0][4] = (BoxView) findViewById(R.id.bv_15);
        boxes[1][0] = (BoxView) findViewById(R.id.bv_21);
        boxes[1][1] = (BoxView) findViewById(R.id.bv_22);
        boxes[1][2] = (BoxView) findViewById(R.id.bv_23);
        boxes[1][3] = (BoxView) findViewById(R.id.bv_24);
        boxes[1][4] = (BoxView) findViewById(R.id.bv_25);
        boxes[2][0] = (BoxView) findViewById(R.id.bv_31);
        boxes[2][1] = (BoxView) findViewById(R.id.bv_32);
        boxes[2][2] = (BoxView) findViewById(R.id.bv_33);
        boxes[2][3] = (BoxView) findViewById(R.id.bv_34);
        boxes[2][4] = (BoxView) findViewById(R.id.bv_35);
        boxes[3][0] = (BoxView) findViewById(R.id.bv_41);
        boxes[3][1] = (BoxView) findViewById(R.id.bv_42);
        boxes[3][2] = (BoxView) findViewById(R.id.bv_43);
        boxes[3][3] = (BoxView) findViewById(R.id.bv_44);
        boxes[3][4] = (BoxView) findViewById(R.id.bv_45);
        boxes[4][0] = (BoxView) findViewById(R.id.bv_51);
        boxes[4][1] = (BoxView) findViewById(R.id.bv_52);
        boxes[4][2] = (BoxView) findViewById(R.id.bv_53);
        boxes[4][3] = (BoxView) findViewById(R.id.bv_54);
        boxes[4][4] = (BoxView) findViewById(R.id.bv_55);
        boxes[5][0] = (BoxView) findViewById(R.id.bv_61);
        boxes[5][1] = (BoxView) findViewById(R.id.bv_62);
        boxes[5][2] = (BoxView) findViewById(R.id.bv_63);
        boxes[5][3] = (BoxView) findViewById(R.id.bv_64);
        boxes[5][4] = (BoxView) findViewById(R.id.bv_65);
        boxes[6][0] = (BoxView) findViewById(R.id.bv_71);
        boxes[6][1] = (BoxView) findViewById(R.id.bv_72);
        boxes[6][2] = (BoxView) findViewById(R.id.bv_73);
        boxes[6][3] = (BoxView) findViewById(R.id.bv_74);
        boxes[6][4] = (BoxView) findViewById(R.id.bv_75);
        // Positions are one-based: boxes[2][0] becomes row 3, column 1, which AddCourseDialog
        // receives when that cell is tapped.
        for (int i = 0; i < DAYS; i++) {
            for (int j = 0; j < PERIODS; j++) {
                boxes[i][j].setPosition(i + 1, j + 1);
            }
        }

        weekdayLabels = new  TextView[DAYS];
        weekdayLabels[0] = (TextView) findViewById(R.id.tv_weekday_z1_mon);
        weekdayLabels[1] = (TextView) findViewById(R.id.tv_weekday_z2_tue);
        weekdayLabels[2] = (TextView) findViewById(R.id.tv_weekday_z3_wed);
        weekdayLabels[3] = (TextView) findViewById(R.id.tv_weekday_z4_thur);
        weekdayLabels[4] = (TextView) findViewById(R.id.tv_weekday_z5_fri);
        weekdayLabels[5] = (TextView) findViewById(R.id.tv_weekday_z6_sat);
        weekdayLabels[6] = (TextView) findViewById(R.id.tv_weekday_z7_sun);

        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.continuous_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        // 获取 addButton，并监听点击事件
        this.addButton = (FloatingActionButton) findViewById(R.id.fab_add_course);
        // The floating button opens the add dialog without a row or column, unlike a tap on a
        // cell.
        this.addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddCourseDialog(TokenScheduleView.this.getContext())
                        .setEventHandler(eventHandler)
                        .setEventCallback(eventCallback)
                        .create()
                        .show();
            }
        });
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {
        // Nothing happens until a CourseList is set; once one is set, eventCallback must be
        // non-null or this throws.
        if (courseSchedule != null) {
            updating = true;
            eventCallback.onUpdateUIStarted(eventHandler);
            Log.d(LOG_TAG, "START update ui");
            fillSchedule();
            Log.d(LOG_TAG, "END update ui");
            eventCallback.onUpdateUIFinished(eventHandler);
            updating = false;
        }
    }

    public int getSeqWeek() {
        // Falls back to week 1 before any schedule is loaded.
        return (courseSchedule == null ? 1 : courseSchedule.getCurrentWeek());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true while updating takes every touch away from the boxes until fillSchedule
        // returns.
        return updating || super.onInterceptTouchEvent(e);
    }

    public void setFilter(boolean includeOthers, boolean includeSelected) {
        this.includeOthers = includeOthers;
        this.includeSelected = includeSelected;
    }

    /**
     * 填充
     */
    private void fillSchedule() {
        // The week schedule must supply at least a 7 x 5 slot array, or the loops below go out of
        // bounds.
        CourseSlot[][] slots = courseSchedule.getWeekSchedule(currentWeek, includeOthers, includeSelected).getSlots();
        for (int i = 0; i < DAYS; i++) {
            for (int j = 0; j < PERIODS; j++) {
                boxes[i][j].setBackgroundShapeDrawableResource(weekdayBackgrounds[i]);
                boxes[i][j].setBox(slots[i][j]);
            }
        }
        // A second pass, so every box has its new slot and background before any of them redraws.
        for (int i = 0; i < DAYS; i++) {
            for (int j = 0; j < PERIODS; j++) {
                boxes[i][j].refresh();
            }
        }
    }

    /**
     * 显示第week周的课程并设置日期栏；周数不在0~26之间时显示本周。
     *
     * @param week 为所要显示的周数
     */
    public void showWeek(int week) {
        // Weeks below 0 or above 26 fall back to the current week; with no schedule loaded, a
        // toast is shown instead. Week 0 passes this check and gives a start one week before the
        // schedule's start date.
        if ((week < 0 || week > 26) && courseSchedule != null) {
            showCurrentWeek();
        } else if (courseSchedule == null) {
            Toast.makeText(getContext(), resources.getString(R.string.toast_text_nodata), Toast.LENGTH_SHORT).show();
        } else {
            long startTime = new Date(courseSchedule.getStartDate().getTime()).getTime();
            // The schedule start is raised to a fixed minimum, then 604800000 ms (exactly seven
            // days) is added per week after the first; for example, week 3 starts 2 × 604800000 ms
            // after it.
            long weekStart = (startTime >= 1514736000000L ? startTime : 1514736000000L) + (week - 1) * 604800000L;
            String[] ws = new String[DAYS];
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(weekStart));
            for (int i = 0; i < DAYS; i++) {
                // Calendar.MONTH is zero-based, hence the + 1; each label is the day name, a line
                // break and month-day.
                ws[i] = weekdayNames[i] + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                calendar.add(Calendar.DATE, 1);
            }
            // -1 matches no index, so no day is highlighted when browsing a chosen week.
            setWeekdayLabels(ws, -1);
            setCurrentWeek(week);
        }
    }

    /**
     * 本周数据加载完成后调用，显示本周课程
     */
    public void showCurrentWeek() {
        // The clock is raised to the same fixed minimum used in showWeek before it is used.
        long clk = System.currentTimeMillis();
        long seqTime = clk >= 1514736000000L ? clk : 1514736000000L;
        String[] ws = new String[DAYS];
        Date date = new Date(seqTime);

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setTime(date);
        Log.d("TSV_iz_v3", "" + calendar);
        System.out.print(calendar.toString());
        // 周一为0，周日为6
        int dayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (dayOffset == -1) {
            dayOffset = 6;
        }
        // Rewinds to the Monday of this week, so the labels always start on Monday whatever today
        // is.
        calendar.add(Calendar.DATE, -dayOffset);
        for (int i = 0; i < DAYS; i++) {
            ws[i] = weekdayNames[i] + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DATE, 1);
        }
        setWeekdayLabels(ws, dayOffset);
        // Uses the schedule's own week number, so courseSchedule must be non-null here.
        setCurrentWeek(courseSchedule.getCurrentWeek());
        // From Thursday on (offset 3 or more), today's column is scrolled into view; post runs the
        // scroll after the current layout pass.
        if (dayOffset > 2) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    /**
     * 设置顶部日期栏的文字，并标记当天
     */
    private void setWeekdayLabels(String[] labels, int current) {
        // Arrays of any length other than 7 are ignored, and the labels keep their text.
        if (labels != null && labels.length == DAYS) {
            for (int i = 0; i < DAYS; i++) {
                weekdayLabels[i].setText(labels[i]);

                // The label at index current gets the highlight colours, and every other label is
                // reset, so an earlier highlight does not remain.
                if (i == current) {
                    // 标记当前日
                    weekdayLabels[i].setTextColor(Color.parseColor("#FEFEFE"));
                    weekdayLabels[i].setBackgroundColor(Color.parseColor("#45C8DC"));
                } else {
                    weekdayLabels[i].setTextColor(Color.parseColor("#797979"));
                    weekdayLabels[i].setBackgroundColor(Color.parseColor("#FEFEFE"));
                }
            }
        }
    }

    /**
     * Also hands the callback and the shared handler to all 35 boxes, so it must run before the
     * user taps any cell.
     */
    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;

        for (int i = 0; i < DAYS; i++) {
            for (int j = 0; j < PERIODS; j++) {
                boxes[i][j].setEventCallback(this.eventCallback);
                boxes[i][j].setEventHandler(eventHandler);
            }
        }
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * 本类所有事件的回调接口。这些回调应该由想要接收这些事件的类实现，
     * 并通过TokenScheduleView.setEventCallback()来设置。
     */
    public interface EventCallback {

        /**
         * Implemented by the owner of the view; every method receives the handler so that the
         * implementation can report results back to it.
         */
        boolean isUpdating(EventHandler h);

        void onRequestCourses(EventHandler h);

        void onAddCourse(EventHandler h, Course course);

        void onUpdateUIStarted(EventHandler h);

        void onUpdateCourse(EventHandler h, Course course);

        void onUpdateUIFinished(EventHandler h);

        void onDeleteCourse(EventHandler h, Course course);

    }

    /**
     * TokenScheduleView的事件分发器，接收课程表加载及课程增删改的结果。
     */
    public class EventHandler {

        /**
         * Inner, non-static class: it reads and writes the outer view's fields (courseSchedule,
         * loading, boxes, eventCallback) directly.
         */
        Context context;
        TokenScheduleView view;

        static final int DEFAULT = 0;

        EventHandler(Context context, TokenScheduleView view) {
            this.context = context;
            this.view    = view;
        }

        /**
         * 课程表加载完成（用户刷新后的回调方法）
         *
         * @param done 是否加载成功
         */
        public void onScheduleLoaded(boolean done, String msg, CourseList data) {
            // On success the new list replaces the old one and the current week is shown, which
            // also refreshes the grid; on failure the old data stays on screen.
            if (done) {
                // 拿schedule数据，这里可以用null检查，但不如握着成功标志来得硬气。
                view.courseSchedule = data;
                view.showCurrentWeek();
            }
            // Cleared whether or not the load succeeded.
            view.loading = false;
        }

        /**
         * 弹出添加课程对话框
         */
        public void showAddDialog() {

            // Uses the outer view's handler and callback fields, which refer to this handler and
            // to the callback set through setEventCallback.
            new AddCourseDialog(view.getContext())
                    .setEventHandler(eventHandler)
                    .setEventCallback(eventCallback)
                    .create()
                    .show();
        }

        /**
         * 课程添加完成后回调
         *
         */
        public void onCourseAdded(boolean done, String msg, Course newCourse) {
            // A failed add does nothing here; the msg and newCourse arguments are not used.
            if (done) {
                // Added, edited and deleted results all call onRequestCourses, and only when
                // done is true.
                eventCallback.onRequestCourses(this);
            }
        }

        /**
         * 课程编辑完成后回调
         *
         */
        public void onCourseEdited(boolean done, String msg, Course newCourse) {
            if (done) {
                eventCallback.onRequestCourses(this);
            }
        }

        /**
         * 课程删除完成后回调
         *
         */
        public void onCourseDeleted(boolean done, String msg, Course delCourse) {
            if (done) {
                eventCallback.onRequestCourses(this);
            }
        }

        /**
         * 收回所有的添加课程按钮
         */
        public void resetAllAddStates() {

            // Clears the pending-add state of all 35 boxes; BoxView.promptAddCourse calls it
            // before marking itself.
            for (int i = 0; i < DAYS; i++) {
                for (int j = 0; j < PERIODS; j++) {
                    view.boxes[i][j].resetAddState();
                }
            }
        }
    }
}
