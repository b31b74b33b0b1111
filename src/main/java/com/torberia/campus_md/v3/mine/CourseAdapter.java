package com.torberia.campus_md.v3.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.schedule.model.Course;

import java.util.List;

/**
 * 我的课表列表：每行显示课程名、教师、地点和上课周
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    private Context context;
    private List<Course> courses;

    public CourseAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        Course course = courses.get(position);
        holder.nameText.setText(course.getName());
        holder.infoText.setText(String.format("%s  %s  第%d-%d周",
                course.getTeacher(), course.getPlace(), course.getStartWeek(), course.getEndWeek()));
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView infoText;

        CourseHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.my_course_name);
            infoText = (TextView) itemView.findViewById(R.id.my_course_info);
        }
    }
}
