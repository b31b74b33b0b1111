/*
 * Shows one course's details as a single pager page and opens the course's notes when the page is
 * tapped. newInstance sets the course, section and day both in fields and in the arguments, and
 * onCreateView reloads the fields from the arguments. onViewCreated fills the name, place,
 * teacher, weeks, credit and term views, colors them from the course's color index, and shows a
 * shared empty-text string for a blank place, teacher or credit.
 */
package com.torberia.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.schedule.util.CourseColors;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.note.NoteHomeActivity;

public class ScheduleShowDetialItemFrag extends Fragment implements View.OnClickListener {

    /**
     * Argument keys that newInstance writes and onCreateView reads back; the two must stay in
     * step.
     */
    public static String KEY_LESSON = "course_lesson";
    public static String KEY_SECTION = "course_section";
    public static String KEY_DAY_OF_WEEK = "course_dayofweek";
    private Context context;
    Course course;
    int section;
    int dayOfWeek;

    /**
     * The values are also kept in the arguments, so a page that the system recreates reads them
     * back in onCreateView.
     */
    public static Fragment newInstance(Course course, int section, int dayOfWeek){

        Fragment fragment =new ScheduleShowDetialItemFrag();
        ((ScheduleShowDetialItemFrag)fragment).course = course;
        ((ScheduleShowDetialItemFrag)fragment).section = section;
        ((ScheduleShowDetialItemFrag)fragment).dayOfWeek = dayOfWeek;
        Bundle args = new Bundle();
        args.putSerializable(KEY_LESSON, course);
        args.putInt(KEY_SECTION, section);
        args.putInt(KEY_DAY_OF_WEEK, dayOfWeek);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // Overwrites the fields set in newInstance with the copies kept in the arguments.
        course = (Course) getArguments().getSerializable(KEY_LESSON);
        section = getArguments().getInt(KEY_SECTION);
        dayOfWeek = getArguments().getInt(KEY_DAY_OF_WEEK);
        return inflater.inflate(R.layout.schedule_show_ditialitem, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Placeholder shown wherever a text field of the course is empty.
        String emptyText = context.getResources().getString(R.string.courseTextEmpty);

        TextView courseName = (TextView)view.findViewById(R.id.courseName_tv);
        TextView courseRoom = (TextView)view.findViewById(R.id.courseRoom_tv);
        TextView courseTeacher = (TextView)view.findViewById(R.id.courseTec_tv);
        TextView courseWeek =(TextView)view.findViewById(R.id.courseWeek_tv);
        TextView courseScore =(TextView)view.findViewById(R.id.courseScore_tv);

        TextView courseTerm =(TextView)view.findViewById(R.id.courseTerm_tv);
        LinearLayout linearLayoutTerm = (LinearLayout)view.findViewById(R.id.course_term_ll);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.courseName_ll);


        courseName.setText(course.getName());

        linearLayout.setBackgroundResource(CourseColors.getBackground(course.getColorIndex(), false));

        // Only an empty place string gets the placeholder; any other value is shown as is.
        if(course.getPlace().equals("")){
            courseRoom.setText(emptyText);
        }else{
            courseRoom.setText(course.getPlace());
        }
        courseRoom.setTextColor(CourseColors.getTextColor(course.getColorIndex()));

        if(course.getTeacher().equals("")){
            courseTeacher.setText(emptyText);
        }else{
            courseTeacher.setText(course.getTeacher());
        }
        courseTeacher.setTextColor(CourseColors.getTextColor(course.getColorIndex()));

        courseWeek.setText(course.getWeekText());
        courseWeek.setTextColor(CourseColors.getTextColor(course.getColorIndex()));

        if(course.getScore().equals("")){
            courseScore.setText(emptyText);
        }else{
            // A non-empty credit value gets a fixed unit suffix appended, so "3" is shown as "3"
            // followed by the suffix.
            courseScore.setText(course.getScore()+"学分");
        }
        courseScore.setTextColor(CourseColors.getTextColor(course.getColorIndex()));
        view.setOnClickListener(this);

        // The term row is made visible only when the term type is anything other than "0";
        // otherwise its visibility is left as the layout sets it.
        if (!course.getTermType().equals("0")){
            linearLayoutTerm.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the term into text whatever its type is.
            courseTerm.setText(""+course.getTerm());
            courseTerm.setTextColor(CourseColors.getTextColor(course.getColorIndex()));
        }

    }

    @Override
    public void onClick(View v) {
        // The notes screen receives the same course, section and day that this page was built
        // with.
        Intent intent = NoteHomeActivity.launch(getContext(),course,section,dayOfWeek);
        startActivity(intent);
    }
}
