/*
 * Draws a weekly timetable grid inside a LinearLayout: a left column of section numbers followed
 * by seven day columns, each stacked from lesson cells and clickable empty cells. showLessons
 * stores the lessons and week, reloads cell sizes from TimeTableConfig, then rebuilds every child
 * view from scratch. Tapping a lesson cell opens the login screen when needed, a note screen for a
 * single course, or a detail screen when several courses share the slot. Tapping an empty cell
 * opens the course editor. Lessons carry a 0-based day and section, and each day's lessons must
 * arrive in ascending section order for the gaps between them to come out right.
 */
package com.torberia.schedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.mainlogin.LoginLauncher;
import com.torberia.schedule.ScheduleEditCourseActivity;
import com.torberia.schedule.ScheduleShowDetialActivity;
import com.torberia.schedule.util.CourseColors;
import com.torberia.schedule.util.TimeTableConfig;
import com.torberia.schedule.note.NoteHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class TimeTableView extends LinearLayout {
    /**
     * Intent extra keys that openCourses uses to pass the overlapping courses, the tapped section
     * and the day to the detail screen.
     */
    public static String LESSON_EXTRA = "course_lesson";
    public static String SECTION_EXTRA = "course_section";
    public static String DAY_OF_WEEK_EXTRA = "course_dayofweek";
    private int cellHeight;
    private int cellWidth;
    private int cellMargin; //上下左右共同的边距
    private int timeColumnWidth; //左侧显示节次那一列的宽度
    TimeTableConfig config;
    /**
     * showLessons replaces this list wholesale, and buildTable reads it, so it must hold every
     * lesson of the week before drawing.
     */
    private List<CourseDay> lessons = new ArrayList<>();
    /**
     * Week passed to CourseDay.getCoursesInWeek; it decides whether a slot is drawn with a
     * course color or in gray.
     */
    private int week;
    /**
     * initMetrics sets this to 5 on every showLessons call, so the value 1 only holds before the
     * first call.
     */
    public int sectionCount = 1; //总节数
    public int dayCount = 7;    //总天数
    private LinearLayout dayRow; //横向排列各列的容器

    public TimeTableView(Context context) {
        super(context);
    }

    public TimeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters: buildTable sizes every cell from fields that initMetrics fills, and
     * before the first initMetrics those fields are still 0.
     */
    public void showLessons(List<CourseDay> lessons, int week) {
        this.lessons = lessons;
        this.week = week;
        this.invalidate();
        initMetrics(); //先初始化边距等的数值
        buildTable();
    }
    

    private void initMetrics() {
        config = new TimeTableConfig(getContext());
        // The grid is fixed at 5 sections and 7 days. Both the height of the left column and the
        // empty-cell padding of each day derive from sectionCount.
        sectionCount = 5;
        dayCount = 7;

        cellHeight = config.getCellHeight();
        cellWidth = config.getCellWidth();
        cellMargin = config.getCellMargin();
        timeColumnWidth = config.getTimeColumnWidth();
        
    }

    /**
     * removeAllViews runs first so that repeated showLessons calls replace the old row instead of
     * stacking a new one under it.
     */
    private void buildTable() {
        // 删除之前画的
        this.removeAllViews();

        dayRow = new LinearLayout(getContext());
        dayRow.setOrientation(LinearLayout.HORIZONTAL);
        // Loops dayCount+1 times. Index 0 is the section-number column and indexes 1 to 7 are
        // days; only cases 1 to 7 build day columns.
        for (int day = 0; day <= dayCount; day++) {
            switch (day) {
                case 0:
                    //左侧长的那一列，显示节次
                    LinearLayout leftTitle = new LinearLayout(getContext());

                    //左侧各节次竖直排开
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            timeColumnWidth, sectionCount * cellHeight);
                    // The column is timeColumnWidth wide and sectionCount*cellHeight tall, so with
                    // 5 sections it lines up with five rows of day cells.
                    leftTitle.setLayoutParams(layoutParams);
                    leftTitle.setOrientation(LinearLayout.VERTICAL);

                    //单个小格，循环填充最左侧一排的小格
                    for (int section = 1; section <= sectionCount; section++) {
                        TextView tvSection = new TextView(getContext());
                        tvSection.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tvSection.setHeight(cellHeight);
                        tvSection.setWidth(timeColumnWidth);
                        tvSection.setTextSize(14);
                        // These labels count from 1 (1 to 5), while lesson sections count from 0.
                        tvSection.setText(section + "");
                        leftTitle.addView(tvSection);
                    }

                   //把第一列加入
                    dayRow.addView(leftTitle);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    //挑出这一天的课
                    List<CourseDay> oneDayLessons = new ArrayList<>();
                    for (CourseDay lesson : lessons) {
                        // getDay() is 0-based, so a lesson with day 0 lands in column 1. The
                        // column index is passed on as day-1 so that empty cells receive the same
                        // 0-based day.
                        if (lesson.getDay() + 1 == day) {
                            oneDayLessons.add(lesson);
                        }
                    }
                    LinearLayout ll = buildDayColumn(oneDayLessons, day - 1);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ll.setWeightSum(1);
                    dayRow.addView(ll);
                    break;
            }
        }
        addView(dayRow);
    }

    /**
     * 构造某天的列
     * @param LessonItemsInDay 这一天所包含的课
     * @return 这一天的布局
     */
    private LinearLayout buildDayColumn(List<CourseDay> LessonItemsInDay, int day) {
        //生成这一天的布局
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        int nLesson = LessonItemsInDay.size();
        // A day with no lessons becomes one block of sectionCount empty cells, starting at section
        // 0.
        if (nLesson <= 0) {
            //当天没课，补上整列的空格，起始节次为0
            ll.addView(buildEmptyCells(sectionCount,0,day));
        } else {
            int i;
            for (i = 0; i < nLesson; i++) {

                //第一节课之前可能有空格
                if (i == 0) {
                    // Padding before the first lesson: a lesson at section 2 gets two empty cells
                    // above it, for sections 0 and 1.
                    ll.addView(buildEmptyCells(LessonItemsInDay.get(i).getSection(),0,day));
                    ll.addView(buildLessonCell(LessonItemsInDay.get(i)));
                    continue;
                }

                /*
                 * 补上与前一节课之间的空格
                 * 两节课相连时空格数为0
                 */

                int numOfEmptyCells = LessonItemsInDay.get(i).getSection() - LessonItemsInDay.get(i-1).getSection() - 1;
                // The gap is the current section minus the previous section minus one. Sections 1
                // and 3 give one empty cell for section 2; adjacent sections give 0. A negative
                // count from unsorted or duplicate sections makes buildEmptyCells add no cells.
                ll.addView(buildEmptyCells(numOfEmptyCells, LessonItemsInDay.get(i-1).getSection()+1, day));
                ll.addView(buildLessonCell(LessonItemsInDay.get(i)));

            }
            //最后一节课之后补空格
            if(i == nLesson){
                // The loop always ends with i equal to nLesson, so this trailing fill always runs
                // and pads up to section sectionCount-1. With 5 sections and lessons at 1 and 3,
                // the column gets 1 empty, lesson, 1 empty, lesson, then 5-1-3=1 empty cell, which
                // makes five rows.
                ll.addView(buildEmptyCells(sectionCount-1-LessonItemsInDay.get(nLesson-1).getSection(),LessonItemsInDay.get(nLesson-1).getSection()+1,day));
            }
        }
        return ll;
    }

    /**
     * 生成 有课的小格
     */
    private View buildLessonCell(CourseDay lesson) {
        TextView tv = new TextView(getContext());
        // The margins are subtracted from the size and then added back as layout margins. A lesson
        // cell therefore occupies exactly cellWidth by cellHeight, the same as an empty cell, and
        // the rows stay aligned.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                cellWidth - cellMargin * 2, cellHeight - cellMargin * 2);
        layoutParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(12);

        //初始化居中
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        // Captured as finals so the click listener can hand them to openCourses.
        final ArrayList<Course> courses = lesson.getCourses();
        final int section = lesson.getSection();
        final int day = lesson.getDay();
        // If no course in the slot is active in the shown week, the cell is drawn gray and labeled
        // with the first course overall. Otherwise it is white text on the color of the first
        // course active in that week.
        ArrayList<Course> coursesInWeek = lesson.getCoursesInWeek(week);
        // A slot with a single course uses the plain background; a slot shared by several courses
        // uses the multi variant, passing true to CourseColors or using the _multi gray
        // drawable.
        if (courses.size()==1) {
            if (coursesInWeek.size() == 0) {
                tv.setText(courses.get(0).getName() + "@" + courses.get(0).getPlace());
                tv.setBackgroundResource(R.drawable.ic_course_bg_hui);
            } else {
                tv.setTextColor(getContext().getResources().getColor(
                        android.R.color.white));
                tv.setText(coursesInWeek.get(0).getName() + "@" + coursesInWeek.get(0).getPlace());
                tv.setBackgroundResource(CourseColors.getBackground(coursesInWeek.get(0).getColorIndex(), false));
            }
        }else{
            if (coursesInWeek.size() == 0) {
                tv.setText(courses.get(0).getName() + "@" + courses.get(0).getPlace());
                tv.setBackgroundResource(R.drawable.ic_course_bg_hui_multi);
            } else {
                tv.setTextColor(getContext().getResources().getColor(
                        android.R.color.white));
                tv.setText(coursesInWeek.get(0).getName() + "@" + coursesInWeek.get(0).getPlace());
                tv.setBackgroundResource(CourseColors.getBackground(coursesInWeek.get(0).getColorIndex(), true));
            }
        }
        //点击事件
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openCourses(courses, section, day);
            }

        });

        return tv;
    }

    /**
     * 打开课程，未登录时先去登录
     */
    private void openCourses(ArrayList<Course> courses, int selectedSection, int day) {
        AccountState as = new AccountState(getContext());
        if (as.isLoginRequired()) {
            LoginLauncher.launch(getContext());
        } else if (courses.size() == 1) {
            // A single course goes straight to its notes, carrying the tapped section and the
            // 0-based day.
            getContext().startActivity(NoteHomeActivity.launch(getContext(), courses.get(0), selectedSection, day));
        } else {
        // Several courses go to the detail screen, passed as the whole list under LESSON_EXTRA.
        Intent i = new Intent(getContext(), ScheduleShowDetialActivity.class);
        i.putExtra(LESSON_EXTRA, courses);
        i.putExtra(SECTION_EXTRA, selectedSection);
        i.putExtra(DAY_OF_WEEK_EXTRA, day);
        getContext().startActivity(i);
    }}

    /**
     * 生成空位置
     *
     * @param num 空格数
     * @param offset 第一个空格的节次
     * @param day 星期
     * @return 空格的布局
     */
    private View buildEmptyCells(int num,int offset,int day) {
        // Each empty cell is cellWidth by cellHeight with no margin. Its click handler captures
        // its own section, offset+i, so with offset 2 the second cell reports section 3.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < num; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setHeight(cellHeight);
            tv.setWidth(cellWidth);
            ll.addView(tv);
            final int section = i +offset;

            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openEditCourse(day,section);
                }

            });
        }
        return  ll;
    }

    /**
     * 开启编辑课程
     */
    private void openEditCourse(int dayOfWeek,int startSection) {
        // The editor is started with an empty Bundle of extras.
        Intent launchIntent = new Intent(
                getContext(),
                ScheduleEditCourseActivity.class)
                .putExtras(new Bundle());
        getContext().startActivity(launchIntent);
    }
}
