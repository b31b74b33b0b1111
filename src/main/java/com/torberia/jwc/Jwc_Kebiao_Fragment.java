/*
 * Shows one day of a course timetable as a list of period rows and, on the timetable screen, lets
 * a long press on a row edit that slot and save the whole week. The factory methods put the day's
 * JSON into the fragment arguments, onCreate reads it back, and GetData turns keys c1, c2, … into
 * row maps that SpecialAdapter binds. SpecialAdapter.getView parses the week from
 * Jwc_Kebiao_Activity.courseJson and finds the weekday from this fragment's index in the
 * activity's views. It then attaches a long-press listener that calls dialog1, which prefills four
 * fields from the slot. On confirm, dialog1 writes the fields back, stores all seven days as one
 * JSON array through MyPreference and calls the activity's onResume.
 */
package com.torberia.jwc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per day: the adapter is built once in onCreate, and whether rows become editable
 * depends on tt being set.
 */
public class Jwc_Kebiao_Fragment extends ListFragment {

	/**
	 * Built in onCreate from the argument JSON and also the target of the long-press listeners set
	 * up in its getView.
	 */
	SpecialAdapter adapter;
	/**
	 * Owning timetable activity, set only by the two-argument factory; while it is null getView
	 * attaches no long-press editing. dialog1's save step calls onResume on it, and getView reads
	 * its views list to find the weekday.
	 */
	Jwc_Kebiao_Activity tt;

