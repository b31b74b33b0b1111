package com.torberia.infomation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动/通知详情：标题、来源、点击量来自列表，正文从服务器取（c=类型&a=detail&id=编号，回复 {"title","content"}）
 */
public class Info_Details_Activity extends SherlockActivity {

	private TextView titleView;
	private TextView contentView;
	private String id;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Info_Activity.setTitleStyle(this);
		setContentView(R.layout.info_details);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		titleView = (TextView) findViewById(R.id.info_details_title);
		contentView = (TextView) findViewById(R.id.info_details_content);
		((TextView) findViewById(R.id.info_details_source)).setText(getIntent().getStringExtra("source"));
		((TextView) findViewById(R.id.info_details_count)).setText(getIntent().getStringExtra("count"));
		contentView.setText(R.string.old_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = ConnectServer.GetInfo(Info_Details_Activity.this, "http://api.example/?",
						"c=" + type + "&a=detail&id=" + id + "&access_token=ACCESS_TOKEN_PLACEHOLDER");
				handler.obtainMessage(0, reply).sendToTarget();
			}
		}).start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				titleView.setText(json.getString("title"));
				contentView.setText(json.getString("content"));
			} catch (JSONException | NullPointerException e) {
				contentView.setText("");
				Toast.makeText(Info_Details_Activity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
