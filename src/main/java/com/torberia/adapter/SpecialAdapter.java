package com.torberia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter，隔行换底色（与教务处成绩/课表页的行样式相同）
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			view.setBackgroundColor(Color.rgb(242, 247, 250));
		}
		return view;
	}
}
