/*
 * Renders one cell of the weekly timetable grid for a single CourseSlot and handles taps on that
 * cell. TokenScheduleView assigns the slot, position, background drawable, callback and handler,
 * then calls refresh(). updateView sets the text, colours and overlap mark, and calls
 * requestLayout so that onMeasure can set the height and gravity from the course's period, start
 * and length. A tap on an empty cell needs two steps: the first shows a plus mark, and a second
 * tap on the same cell opens AddCourseDialog. A tap on a filled cell opens CourseDetailDialog, or
 * first a bottom-sheet chooser when the slot holds several courses.
 */
package team.itoken.schedule.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import team.itoken.dialog.BottomSheetBuilder;
import team.itoken.schedule.R;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseSlot;
import team.itoken.schedule.view.TokenScheduleView.EventCallback;
import team.itoken.schedule.view.TokenScheduleView.EventHandler;
import team.itoken.schedule.widget.AddCourseDialog;
import team.itoken.schedule.widget.CourseDetailDialog;

/**
 * 课表中的一个格子（{@link FrameLayout}），显示对应{@link CourseSlot}中的课程。
 */
public class BoxView extends FrameLayout implements View.OnClickListener {

    private static final String LOG_TAG = "SCH_iz_v3";

    /**
     * One-based day index (grid row + 1), set through setPosition; openAddDialog passes it to
     * AddCourseDialog so a new course starts in this cell.
     */
    private int row;
    /**
     * One-based period index (grid column + 1), also set through setPosition and passed to
     * AddCourseDialog.
     */
    private int column;
    private Context context;
    private Resources resources;
    /**
     * Drawable used as the cell background only when the slot belongs to the current week;
     * TokenScheduleView sets it per weekday before each refresh.
     */
    private @DrawableRes int backgroundShape;

    private RelativeLayout boxLayout;
    private TextView nameView;
    private TextView placeView;
    private View       multiMarkView;
    private View       plusMarkView;
    /**
     * True after a first tap on an empty cell; the next tap on this cell opens the add dialog, and
     * resetAddState clears it.
     */
    private boolean awaitingAddClick = false;
    private boolean  enabled    = true;

    /**
     * Slot shown by this cell; null and isEmpty() both mean a free cell, which takes the
     * add-course path on click.
     */
    private CourseSlot courseSlot;

    private EventHandler     eventHandler;
    private EventCallback    eventCallback;

    /** 构造器 */
    public BoxView(Context context) { super(context); }

