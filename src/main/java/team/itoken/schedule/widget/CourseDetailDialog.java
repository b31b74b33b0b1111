package team.itoken.schedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import team.itoken.schedule.R;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.view.TokenScheduleView;

/**
 * 课程详情对话框，可编辑或删除自己添加的课程（教务处导出的课程 id 为 "0"，不能更改）
 */
public class CourseDetailDialog {

    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private Context context;
    private Course course;
    private TokenScheduleView.EventHandler eventHandler;
    private TokenScheduleView.EventCallback eventCallback;

    public CourseDetailDialog(Context context, Course course) {
        this.context = context;
        this.course = course;
    }

    public CourseDetailDialog setEventHandler(TokenScheduleView.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
        return this;
    }

    public CourseDetailDialog setEventCallback(TokenScheduleView.EventCallback eventCallback) {
        this.eventCallback = eventCallback;
        return this;
    }

    public Dialog create() {
        String message = "地点：" + course.getPlace()
                + "\n教师：" + course.getTeacher()
                + "\n学分：" + course.getScore()
                + "\n时间：" + DAY_NAMES[course.getDayOfWeek() - 1] + " 第" + course.getStartPeriod() + "-"
                + course.getEndPeriod() + "节 " + course.getTimeDetail()
                + "\n周次：" + course.getWeekText();
        return new AlertDialog.Builder(context)
                .setTitle(course.getName())
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .setNeutralButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEditable()) {
                            new AddCourseDialog(context)
                                    .setCourse(course)
                                    .setEventHandler(eventHandler)
                                    .setEventCallback(eventCallback)
                                    .create()
                                    .show();
                        }
                    }
                })
                .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEditable()) {
                            eventCallback.onDeleteCourse(eventHandler, course);
                        }
                    }
                })
                .create();
    }

    private boolean isEditable() {
        if ("0".equals(course.getId())) {
            Toast.makeText(context, "教务处导出的课程不能更改", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (eventCallback == null || eventCallback.isUpdating(eventHandler)) {
            Toast.makeText(context, R.string.toast_text_click_refresh_too_quick, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
