/*
 * Shows one day of the schedule as five rows, one for each main period. newInstance stores the
 * day's JSON array and the weekday index directly on a new fragment, and onCreate turns them into
 * row maps through buildDayCourses and binds five text views with a SimpleAdapter. For each
 * period, the courses are parsed, given their extra info, and filtered by weekday, period and
 * current week. The first match fills the top line, and the second and any further matches are
 * packed into the bottom line.
 */
package com.torberia.schedule;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.schedule.util.CourseQuery;
import com.torberia.schedule.util.ScheduleSettings;
import com.torberia.schedule.model.CourseDay;
import com.torberia.schedule.model.Course;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDayFragment extends ListFragment {

	private ScheduleSettings settings;
	private int weekIndex;
	private JSONArray courses;

	/**
	 * An instance method that builds and returns a separate fragment; the fields of the object it
	 * is called on are not touched.
	 */
	public ListFragment newInstance(JSONArray courses2, int weekIndex) {
		Log.d("niko", courses2.toString());
		ScheduleDayFragment f = new ScheduleDayFragment();
		if (f.getArguments() != null)
			f.getArguments().clear();
		f.courses = courses2;
		f.weekIndex = weekIndex;
		Bundle args = new Bundle();
		args.putString("courses", courses2.toString());
		args.putInt("weekIndex", weekIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (courses == null && args != null && args.getString("courses") != null) {
			try {
				courses = new JSONArray(args.getString("courses"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			weekIndex = args.getInt("weekIndex");
		}
		// buildDayCourses runs here, so courses and weekIndex must already have been set through
		// newInstance.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				buildDayCourses(courses), R.layout.calendar_adapter_item,
				new String[] { "classtime", "cname1", "cdetail1", "cname2",
						"cdetail2" }, new int[] { R.id.classtime, R.id.cname1,
						R.id.cdetail1, R.id.cname2, R.id.cdetail2 });
		setListAdapter(adapter);
		synchronized (getListAdapter()) {
			getListAdapter().notifyAll();
		}
		settings = new ScheduleSettings(getActivity());

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Index i of coursejson is the data for period i+1. A missing index or bad JSON is caught per
	 * period, so the result always has five rows.
	 */
	public ArrayList<HashMap<String, String>> buildDayCourses(JSONArray coursejson) {
		ArrayList<HashMap<String, String>> dayCourses = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < 5; i++) { // 每天5大节课

			JSONArray courses;

			HashMap<String, String> m = new HashMap<String, String>();
			m.put("classtime", "第" + (i + 1) + "大节"); // 五大节课
			try {

				// Each non-empty entry is text holding an array of course objects, since one
				// period may hold several courses.
				if (coursejson.get(i).toString() != "null"
						&& !coursejson.get(i).toString().equals("")) {
					// 每节课可能有多个课程
					courses = new JSONArray(coursejson.get(i).toString());
					m.put("classtime", "第" + (i + 1) + "大节"); // 五大节课

					ArrayList<Course> cdata = new ArrayList<Course>();

					for (int j = 0; j < courses.length(); j++) {

						JSONObject row = courses.getJSONObject(j);
						Course course = new Course(row);
						course.setInfo(CourseQuery.queryInfo(course.getCourseNo()));
						cdata.add(course);
					}

					// The filter takes the weekday index, the period index and the current week
					// read from CookieFlagStore.
					CourseDay courseFilter = new CourseDay(cdata, i,
							weekIndex);
					ArrayList<Course> filteredCourses = courseFilter
							.filterByWeek(new CookieFlagStore(getActivity()).getSchoolWeek()).courses;

					if (filteredCourses.size() == 0) {
						m.put("cname1", "");
						m.put("cdetail1", "");
					}
					if (filteredCourses.size() >= 1) {
						Course tmp = filteredCourses.get(0);
						m.put("cname1", tmp.getName() + "@"
								+ tmp.getPlace());
						m.put("cdetail1", tmp.getCourseNo() + ","
								+ tmp.getTeacher() + "老师,"
								+ tmp.getScore() + "学分");
					}
					// For example, three matches A, B and C give cname2 "B name@place" and
					// cdetail2 holding B's number, teacher and credit, followed by two spaces and
					// all of C's fields. Every match after the second is appended in the same way.
					if (filteredCourses.size() >= 2) {
						Course tmp = filteredCourses.get(1);
						m.put("cname2", tmp.getName() + "@"
								+ tmp.getPlace());
						String string = tmp.getCourseNo() + ","
								+ tmp.getTeacher() + "老师,"
								+ tmp.getScore() + "学分";
						if (filteredCourses.size() > 2) {
							for (int k = 2; k < filteredCourses.size(); k++) {
								tmp = filteredCourses.get(k);
								string += "  " + tmp.getName() + "@"
								// 课程名称@课程地址
										+ tmp.getPlace()
										+ ","
										+ tmp.getCourseNo() // 课程号
										+ ","
										+ tmp.getTeacher() // 任课教师
										+ "老师,"
										+ tmp.getScore()
										+ // 学分
										"学分";
							}

						}

						m.put("cdetail2", string);
					}

				} else {
					m.put("classtime", "第" + (i + 1) + "大节"); // 五大节课
					m.put("cname1", "");
					m.put("cdetail1", "");
					m.put("cname2", ""); // 课程名称
					m.put("cdetail2", "");
				}
			} catch (Exception e) {
				// A failing period shows "e" in all four course fields while keeping its period
				// label.
				m.put("cname1", "e");
				m.put("cdetail1", "e");
				m.put("cname2", "e"); // 课程名称
				m.put("cdetail2", "e");
				e.printStackTrace();
			}
			dayCourses.add(m);

		}

		return dayCourses;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Log.i("cdscd", "resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("cdscd", "pause");
	}
}
