/*
 * Renders one term's scores. newInstance stores that term's JSON array string as the "listJson"
 * argument, and onCreateView inflates the header layout and calls initView. initView lists every
 * element except the last in a ListView through GetData and SpecialAdapter, and fills six summary
 * TextViews from the last element.
 */
package com.torberia.jwc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jwc_Chengji_Fragment extends SherlockFragment {
	
	private FragmentManager manager;
	private View v = null;
	private ListView lv;
	private TextView xqjd,xqxf,xnjd,xnxf,zjd,zxf,bxn,bxq,rxyl;
	
	/**
	 * The JSON travels in the arguments bundle, which the platform keeps when it recreates the
	 * fragment.
	 */
	public static SherlockFragment newInstance(String listJson){
		Jwc_Chengji_Fragment cf = new Jwc_Chengji_Fragment();
		Bundle args = new Bundle();
		args.putString("listJson", listJson);
		cf.setArguments(args);
		return cf;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * If inflation runs out of memory, v becomes null and initView, which relies on
	 * v.findViewById, is skipped.
	 */
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		try{
			// If inflation runs out of memory, null is returned as the fragment's view.
			v = inflater.inflate(R.layout.jwc_chengji_head, container, false);
		}catch (OutOfMemoryError e) {
			System.gc();
			v = null;
		}
		manager = getFragmentManager();
		if (v != null) {
			initView();
		}
		return v;
	}

	public void initView() {
		String listJson = "";
		if(getArguments() != null){
			listJson = getArguments().getString("listJson");
		}
		// "[]" marks a term with no records; the inflated layout is then left unfilled. With no
		// arguments, listJson stays "", so the JSON parsing throws and its exceptions are caught.
		if (listJson.equals("[]") == false) {
			SpecialAdapter adapter = new SpecialAdapter(getActivity(), GetData(listJson), // 数据源
					R.layout.jwc_chengji_list,// lv的每单元布局文件ID
					new String[] { "Rescore", "Credit", "Score", "Course","Nature" }, // 动态数组中的数据源的键对应到jwc_chengji_list的ID
					new int[] { R.id.a07_ls_txtSNSRE, R.id.a07_ls_txtYNSE, R.id.a07_ls_txtSNSE, R.id.a07_ls_txtXXSR,R.id.a07_ls_txtYF, });
			lv = (ListView) v.findViewById(R.id.cjlv);
			xqjd = (TextView)v.findViewById(R.id.xqjd);
			xqxf = (TextView)v.findViewById(R.id.xqxf);
			xnjd = (TextView)v.findViewById(R.id.xnjd);
			xnxf = (TextView)v.findViewById(R.id.xnxf);
			zjd = (TextView)v.findViewById(R.id.zjd);
			zxf = (TextView)v.findViewById(R.id.zxf);

			lv.setHorizontalScrollBarEnabled(true);
			lv.setAdapter(adapter);
			lv.setDivider(null);
			
			try{
				
				JSONArray arrayJson = new JSONArray(listJson);
				// The last element carries the summary keys. A "NaN" average such as "NaN" for
				// xqjd is shown as "0.000", while the three credit values are shown as they stand.
				tempJson = arrayJson.getJSONObject(arrayJson.length() - 1);
				
				xqjd.setText(tempJson.getString("xqjd").replace("NaN", "0.000"));
				xqxf.setText(tempJson.getString("xqxf"));
				xnjd.setText(tempJson.getString("xnjd").replace("NaN", "0.000"));
				xnxf.setText(tempJson.getString("xnxf"));
				zjd.setText(tempJson.getString("zjd").replace("NaN", "0.000"));
				zxf.setText(tempJson.getString("zxf"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	JSONObject tempJson;
	public ArrayList<HashMap<String, Object>> GetData(String listJson) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray arrayJson = new JSONArray(listJson);
			// Stops before the last element, because that element is the summary object.
			for (int i = 0; i < arrayJson.length() - 1; i++) {
				JSONObject tempJson = arrayJson.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The label shown is the first non-empty value among 是否重修, 成绩类型 and 考试状态, and ""
				// if all are empty. A missing key throws, and the rows collected so far are
				// returned.
				String rescore = "";
				// 是否重修
				if (tempJson.getString("是否重修").length() != 0)
					rescore = tempJson.getString("是否重修");
				// 成绩类型
				else if (tempJson.getString("成绩类型").length() != 0)
					rescore = tempJson.getString("成绩类型");
				// 考试状态
				else if (tempJson.getString("考试状态").length() != 0)
					rescore = tempJson.getString("考试状态");
				map.put("Rescore", rescore);
				map.put("Credit", tempJson.getString("学分"));
				map.put("Score", tempJson.getString("成绩"));
				map.put("Course", tempJson.getString("课程名称"));
				map.put("Nature", tempJson.getString("课程性质"));
				arrayList.add(map);
			}
			return arrayList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Only the length, 2, is used: even positions get near-opaque white and odd ones
		 * rgb(242,247,250). For example, position 3 gives 3 % 2 = 1, the light grey-blue.
		 */
		private int[] colors = { 0x30FF0000, 0x300000FF };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			int colorPos = position % colors.length;
			if (colorPos == 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.rgb(242, 247, 250));
			}
			return view;
		}
	}
}
