package com.torberia.extraapps.teacherclass;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleAdapter;

import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一天的课表（只读）：参数为当天的json，键 c1~c5 各是一个时段，
 * 时段内 cname1/cdetail1、cname2/cdetail2 为课程名与上课信息。
 */
public class TeacherClassFragment extends ListFragment {

	public static TeacherClassFragment newInstance(String dayJson) {
		TeacherClassFragment fragment = new TeacherClassFragment();
		Bundle args = new Bundle();
		args.putString("dayJson", dayJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String dayJson = getArguments() != null ? getArguments().getString("dayJson") : null;
		setListAdapter(new SimpleAdapter(getActivity(), getData(dayJson),
				R.layout.teacher_class_item, new String[] { "jieshu", "cname1",
						"cdetail1", "cname2", "cdetail2" }, new int[] {
						R.id.jieshu, R.id.cname1, R.id.cdetail1, R.id.cname2,
						R.id.cdetail2 }));
	}

	/**
	 * 每个时段一行，节数依次为 1~2、3~4、5~6、7~8、9~11
	 */
	private ArrayList<HashMap<String, Object>> getData(String dayJson) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject day = new JSONObject(dayJson);
			int j = 1;
			for (int i = 1; i <= day.length(); i++) {
				JSONObject slot = day.getJSONObject("c" + i);
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("jieshu", j == 9 ? j + "~" + (j + 2) : j + "~" + (j + 1));
				row.put("cname1", slot.optString("cname1"));
				row.put("cdetail1", slot.optString("cdetail1"));
				row.put("cname2", slot.optString("cname2"));
				row.put("cdetail2", slot.optString("cdetail2"));
				rows.add(row);
				j += 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rows;
	}
}
