/*
 * Adds one course to a weekly timetable stored as JSON. Tapping each of four labels opens a
 * dialog: two pick from string-array resources (weekday and period) and two take free text (course
 * name and details). Each result is shown in a paired TextView. The confirm button passes the
 * current text of those four views to insert. insert edits the week held in the static
 * Jwc_Kebiao_Activity.courseJson and writes the result to both MyPreference and that static field.
 */
package com.torberia.jwc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jwc_Kebiao_Bianji extends Activity {

	private TextView weekdays;
	private TextView weekday;
	private TextView keshishus;
	private TextView keshishu;
	private TextView kemings;
	private TextView keming;
	private TextView didian;
	private TextView xiangqing;
	private Button queding;

	/**
	 * Day index from 0 to 6, set by insert, choosing which of the seven objects in the week array
	 * is edited.
	 */
	private int day;
	/**
	 * Period number from 1 to 5, set by insert and appended to "c" to form the period key; for
	 * example, 3 gives "c3".
	 */
	private int i;
	/**
	 * Held so insert can reach MyPreference.getInstance from inside the listeners.
	 */
	private Context mContext;
	boolean ispause = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwc_kebiao_xiugai);
		mContext = this;

		weekdays = (TextView) findViewById(R.id.weekdays);  //星期
		weekday= (TextView) findViewById(R.id.weekday);
		keshishus = (TextView) findViewById(R.id.keshishus);  //节数
		keshishu= (TextView) findViewById(R.id.keshishu);
		kemings = (TextView) findViewById(R.id.kemings);  //课程名
		keming= (TextView) findViewById(R.id.keming);
		didian = (TextView) findViewById(R.id.didian);  //地点和老师
		xiangqing= (TextView) findViewById(R.id.xiangqing);
		queding=(Button)findViewById(R.id.queding);

		weekdays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The same array resource feeds both the list and the lookup below, so which
				// indexes the label the user tapped. Cancel only closes the dialog and leaves the
				// previous weekday in place.
				new AlertDialog.Builder(Jwc_Kebiao_Bianji.this)
				.setTitle("星期")
				.setItems(R.array.auto_update_frequency_entry,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								String[] ayyWeek = getResources().getStringArray(
										R.array.auto_update_frequency_entry);
								weekday.setText(ayyWeek[which]);	
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		keshishus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Works like the weekday picker but with the period array. Its labels must match
				// the strings insert compares against, or the period falls to 5.
				new AlertDialog.Builder(Jwc_Kebiao_Bianji.this)
				.setTitle("课程节数")
				.setItems(R.array.classno_entry,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								String[] ayyjieshu = getResources().getStringArray(
										R.array.classno_entry);
								keshishu.setText(ayyjieshu[which]);	
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		kemings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A fresh layout is inflated on every tap, so the edit box never shows the name
				// entered last time.
				LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
						R.layout.jwc_kebiao_bianji_kcmc, null);//获取自定义布局
				new AlertDialog.Builder(Jwc_Kebiao_Bianji.this).setTitle("课程名称")//标题
				.setView(view)//添加View
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText editText = (EditText) view.findViewById(R.id.edit1);
						// Trimming keeps surrounding spaces out of insert; an all-space entry
						// becomes empty text.
						String str = editText.getText().toString().trim();
						keming.setText(str);
					}
				}).show();
			}
		});
		didian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same pattern as the name dialog, but with its own layout and edit2, and the
				// result goes to xiangqing.
				LinearLayout view = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.jwc_kebiao_bianji_kcxq, null);//获取自定义布局

				new AlertDialog.Builder(Jwc_Kebiao_Bianji.this).setTitle("课程详情")//标题
				.setView(view)//添加View
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText editText = (EditText) view.findViewById(R.id.edit2);
						String str = editText.getText().toString().trim();
						xiangqing.setText(str);		
					}
				}).show();
			}
		});

		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the value views, not the tappable labels, so fields the user never set
				// pass whatever text they already hold.
				insert(weekday.getText().toString(),keshishu.getText().toString(),keming.getText().toString(),xiangqing.getText().toString());

			}
		});
	}
	/**
	 * Converts the chosen weekday and period labels into an index into the stored week array and a
	 * "c" key. It then writes the course into the first free slot of that period and saves the
	 * whole week back to preferences. Any failure, such as unparsable JSON, fewer than seven days
	 * or a missing period key, is caught and printed, and nothing is saved. A failure toast is
	 * shown instead of the success toast.
	 */
	public void insert(String week,String keshi,String mingzi,String dizhi ){


	// Any text other than the Monday-to-Saturday labels, including an empty string, falls through
	// to day 6.
	if(week.equals("星期一")){
		day=0;
	}
	else if(week.equals("星期二")){
		day=1;
	}
	else if(week.equals("星期三")){
		day=2;
	}
	else if(week.equals("星期四")){
		day=3;
	}
	else if(week.equals("星期五")){
		day=4;
	}
	else if(week.equals("星期六")){
		day=5;
	}
	else{
		day=6;
	}
	// Unmatched text, such as an empty label, becomes 5. For example, "5~6" gives i=3 and key
	// "c3".
	if(keshi.equals("1~2")){
		i=1;
	}
	else if(keshi.equals("3~4")){
		i=2;
	}
	else if(keshi.equals("5~6")){
		i=3;
	}
	else if(keshi.equals("7~8")){
		i=4;
	}
	else{
		i=5;
	}

	try{
		// The schedule is re-parsed from this static string on every call. The edited result is
		// written back to both the preference and this string, so a later edit builds on it.
		String courseJson=Jwc_Kebiao_Activity.courseJson;
		// getJSONObject throws if an entry is missing or is not an object, which jumps to the
		// catch before anything is saved.
		JSONArray arrayJson=new JSONArray(courseJson);
		JSONObject monday=arrayJson.getJSONObject(0);
		JSONObject tuesday=arrayJson.getJSONObject(1);
		JSONObject wednesday=arrayJson.getJSONObject(2);
		JSONObject thursday=arrayJson.getJSONObject(3);
		JSONObject friday=arrayJson.getJSONObject(4);
		JSONObject saturday=arrayJson.getJSONObject(5);
		JSONObject sunday=arrayJson.getJSONObject(6);
		System.out.print(monday);

		if(day==0){
			// The slot is chosen by key count. An empty object takes cname1/cdetail1, which makes
			// two keys. With two keys, the next course takes slot 2, which makes four. With more
			// than two keys, a course goes to slot 3, so a later course rewrites cname3 and
			// cdetail3. A missing "c"+i key throws here.
			JSONObject jsonObject=monday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			// Puts the updated period object back under the same key in the day object.
			monday.put("c"+i, jsonObject);
		}
		else if(day==1){
			// Same slot rule as Monday, applied to Tuesday; the branches for the remaining days
			// repeat it for their own day object.
			JSONObject jsonObject=tuesday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			tuesday.put("c"+i, jsonObject);
		}
		else if(day==2){
			JSONObject jsonObject=wednesday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			wednesday.put("c"+i, jsonObject);
		}
		else if(day==3){
			JSONObject jsonObject=thursday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			thursday.put("c"+i, jsonObject);
		}
		else if(day==4){
			JSONObject jsonObject=friday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			friday.put("c"+i, jsonObject);
		}
		else if(day==5){
			JSONObject jsonObject=saturday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			saturday.put("c"+i, jsonObject);
		}
		else if(day==6){

			// day is always 0 to 6, so this last branch is reached for Sunday and for every
			// unmatched weekday label.
			JSONObject jsonObject=sunday.getJSONObject("c"+i);
			if (jsonObject.length()!=0){
				if(jsonObject.length()>2){
					jsonObject.put("cname3", mingzi);
					jsonObject.put("cdetail3", dizhi);
				}
				else{
					jsonObject.put("cname2", mingzi);
					jsonObject.put("cdetail2", dizhi);
				}

			}
			else{
				jsonObject.put("cname1", mingzi);
				jsonObject.put("cdetail1", dizhi);
			}
			sunday.put("c"+i, jsonObject);
		}
		// A new array is built from the seven day objects in order, so any entries past index 6 in
		// the parsed string are not carried over.
		JSONArray json = new JSONArray(); 

		json.put(monday); 
		json.put(tuesday);
		json.put(wednesday); 
		json.put(thursday); 
		json.put(friday); 
		json.put(saturday); 
		json.put(sunday); 

		String data=json.toString();
		// The preference is written before the static string is updated. If the write throws, the
		// static copy stays unchanged and the failure toast is shown.
		MyPreference.getInstance(mContext).setJwcCourseData(data);
		Jwc_Kebiao_Activity.courseJson=data;
		Toast.makeText(Jwc_Kebiao_Bianji.this, "修改课表成功", Toast.LENGTH_SHORT).show();

	}
catch(Exception e){
	// The stack trace goes to the log and the user only sees the failure toast. Fields day and i
	// keep the values set above.
	e.printStackTrace();
	Toast.makeText(Jwc_Kebiao_Bianji.this, "修改课表失败", Toast.LENGTH_SHORT).show();
}

}

}
