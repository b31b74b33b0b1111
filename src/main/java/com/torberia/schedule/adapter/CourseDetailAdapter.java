/*
 * Adapter that shows a list of course maps, one row per map, with name, room, teacher, week text
 * and credits read from the keys "cname", "cplace", "cteacher", "cweek" and "cscore". These are
 * the keys CourseTable.getCourseCell fills. The list is held by reference, so rows show whatever
 * the list holds when the view asks for them. Rows are recycled through a view holder kept in the
 * view tag.
 */
package com.torberia.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.util.List;
import java.util.Map;

public class CourseDetailAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> courses;
    private LayoutInflater inflater;

    public CourseDetailAdapter(Context context, List<Map<String, String>> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // The row count follows the list directly, so items added to the list appear once the
        // adapter is notified.
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and its five text views looked up only when no view is offered for
        // reuse. A reused row takes its holder from the tag and skips the findViewById calls.
        CourseDetailViewHolder holder = null;
        if (convertView == null) {
            holder = new CourseDetailViewHolder();
            inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the layout params of the XML root are not applied.
            convertView = inflater.inflate(R.layout.schedule_ditialitem, null);
            holder.courseName = (TextView) convertView.findViewById(R.id.courseName_tv);
            holder.courseRoom = (TextView) convertView.findViewById(R.id.courseRoom_tv);
            holder.courseTeacher = (TextView) convertView.findViewById(R.id.courseTec_tv);
            holder.courseWeek = (TextView) convertView.findViewById(R.id.courseWeek_tv);
            holder.courseScore = (TextView) convertView.findViewById(R.id.courseScore_tv);
            convertView.setTag(holder);
        } else {
            holder = (CourseDetailViewHolder) convertView.getTag();
        }
        holder.courseName.setText(courses.get(position).get("cname"));
        holder.courseRoom.setText(courses.get(position).get("cplace"));
        holder.courseTeacher.setText(courses.get(position).get("cteacher"));
        holder.courseWeek.setText(courses.get(position).get("cweek"));
        // Credits get the suffix "学分", so "2.0" shows as "2.0学分". A missing key shows as "null学分"
        // through string concatenation.
        holder.courseScore.setText(courses.get(position).get("cscore") + "学分");
        return convertView;
    }

    /**
     * Holds the five text views of one row, so a recycled row can be filled without searching its
     * views again.
     */
    public final class CourseDetailViewHolder {
        public TextView courseName;
        public TextView courseRoom;
        public TextView courseTeacher;
        public TextView courseWeek;
        public TextView courseScore;
    }

}