	/**
	 * Editable variant: besides the JSON argument it keeps the activity in a plain field, which
	 * lives only in this instance and is not part of the arguments Bundle.
	 */
	public static ListFragment newInstance(String listJson, Jwc_Kebiao_Activity tt) {
		Jwc_Kebiao_Fragment cf = new Jwc_Kebiao_Fragment();
		// Supply the day's course JSON as an argument.
		if (cf.getArguments() != null) {
			cf.getArguments().clear();
		}
		// A fresh Bundle replaces any arguments, holding only the day's JSON under the key
		// onCreate looks up.
		Bundle args = new Bundle();
		args.putString("listJson", listJson);
		cf.setArguments(args);
		// With tt set, getView will attach long-press editing to the first five rows.
		cf.tt = tt;
		return cf;
	}
	/**
	 * Read-only variant: tt stays null, so getView skips all long-press setup and only binds and
	 * colours the rows.
	 */
	public static ListFragment newInstance(String listJson) {
		Jwc_Kebiao_Fragment cf = new Jwc_Kebiao_Fragment();
		// Supply the day's course JSON as an argument.
		if (cf.getArguments() != null) {
			cf.getArguments().clear();
		}
		Bundle args = new Bundle();
		args.putString("listJson", listJson);
		cf.setArguments(args);
		return cf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// s stays null when the fragment has no arguments, and is then handed to GetData as is.
		String s = null;
		if (getArguments() != null) {
			// The "listJson" key must match the one written by newInstance.
			s = getArguments().getString("listJson");
		}
		// Only these five keys are bound, each to the view id in the same place of the second
		// array; the cname3 and cdetail3 entries GetData may add are not among them.
		adapter = new SpecialAdapter(getActivity(), GetData(s),
				R.layout.jwc_kebiao_list, new String[] { "jieshu", "cname1",
						"cdetail1", "cname2", "cdetail2" }, new int[] {
						R.id.jieshu, R.id.cname1, R.id.cdetail1, R.id.cname2,
						R.id.cdetail2 });
		// The adapter is set once here; later edits reach the screen through the activity's
		// onResume, not by refreshing this adapter.
		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Turns a day object of the form {c1:{…}, c2:{…}, …} into one row map per slot, in key order
	 * c1 to cN where N is the object's key count. Each slot holds up to three courses as
	 * cname/cdetail pairs, chosen by its key count: 0 keys gives an empty first course, more than
	 * 2 adds the second, and more than 4 adds the third.
	 */
	public ArrayList<HashMap<String, Object>> GetData(String listJson) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();// 定义一个数组，数组的元素为HashMap
		try {
			// A JSONException here or at any later step ends parsing, and the rows built so far
			// are returned, so one bad slot truncates the day instead of failing the page.
			JSONObject objectJson = new JSONObject(listJson);
			// j is the first period number of the current row and advances by two per row.
			int j = 1;
			// Keys must run c1, c2, … without gaps: for an object with five keys c1 to c5 are
			// fetched, and if c3 is missing getJSONObject throws and rows 3 onward are dropped.
			for (int i = 1; i <= objectJson.length(); i++) {
				JSONObject tempJson = objectJson.getJSONObject("c" + i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The row starting at period 9 spans three periods and every other row spans two:
				// j goes 1, 3, 5, 7, 9, giving labels 1~2, 3~4, 5~6, 7~8, 9~11, and a sixth row
				// would read 11~12.
				if (j == 9) {
					map.put("jieshu", j + "~" + (j + 2));
				} else {
					map.put("jieshu", j + "~" + (j + 1));
				}
				// Key counts are taken to mean pairs. A slot with 3 keys passes the >2 test, and
				// if cname2 or cdetail2 is then absent, getString throws and the rest of the day
				// is skipped.
				if (tempJson.length() != 0) {
					map.put("cname1", tempJson.getString("cname1"));
					map.put("cdetail1", tempJson.getString("cdetail1"));
					if (tempJson.length() > 2) {
						map.put("cname2", tempJson.getString("cname2"));
						map.put("cdetail2", tempJson.getString("cdetail2"));
						if (tempJson.length() > 4) {
							// get keeps the raw JSON value instead of converting it to a string as
							// the first two courses do.
							map.put("cname3", tempJson.get("cname3"));
							map.put("cdetail3", tempJson.get("cdetail3"));
						}else{
							// Empty strings keep the third-course keys present when a slot holds
							// exactly two courses.
							map.put("cname3", "");
							map.put("cdetail3", "");
						}
					} else {
						// Only the second pair is filled with empty strings here; the third-course
						// keys are not added for a one-course slot.
						map.put("cname2", "");
						map.put("cdetail2", "");
					}

				} else {
					// For an empty slot only the first pair is put, so cname2 and cdetail2 are
					// absent from this row map.
					map.put("cname1", "");
					map.put("cdetail1", "");
				}
				// The row is added only after all its reads succeed, so a slot that throws midway
				// leaves no partial row.
				arrayList.add(map);
				// Moves j to the next two-period block, e.g. from 7 to 9, which triggers the
				// three-period label.
				j += 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Binds the row maps and colours rows alternately. When the page belongs to the timetable
	 * activity, each of the first five rows also opens the edit dialog for its slot.
	 */
	class SpecialAdapter extends SimpleAdapter {

		/**
		 * Only the array's length, two, is read: getView uses it to alternate the background every
		 * other row.
		 */
		private int[] colors = new int[] { 0x30ff0000, 0x300000ff };
		/**
		 * Hold the trimmed dialog texts from the moment they are read until they are written into
		 * the slot; they are set anew on each confirm and shared by all dialogs of this adapter.
		 */
		String str1, str2, str3, str4;

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		// view1：修改课表的view，
		// day：星期几,0为周一，1为周二，2为周三，3为周四，4为周五，5为周六，6为周日
		// position:dialog所在的行数，显示在哪一节对应的行，为第x个节数,1-5
		// monday,tuesday,wednesday,thursday,friday,saturday,sunday为星期一到星期日
		// 对应的JSONObject，一共代表了5节课
		public void dialog1(final View view1, final int day, final int position,
				final JSONObject monday, final JSONObject tuesday,
				final JSONObject wednesday, final JSONObject thursday,
				final JSONObject friday, final JSONObject saturday,
				final JSONObject sunday) {

			// The dialog is built on the activity's static mContext, not the context this adapter
			// was created with.
			new AlertDialog.Builder(Jwc_Kebiao_Activity.mContext)
					.setTitle("修改课表")
					.setView(view1)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs on confirm: edit1 to edit4 map to cname1, cdetail1,
									// cname2 and cdetail2 in that order, and each text is trimmed
									// before it is stored.
									EditText editText1 = (EditText) view1
											.findViewById(R.id.edit1);
									str1 = editText1.getText().toString()
											.trim();
									EditText editText2 = (EditText) view1
											.findViewById(R.id.edit2);
									str2 = editText2.getText().toString().trim();
									EditText editText3 = (EditText) view1
											.findViewById(R.id.edit3);
									str3 = editText3.getText().toString().trim();
									EditText editText4 = (EditText) view1
											.findViewById(R.id.edit4);
									str4 = editText4.getText().toString().trim();
									// 获得四个修改后的值，写入对应的课表
									JSONObject jsonObject;
									try {
										String jsonArrayJson;
										// position is the slot number 1-5, so day 2 with position
										// 3 edits wednesday's "c3". Any day outside 0-5 falls to
										// the Sunday branch. The slot object is changed in place
										// and stored back under its key; a missing key throws
										// before anything is saved.
										if (day == 0) {// 周一
											jsonObject = monday.getJSONObject("c"
													+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											monday.put("c" + position,
													jsonObject);
										} else if (day == 1) {// 周二
											jsonObject = tuesday
													.getJSONObject("c"
															+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											tuesday.put("c" + position,
													jsonObject);
										} else if (day == 2) {// 周三
											jsonObject = wednesday
													.getJSONObject("c"
															+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											wednesday.put("c" + position,
													jsonObject);
										} else if (day == 3) {// 周四
											jsonObject = thursday
													.getJSONObject("c"
															+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											thursday.put("c" + position,
													jsonObject);
										} else if (day == 4) {// 周五
											jsonObject = friday.getJSONObject("c"
													+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											friday.put("c" + position,
													jsonObject);
										} else if (day == 5) {// 周六
											jsonObject = saturday
													.getJSONObject("c"
															+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											saturday.put("c" + position,
													jsonObject);
										} else {// 周日
											jsonObject = sunday.getJSONObject("c"
													+ position);
											jsonObject.put("cname1", str1);
											jsonObject.put("cdetail1", str2);
											jsonObject.put("cname2", str3);
											jsonObject.put("cdetail2", str4);
											sunday.put("c" + position, jsonObject);
										}
										// The week is rebuilt Monday first, matching the indices 0
										// to 6 that getView reads, so the saved array parses back
										// the same way. The six untouched days are the objects
										// parsed when this row was last bound.
										JSONArray json = new JSONArray();
										json.put(monday);
										json.put(tuesday);
										json.put(wednesday);
										json.put(thursday);
										json.put(friday);
										json.put(saturday);
										json.put(sunday);
										jsonArrayJson = json.toString();
										MyPreference mp = MyPreference
												.getInstance(Jwc_Kebiao_Activity.mContext);
										// Overwrites the stored course data with the full week
										// before onResume runs on the owning activity. tt is
										// non-null here because getView attaches the listener only
										// when it is set.
										mp.setJwcCourseData(jsonArrayJson);
										tt.onResume();
									} catch (Exception e) {
										// A failure before setJwcCourseData leaves the stored data
										// unchanged; either way the error is only printed and the
										// dialog closes.
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel discards the field contents; nothing is written to
									// the day objects or to preferences.
									dialog.dismiss();
								}
							}).show();
			// 自动填写原来的课表
			try {
				// Prefill runs after show() and writes into the same view1 the dialog displays.
				// Errors are swallowed, so when a slot lacks a key (say cname2 in a one-course
				// slot), the fields filled before it keep their values and the rest are left as
				// inflated.
				JSONObject jsonObject1;
				if (day == 0) {// 周一
					jsonObject1 = monday.getJSONObject("c" + position);
				} else if (day == 1) {// 周二
					jsonObject1 = tuesday.getJSONObject("c" + position);
				} else if (day == 2) {// 周三
					jsonObject1 = wednesday.getJSONObject("c" + position);
				} else if (day == 3) {// 周四
					jsonObject1 = thursday.getJSONObject("c" + position);
				} else if (day == 4) {// 周五
					jsonObject1 = friday.getJSONObject("c" + position);
				} else if (day == 5) {// 周六
					jsonObject1 = saturday.getJSONObject("c" + position);
				} else {// 周日
					jsonObject1 = sunday.getJSONObject("c" + position);
				}
				// The lookups assume the inflated layout holds EditTexts with ids edit1 to edit4;
				// the confirm handler relies on the same ids.
				EditText tempEdit = (EditText) view1
						.findViewById(R.id.edit1);
				tempEdit.setText(jsonObject1.getString("cname1"));
				EditText tempEdit2 = (EditText) view1
						.findViewById(R.id.edit2);
				tempEdit2.setText(jsonObject1.getString("cdetail1"));
				EditText tempEdit3 = (EditText) view1
						.findViewById(R.id.edit3);
				tempEdit3.setText(jsonObject1.getString("cname2"));
				EditText tempEdit4 = (EditText) view1
						.findViewById(R.id.edit4);
				tempEdit4.setText(jsonObject1.getString("cdetail2"));
			} catch (Exception e) {
			}

		}

		// 自订义item背景
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获得每个listview条目的布局，在布局的基础上修改，具体是长按弹出新的交互选项
			View view = super.getView(position, convertView, parent);
			// Read from the activity's static field on every bind, so each row sees the week as it
			// is at that moment. It must hold a JSON array of seven day objects.
			String courseJson = Jwc_Kebiao_Activity.courseJson;
			// 如果不是课程表界面，则不设置长按监听事件
			if (tt == null || !tt.toString().contains("Kebiao")) {
				// 不设置长按事件
			} else {
				// 是课程表界面，则可以增加长按的监听事件
				try {
					// 设置每个listview的长按点击监听器，根据属性修改课表
					JSONArray json = new JSONArray(courseJson);
					// Fewer than seven entries makes a getJSONObject call throw; the catch below
					// then leaves the row without a listener but still colours it.
					JSONObject monday = json.getJSONObject(0);
					JSONObject tuesday = json.getJSONObject(1);
					JSONObject wednesday = json.getJSONObject(2);
					JSONObject thursday = json.getJSONObject(3);
					JSONObject friday = json.getJSONObject(4);
					JSONObject saturday = json.getJSONObject(5);
					JSONObject sunday = json.getJSONObject(6);
					// The weekday is this page's place among the activity's pages, Monday first,
					// so two days with the same courses (an empty weekend) stay apart.
					int day = tt.views.indexOf(Jwc_Kebiao_Fragment.this);
					// day is -1 when this fragment is not in tt.views, and no branch matches.
					// Within a branch, position 0-4 becomes slot 1-5 in dialog1, e.g. position 2 →
					// "c3"; rows from position 5 up get no listener.
					if (day == 0) {// 周一
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							// Each long press inflates a fresh edit layout, so every dialog starts
							// with new fields that dialog1 then prefills.
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// The layout is inflated without a parent; its root must be a
									// LinearLayout or this cast fails.
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 0, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									// Returning false leaves the long press unconsumed, so other
									// long-click handling for the row may still act on it.
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 0, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 0, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 0, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 0, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 1) {// 周二
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									// dialog1 receives all seven day objects, not just Tuesday's,
									// because it saves the whole week.
									dialog1(view2, 1, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 1, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 1, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 1, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 1, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 2) {// 周三
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 2, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 2, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 2, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 2, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 2, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 3) {// 周四
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 3, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 3, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 3, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 3, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 3, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 4) {// 周五
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 4, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 4, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 4, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 4, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 4, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 5) {// 周六
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 5, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 5, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 5, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 5, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 5, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					} else if (day == 6) {// 周日
						switch (position) {
						case 0:// 第一节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 6, 1, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 1:// 第二节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 6, 2, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 2:// 第三节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 6, 3, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 3:// 第四节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									dialog1(view2, 6, 4, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						case 4:// 第五节课，长按课表，弹出修改界面
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									LinearLayout view2 = (LinearLayout) getLayoutInflater(
											getArguments()).inflate(
											R.layout.jwc_kebiao_bianji_kcmc,
											null);
									// Sunday's fifth row edits sunday's "c5", the highest slot any
									// listener reaches.
									dialog1(view2, 6, 5, monday, tuesday,
											wednesday, thursday, friday,
											saturday, sunday);
									return false;
								}
							});
							break;
						}
					}
				} catch (JSONException e) {
					// A parse failure only logs; the row keeps whatever listener state it had and
					// still gets its background colour below.
					e.printStackTrace();
				}
			}
			// 设置背景颜色
			int colorPos = position % colors.length;
			if (colorPos == 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.rgb(224, 243, 250));
			}
			// The returned view carries the bound texts, the background and, on the timetable
			// screen, the long-press listener.
			return view;
		}
	}
}