    /**
     * Inflates view_box with attachToRoot true, so the inflated children become children of this
     * FrameLayout and the findViewById calls below can find them.
     */
    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_box, this, true);

        resources = getResources();

        boxLayout     = (RelativeLayout) findViewById(R.id.rl_box);
        nameView      = (TextView) findViewById(R.id.box_course_name);
        placeView     = (TextView) findViewById(R.id.box_course_place);
        multiMarkView = findViewById(R.id.multi_mark);
        plusMarkView  = findViewById(R.id.add_course_plus_mark);

        // The whole cell takes the click, whatever child is under the finger.
        setOnClickListener(this);
    }

    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Only stores the slot; nothing is redrawn until refresh() runs.
     */
    public void setBox(CourseSlot slot) {
        this.courseSlot = slot;
    }

    /**
     * Redraws the cell from the stored slot; updateView ends with requestLayout, so onMeasure runs
     * again with the new course.
     */
    public void refresh() {
        updateView();
    }

    /**
     * Keeps the parent's width and sizes the height from the course length as a share of the
     * period, then moves the cell with gravity so it lines up with its start unit. Each branch
     * that changes gravity casts the layout params to LinearLayout.LayoutParams, so the parent
     * must be a LinearLayout, otherwise a ClassCastException is thrown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A free cell keeps the measured size that the parent offers.
        if (courseSlot == null || courseSlot.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Course course = courseSlot.getCourse();
        // Length of the course in units (class hours); it is compared below with how many units
        // each period holds.
        int  courseWidth = course.getLength();

        // A zero length would produce a zero-height cell, so the offered size is kept and a debug
        // line is logged instead.
        if (courseWidth == 0){
            Log.d(LOG_TAG, "课程长度有误!!!");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Period number 1 to 5; from the branches below, periods 1 and 4 are split into halves and
        // periods 2, 3 and 5 into thirds.
        int slot  = courseSlot.getPeriod();
        // First unit of the course; it tells which part of the period the course sits in (for
        // example 3, 4 or 5 within period 2).
        int timefract = course.getStart();
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Values of the period outside 1 to 5 reach the empty default branch at the end.
        switch (slot) {
            case 1:
                 switch (courseWidth) {
                    // A length of 2 fills both halves of period 1, so the full offered height is
                    // used.
                    case 2:
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        break;
                    // Any other length in period 1 is handled as a partial block: a start at unit
                    // 1 pins it to the top and any other start pins it to the bottom.
                    default:
                        // 第1节课
                        if (timefract == 1) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                            lp.gravity = Gravity.TOP;
                            setLayoutParams(lp);
                        } else {
                            // 第2节课
                            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) getLayoutParams();
                            lp1.gravity = Gravity.BOTTOM;
                            setLayoutParams(lp1);
                        }
                        // Height is sizeHeight / 2 * length with integer division first; for
                        // example, 300 px and length 1 give 150 px.
                        super.onMeasure(widthMeasureSpec,
                                MeasureSpec.makeMeasureSpec(sizeHeight / 2 * courseWidth, modeHeight));
                        break;
                }
                break;
            case 2:
                 switch (courseWidth) {
                     // Length 3 covers the whole of period 2, so the offered height is kept.
                     case 3:
                         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                         break;
                     case 2:
                         // 上2节课
                         if (timefract == 3) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 下2节课
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.BOTTOM;
                             setLayoutParams(lp);
                         }
                         // Two of the three units: 300 px / 3 * 2 = 200 px, pinned to the top when
                         // the course starts at unit 3 and to the bottom otherwise.
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                     // Any other length, such as a single unit, uses three positions: start 3 goes
                     // to the top, start 4 to the centre and any other start to the bottom.
                     default:
                         // 第1节课
                         if (timefract == 3) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 第2节课
                             if (timefract == 4) {
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.CENTER;
                                 setLayoutParams(lp);
                             } else {
                                 // 第3节课
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.BOTTOM;
                                 setLayoutParams(lp);
                             }
                         }
                         // For length 1 and an offered height of 300 px, this gives 300 / 3 * 1 =
                         // 100 px.
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                 }
                break;
            // Period 3 follows the same thirds rules as period 2, with start units 6 and 7 taking
            // the place of 3 and 4.
            case 3:
                 switch (courseWidth) {
                     case 3:
                         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                         break;
                     case 2:
                         // 上2节课
                         if (timefract == 6) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 下2节课
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.BOTTOM;
                             setLayoutParams(lp);
                         }
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                     default:
                         // 第1节课
                         if (timefract == 6) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 第2节课
                             if (timefract == 7) {
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.CENTER;
                                 setLayoutParams(lp);
                             } else {
                                 // 第3节课
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.BOTTOM;
                                 setLayoutParams(lp);
                             }
                         }
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                 }
                break;
            // In period 4 only a length of 1 is split: it is half the height, at the top for start
            // 9 and at the bottom otherwise; every other length keeps the full height.
            case 4:
                 switch (courseWidth) {
                     case 1:
                         // 前1节课
                         if (timefract == 9) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 后1节课
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.BOTTOM;
                             setLayoutParams(lp);
                         }
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 2 * courseWidth, modeHeight));
                         break;
                     default:
                         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                         break;
                 }
                break;
            // Period 5 follows the same thirds rules as period 2, with start units 11 and 12 as
            // the top and centre markers.
            case 5:
                 switch (courseWidth) {
                     case 3:
                         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                         break;
                     case 2:
                         // 上2节课
                         if (timefract == 11) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 下2节课
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.BOTTOM;
                             setLayoutParams(lp);
                         }
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                     default:
                         // 第1节课
                         if (timefract == 11) {
                             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                             lp.gravity = Gravity.TOP;
                             setLayoutParams(lp);
                         } else {
                             // 第2节课
                             if (timefract == 12) {
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.CENTER;
                                 setLayoutParams(lp);
                             } else {
                                 // 第3节课
                                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                                 lp.gravity = Gravity.BOTTOM;
                                 setLayoutParams(lp);
                             }
                         }
                         super.onMeasure(widthMeasureSpec,
                                 MeasureSpec.makeMeasureSpec(sizeHeight / 3 * courseWidth, modeHeight));
                         break;
                 }
                break;
            default:
        }

    }

    /**
     * Takes a drawable resource id, not a drawable; it is read at the next updateView and only
     * when the slot is this week.
     */
    public void setBackgroundShapeDrawableResource(int backgroundShape) {
        this.backgroundShape = backgroundShape;
    }

    /**
     * 更新内部的UI，显示课程数据。
     */
    private void updateView() {
        // Any pending plus mark is cleared on every redraw, so refreshing the grid ends a
        // half-finished add.
        resetAddState();

        // A free cell gets no text, a transparent background and no overlap mark.
        if (courseSlot == null || courseSlot.isEmpty()) {
            clearText();
            // 透明背景
            setBackground(resources.getDrawable(R.drawable.shape_rnd_rect_none));
            hideMultiMark();

        } else {
            // 显示课程数据
            showCourseInfo();

            // Courses of the current week get the weekday's coloured shape with white text; others
            // are drawn on a transparent background in black so they read as inactive.
            if (courseSlot.isThisWeek()) {
                // 显示背景色
                setBackground(resources.getDrawable(backgroundShape));
                setTextColor(Color.WHITE);

            } else {
                // 透明背景
                setBackground(resources.getDrawable(R.drawable.shape_rnd_rect_none));
                setTextColor(resources.getColor(R.color.BLACK));
            }

            // 若为重叠课程，显示多选标记（小角标）
            if (courseSlot.hasOverlap()) {
                showMultiMark();
            } else {
                hideMultiMark();
            }
        }

        // Needed because the course length may have changed, and only a new layout pass makes
        // onMeasure resize the cell.
        requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Empty cells use the two-tap add flow, and filled cells open the chooser or the detail
        // dialog.
        if (courseSlot == null || courseSlot.isEmpty()) {
            // 点击空课表格子，新建课程
            if (awaitingAddClick) {
                // The pending state is cleared before the dialog opens, so the plus mark is gone
                // by the time the dialog shows.
                resetAddState();

                openAddDialog();
            } else {
                promptAddCourse();
            }

        } else {
            showCourseChooser();
        }
    }

    private void showCourseInfo() {
        Course course = courseSlot.getCourse();
        nameView.setText(course.getName());
        // placeView
        if (course.getLength() < 2) {
            placeView.setVisibility(GONE);
        } else {
            placeView.setVisibility(VISIBLE);
            placeView.setText(course.getPlace());
        }
    }

    private void clearText() {
        nameView.setText("");
        placeView.setText("");
    }

    private void setTextColor(int color) {
        nameView.setTextColor(color);
        placeView.setTextColor(color);
    }

    private void showMultiMark() {
        multiMarkView.setVisibility(VISIBLE);
    }

    private void hideMultiMark() {
        multiMarkView.setVisibility(GONE);
    }

    /**
     * eventHandler must already be set (TokenScheduleView.setEventCallback does this), or this
     * line throws. Resetting every cell first means at most one cell shows the plus mark at a
     * time.
     */
    private void promptAddCourse() {
        eventHandler.resetAllAddStates();      // 收回全部的添加课程按钮
        awaitingAddClick = true;
        plusMarkView.setVisibility(VISIBLE);
        Toast.makeText(context,
                R.string.toast_text_click_again_to_add_course,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 还原添加课程按钮
     */
    public void resetAddState() {
        // Called on this cell on redraw and on the second tap, and on every cell by
        // EventHandler.resetAllAddStates.
        awaitingAddClick = false;
        plusMarkView.setVisibility(GONE);
    }

    private void openAddDialog() {
        new AddCourseDialog(context, row, column)
                .setEventCallback(eventCallback)
                .setEventHandler(eventHandler)
                .create()
                .show();
    }

    /**
     * 设置box在TokenScheduleView中的行和列
     */
    protected void setPosition(int row, int column) {
        // Both values are one-based; TokenScheduleView passes day index + 1 and period index + 1.
        this.row    = row;
        this.column = column;
    }

    /**
     * 显示课程详情选择框
     */
    private void showCourseChooser() {

        // A second guard for callers other than onClick; free cells have nothing to choose from.
        if (courseSlot == null || courseSlot.isEmpty()) {
            return;
        }

        final ArrayList<Course> courses = courseSlot.getCourses();

        // With one course the chooser is skipped and the detail dialog opens at once.
        if (courses.size() == 1) {
            // 此处有一个优化逻辑
            // 如果只有一个了就不弹多选，直接进详情页
            showCourseDetail(courses.get(0));

        } else {
            // 课程名称与颜色列表
            ArrayList<String>  strings = new ArrayList<>();
            ArrayList<Integer> colors  = new ArrayList<>();
            // Builds parallel lists of labels and colour resource ids; position n in the sheet
            // maps back to courses.get(n) in the click handler.
            for (Course course : courses) {
                // Only when the slot is this week, the course whose id matches the slot's main
                // course gets the this-week suffix and the highlight colour; all other entries use
                // plain black text.
                if (courseSlot.isThisWeek() && course.getId().equals(courseSlot.getCourse().getId())) {
                    // 本周的重叠课程追加
                    strings.add(course.getName() + resources.getString(R.string.dlg_select_course_this_week));
                    colors.add(R.color.dlg_select_course_text);
                } else {
                    // 非本周的重叠课程
                    strings.add(course.getName());
                    colors.add(R.color.black);
                }
            }

            // 只剩一门的情况出现啥时候？
            if (courses.size() == 1) {
                showCourseDetail(courses.get(0));
            } else {
                // The title format string takes the course count, so for three overlapping courses
                // it is filled with 3.
                String title = String.format(resources.getString(R.string.dlg_select_course_title), courses.size());
                String close = resources.getString(R.string.dlg_select_course_close);

                new BottomSheetBuilder(context, "BOTTOM")
                        .setCancelable(true)
                        .setTitle(title)
                        .setTitleColor(R.color.red)
                        .setItems(strings, colors, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {
                                showCourseDetail(courses.get(position));
                            }
                        })
                        .setNegativeButton(close, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 什么都不做
                            }
                        })
                        .build()
                        .show();
            }
        }
    }

    /**
     * Opens the detail dialog with the same callback and handler as this cell, so edits and
     * deletes report back through EventHandler.
     */
    private void showCourseDetail(Course course) {
        Log.d(LOG_TAG, "Clicked detail info: " + course);
        new CourseDetailDialog(context, course)
                .setEventCallback(eventCallback)
                .setEventHandler(eventHandler)
                .create()
                .show();
    }
}
