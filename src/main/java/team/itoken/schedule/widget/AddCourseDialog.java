package team.itoken.schedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import team.itoken.schedule.R;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseList;
import team.itoken.schedule.view.TokenScheduleView;

/**
 * 添加课程对话框；设置了课程时为编辑该课程
 */
public class AddCourseDialog {

    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] PERIOD_NAMES = {"第1大节", "第2大节", "第3大节", "第4大节", "第5大节"};

    private Context context;
    private int day = 1;
    private int period = 1;
    private Course course;
    private TokenScheduleView.EventHandler eventHandler;
    private TokenScheduleView.EventCallback eventCallback;

    public AddCourseDialog(Context context) {
        this.context = context;
    }

    /**
     * @param day    星期 1~7
     * @param period 大节 1~5
     */
    public AddCourseDialog(Context context, int day, int period) {
        this.context = context;
        this.day = day;
        this.period = period;
    }

    public AddCourseDialog setEventHandler(TokenScheduleView.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
        return this;
    }

    public AddCourseDialog setEventCallback(TokenScheduleView.EventCallback eventCallback) {
        this.eventCallback = eventCallback;
        return this;
    }

    /**
     * 编辑已有课程
     */
    public AddCourseDialog setCourse(Course course) {
        this.course = course;
        this.day = course.getDayOfWeek();
        this.period = course.getPeriod();
        return this;
    }

    public Dialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_course, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.et_add_course_name);
        final EditText placeEdit = (EditText) view.findViewById(R.id.et_add_course_place);
        final EditText teacherEdit = (EditText) view.findViewById(R.id.et_add_course_teacher);
        final EditText scoreEdit = (EditText) view.findViewById(R.id.et_add_course_score);
        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.np_add_course_day);
        final NumberPicker periodPicker = (NumberPicker) view.findViewById(R.id.np_add_course_period);
        final NumberPicker startWeekPicker = (NumberPicker) view.findViewById(R.id.np_add_course_week_start);
        final NumberPicker endWeekPicker = (NumberPicker) view.findViewById(R.id.np_add_course_week_end);
        final RadioGroup weekTypeGroup = (RadioGroup) view.findViewById(R.id.rg_add_course_week_type);

        initPicker(dayPicker, 1, 7, DAY_NAMES, day);
        initPicker(periodPicker, 1, 5, PERIOD_NAMES, period);
        initPicker(startWeekPicker, 1, 25, null, 1);
        initPicker(endWeekPicker, 1, 25, null, 16);
        if (course != null) {
            nameEdit.setText(course.getName());
            placeEdit.setText(course.getPlace());
            teacherEdit.setText(course.getTeacher());
            scoreEdit.setText(course.getScore());
            startWeekPicker.setValue(course.getStartWeek());
            endWeekPicker.setValue(course.getEndWeek());
            weekTypeGroup.check(course.getWeekType() == 1 ? R.id.rb_add_course_odd
                    : course.getWeekType() == 2 ? R.id.rb_add_course_even : R.id.rb_add_course_all);
        }

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        int startWeek = startWeekPicker.getValue();
                        int endWeek = endWeekPicker.getValue();
                        if (name.isEmpty() || startWeek > endWeek) {
                            Toast.makeText(context, "课程名不能为空，起始周不能大于结束周", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (eventCallback == null || eventCallback.isUpdating(eventHandler)) {
                            Toast.makeText(context, R.string.toast_text_click_refresh_too_quick, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int checked = weekTypeGroup.getCheckedRadioButtonId();
                        int weekType = checked == R.id.rb_add_course_odd ? 1 : checked == R.id.rb_add_course_even ? 2 : 0;
                        int p = periodPicker.getValue();
                        Course newCourse = new Course(course == null ? "" : course.getId(), name,
                                placeEdit.getText().toString().trim(), teacherEdit.getText().toString().trim(),
                                scoreEdit.getText().toString().trim(), dayPicker.getValue(), p,
                                CourseList.SLOT_START[p - 1], CourseList.SLOT_LENGTH[p - 1],
                                startWeek, endWeek, weekType);
                        if (course == null) {
                            eventCallback.onAddCourse(eventHandler, newCourse);
                        } else {
                            eventCallback.onUpdateCourse(eventHandler, newCourse);
                        }
                        dialog.dismiss();
                    }
                };
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(course == null ? "添加课程" : "编辑课程")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alertDialog;
    }

    private static void initPicker(NumberPicker picker, int min, int max, String[] names, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (names != null) {
            picker.setDisplayedValues(names);
        }
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
}
