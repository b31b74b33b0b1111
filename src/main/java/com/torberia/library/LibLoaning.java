/*
 * Shows the books the user currently has on loan as a paged list and lets a long press on a row
 * renew or like that book. A LogConnect worker fetches the page held in page, leaves the books
 * array in result and the page count in maxPage, and posts a code to the handler. On success the
 * handler updates the footer, advances page, appends rows through initListView, refreshes the
 * adapter and then counts overdue and soon-due books with showAlert. Renew and like requests run
 * on their own threads and report back through the same handler with their own codes.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibLoaning extends SherlockActivity {

	SimpleAdapter adapter;
	private TextView footerText;
	private ProgressBar load;
	private View loadMoreView;

	private ListView lv;
	public JSONArray result;
	/**
	 * One string map per book; beyond the four displayed keys each map also holds id, barcode and
	 * callnos, which the detail screen and the renew and like requests read.
	 */
	private List<Map<String, String>> myBook = new ArrayList<Map<String, String>>();
	/**
	 * Renewal codes; the handler also uses 0 (page loaded), 2 (error), 3 and 4 (like failed or
	 * succeeded), 8 (credentials rejected) and 10 (nothing on loan).
	 */
	protected static final int RENEW_SUCCESS = 5;
	protected static final int RENEW_FAIL = 6;

	JSONObject jsonBook = null;

	/**
	 * page is the next page to request and maxPage the server's last reported page count; both
	 * start at 1 before any response.
	 */
	private int page = 1;
	private int maxPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		// 设置标题样式
		Library_main_activity.setTitleStyle(this);

		adapter = new SimpleAdapter(this, myBook, R.layout.library_item,
				new String[] { "title", "out_time", "back_time", "place" },
				new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });

		// 获得底部的view
		loadMoreView = getLayoutInflater().inflate(R.layout.pulldown_footer,
				null);
		footerText = (TextView) loadMoreView
				.findViewById(R.id.pulldown_footer_text);
		load = (ProgressBar) loadMoreView
				.findViewById(R.id.pulldown_footer_loading);

		lv = (ListView) findViewById(R.id.nosearch);
		lv.addFooterView(loadMoreView);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				try {
					String id = myBook.get(position).get("id").toString();
					// A tap on the footer row indexes one past the end of myBook, and the
					// exception is caught and printed.
					String callnos = myBook.get(position).get("callnos");

					Intent in = new Intent(LibLoaning.this,
							LibraryDetail.class);
					in.putExtra("id", id);
					in.putExtra("callnos", callnos);
					startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// 底部的footer不弹出菜单
				if (((AdapterView.AdapterContextMenuInfo) menuInfo).position != myBook
						.size()) {
					// Item ids 0 and 1 are what onContextItemSelected switches on to choose
					// between renewing and liking.
					menu.add(0, 0, 0, "续借");
					menu.add(0, 1, 1, "收藏");
				}
			}
		});

		footerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// A visible spinner marks a request in flight, so a tap during a load is
					// ignored rather than fetching the same page twice.
					if (load.getVisibility() == View.VISIBLE) {
						return;
					}
					String[] user = AccessTokenKeeper
							.readUser(getApplicationContext());
					load.setVisibility(View.VISIBLE);
					LogConnect lc = new LogConnect(user[0], user[1]);
					new Thread(lc).start();
				} catch (Exception e) {
					System.out.println("坑爹的listview");
				}

			}
		});

		handleIntent();
	}

	private void handleIntent() {

		footerText.setText("努力搜索中");
		load.setVisibility(View.VISIBLE);

		String[] user = AccessTokenKeeper.readUser(getApplicationContext());
		LogConnect lc = new LogConnect(user[0], user[1]);
		new Thread(lc).start();
	}

	/**
	 * Runs on the main thread from the handler; every field is trimmed and stored as a string, and
	 * a record missing any key throws before myBook.add, so it is skipped whole.
	 */
	protected void initListView(JSONArray json) {
		int length = json.length();
		for (int i = 0; i < length; i++) {
			Map<String, String> map = new HashMap<String, String>();

			try {
				map.put("title", json.getJSONObject(i).get("title").toString()
						.trim());
				map.put("place", json.getJSONObject(i).get("place").toString()
						.trim());
				// The "借出:" and "过期:" prefixes end in an ASCII colon, which showAlert relies on
				// when it splits back_time.
				map.put("out_time", "借出:"
						+ json.getJSONObject(i).get("out_time").toString()
								.trim());

				String check = json.getJSONObject(i).get("back_time")
						.toString().trim();
				map.put("back_time", "过期:" + check);

				// The server's num becomes the row id that the detail screen and the like request
				// use, while barcode is what renewal sends.
				map.put("id", json.getJSONObject(i).get("num").toString()
						.trim());
				map.put("barcode", json.getJSONObject(i).get("barcode")
						.toString().trim());
				map.put("callnos", json.getJSONObject(i).get("callnos")
						.toString().trim());

				myBook.add(map);

			} catch (JSONException e) {

			}
		}
	}

	private class LogConnect implements Runnable {

		private String username = "";
		private String password = "";

		LogConnect(String usernames, String passwords) {
			this.username = usernames;
			this.password = passwords;
		}

		@Override
		public void run() {
			// Every branch below only sets what, and the single send at the end posts it, so each
			// run delivers one message.
			Message message = handler.obtainMessage();
			
			try {
				String url = "http://library-server.example:9250/lib/mybook?username=" + username
						+ "&password=" + password + "&page=" + page;
				String text = ConnectServer.getInfo(url);
				// Markers are checked against the raw text in this order before any parsing, so
				// "Invalid" wins over "NULL" and "ERROR" when a body holds several.
				if (text.contains("Invalid")) {
					message.what = 8;
				} else if (text.contains("NULL")) {
					message.what = 10;
				} else if (text.contains("ERROR")) {
					message.what = 2;
				} else {
					result = (new JSONObject(text)).getJSONArray("books");
					// maxPage is the server's total page count, compared with page in the handler
					// to decide whether the footer offers more.
					maxPage = (new JSONObject(text)).getInt("page");

					message.what = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 2;
			} catch (Exception e) {
				message.what = 2;
				e.printStackTrace();
			}

			handler.sendMessage(message);
		}

	}

	// 统计即将过期和已经过期的书并提醒
	private void showAlert() {
		// Counts across every row loaded so far, so after a second page loads the totals include
		// the first page's books again.
		int size = myBook.size();
		int five = 0;
		int expire = 0;

		for (int i = 0; i < size; i++) {
			// A value of "过期:<date>" splits into "过期" and "<date>", and index 1 goes to
			// Utils.checkExpired; a result containing "expiring" adds to five, one containing
			// "expired" adds to expire, and anything else adds to neither.
			String back_time = (myBook.get(i).get("back_time"))
					.split(":")[1];
			String check = Utils.checkExpired(back_time);
			if (check.contains("expiring")) {
				five++;
			} else if (check.contains("expired")) {
				expire++;
			}
		}

		// Not shown once the user has left the screen, as a dialog needs a live window.
		if ((five + expire) != 0 && !isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Tips");
			// With five = 2 and expire = 1 the message reports two books due soon and one already
			// overdue.
			builder.setMessage("你有" + five + "本书即将过期;" + expire + "本书已经过期，请及时还书！");
			builder.setNegativeButton("我知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User clicked NO button

						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// 使用Handler更新UI
	Handler handler = new Handler() {
		// Runs on the main thread, turning each code posted by the worker threads into view
		// updates.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// With maxPage 2: page 1 loads and 1 < 2 makes the footer tappable, and page
				// becomes 2; the next tap loads page 2, 2 >= 2 shows the end text and taps stop.
				if (page >= maxPage) {
					footerText.setText("没了-.-");
					footerText.setVisibility(View.VISIBLE);
					footerText.setClickable(false);
				} else {
					footerText.setClickable(true);
					footerText.setVisibility(View.VISIBLE);
					footerText.setText("点击获取更多");
				}
				page++;

				initListView(result);
				adapter.notifyDataSetChanged();
				// showAlert runs after the rows are appended so its counts include the new page.
				showAlert();
				load.setVisibility(View.GONE);
				break;
			case 2: // 网络或解析出错

				Toast.makeText(getApplicationContext(), "呃....大概是网络出问题了",
						Toast.LENGTH_SHORT).show();
				load.setVisibility(View.GONE);
				footerText.setText("获取失败");
				break;
			case RENEW_SUCCESS:
				Toast.makeText(getApplicationContext(), "续借成功",
						Toast.LENGTH_SHORT).show();
				break;
			case RENEW_FAIL:
				Toast.makeText(getApplicationContext(), "续借失败,因为你存在过期的书籍",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent both for a rejected page fetch and for a rejected renewal;
			// FLAG_ACTIVITY_CLEAR_TOP reuses a login activity already in the task and drops the
			// screens above it.
			case 8:

				load.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "你还没登录呢",
						Toast.LENGTH_SHORT).show();
				Intent in = new Intent(LibLoaning.this, LibLogin.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

				break;
			case 10:

				load.setVisibility(View.GONE);
				footerText.setText("当前一本书没借呢！");
				footerText.setVisibility(View.VISIBLE);
				footerText.setClickable(false);
				break;
			// Codes 3 and 4 come only from the like request in onContextItemSelected.
			case 3:

				Toast.makeText(getApplicationContext(), "收藏失败=.=",
						Toast.LENGTH_SHORT).show();

				break;
			case 4:

				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem mi) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi
				.getMenuInfo();
		final String[] str = AccessTokenKeeper
				.readUser(getApplicationContext());
		// Captured as finals before the switch because the worker threads read them after this
		// method has returned.
		final String id = myBook.get(info.position).get("id").toString();
		final String barcode = myBook.get(info.position).get("barcode")
				.toString();

		// Ids match those given in the context menu listener: 0 renews, 1 likes.
		switch (mi.getItemId()) {
		// 续借
		case 0:

			new Thread(new Runnable() {

				public void run() {
					Message message = handler.obtainMessage();
					// Preset to failure, so a reply with none of the recognised markers is
					// reported as a failed renewal.
					message.what = RENEW_FAIL;
					try {
						String url = "http://library-server.example:9250/lib/renew?username="
								+ str[0]
								+ "&password="
								+ str[1]
								+ "&barcode="
								+ barcode;
						String text = ConnectServer.getInfo(url);
						if (text.contains("OK")) {

							message.what = RENEW_SUCCESS;

						} else if (text.contains("EXPIRED")) {

							message.what = RENEW_FAIL;
						} else if (text.contains("Invalid")) {
							message.what = 8;
						}
					} catch (IOException e) {
						e.printStackTrace();
						message.what = 2;
					}
					handler.sendMessage(message);
				}
			}).start();

			break;
		// 收藏
		case 1:

			new Thread(new Runnable() {
				// Obtained when the Runnable is built on the main thread; run presets what to 3,
				// so any reply without "OK" is reported as a failed like.
				final Message message = handler.obtainMessage();

				public void run() {
					message.what = 3;
					try {
						String url = "http://library-server.example:9250/lib/like?username="
								+ str[0]
								+ "&password="
								+ str[1]
								+ "&num="
								+ id;
						String text = ConnectServer.getInfo(url);
						if (text.contains("OK")) {

							message.what = 4;

						} else if (text.contains("WRONG")) {

							message.what = 3;
						}
					} catch (IOException e) {
						e.printStackTrace();
						message.what = 2;
					}
					handler.sendMessage(message);
				}
			}).start();

			break;
		}

		// Returning true marks the menu selection as handled.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.library_nosearch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// 处理Action Bar应用栏图标的单击事件
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Shows a usage hint; the dialog's button does nothing beyond dismissing it.
		case R.id.action_settings:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("长按列表项可以续借，收藏什么的");
			alertDialog.setNegativeButton("我知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// User clicked NO button

						}
					});

			AlertDialog ale = alertDialog.create();
			ale.show();

			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to the analytics agent in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
