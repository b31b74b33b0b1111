/*
 * Shows the signed-in user's borrowing history as a paged list, fetched on a worker thread and
 * drawn on the main thread. LogConnect requests the page held in the page field, stores the parsed
 * books array in result and the server's page count in maxPage, then posts a code to MyHandler. On
 * code 0 the handler updates the footer, advances page, appends the borrowing rows to myBook and
 * refreshes the adapter. onCreate loads the first page and footer taps load later ones, while a
 * long press on a row sends a like request that reports back through the same handler.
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
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibLoaned extends SherlockActivity {

	/**
	 * Binds each map in myBook by key to the row views; it holds the list itself, so rows appended
	 * to myBook appear only after notifyDataSetChanged.
	 */
	SimpleAdapter adapter;
	private TextView footerText;
	private ProgressBar load;
	private View loadMoreView;
	/**
	 * Codes for the like request; MyHandler also handles the fixed codes 0 (page loaded), 2
	 * (network or parse error), 8 (credentials rejected) and 10 (no records).
	 */
	protected static final int LIKE_FAIL = 7;
	protected static final int LIKE_SUCCESS = 6;

	private ListView lv;
	/**
	 * Books array of the last fetched page, written by LogConnect on its worker thread and read by
	 * MyHandler once code 0 arrives.
	 */
	public JSONArray result;
	/**
	 * Rows shown in the list, accumulated across pages; list positions index straight into it
	 * because the footer comes after every row.
	 */
	private List<Map<String, Object>> myBook = new ArrayList<Map<String, Object>>();

	JSONObject jsonBook = null;

	// 定义Handler对象
	private MyHandler handler = new MyHandler(this);

	/**
	 * page is the next page to request and maxPage the count the server last reported; both start
	 * at 1 before any response.
	 */
	private int page = 1;
	private int maxPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		Library_main_activity.setTitleStyle(this);

		adapter = new SimpleAdapter(this, myBook, R.layout.library_item,
				new String[] { "title", "back_time", "place", "author" },
				new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });

		// 获得底部的view
		loadMoreView = getLayoutInflater().inflate(R.layout.pulldown_footer,
				null);
		footerText = (TextView) loadMoreView
				.findViewById(R.id.pulldown_footer_text);
		load = (ProgressBar) loadMoreView
				.findViewById(R.id.pulldown_footer_loading);

		lv = (ListView) findViewById(R.id.nosearch);
		// The footer is added before setAdapter, which older ListView versions require, and it
		// sits at position myBook.size(), which the item click and context menu code depend on.
		lv.addFooterView(loadMoreView);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// A tap on the footer row has position myBook.size(), so get throws and the catch
				// absorbs it; id and callnos travel to the detail screen though neither is
				// displayed.
				try {
					String id = myBook.get(position).get("id").toString();
					String callnos = myBook.get(position).get("callnos")
							.toString();

					Intent in = new Intent(LibLoaned.this,
							LibraryDetail.class);
					in.putExtra("id", id);
					in.putExtra("callnos", callnos);
					startActivity(in);
				} catch (Exception e) {
					System.out.println("啊坑爹的listview!");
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
					menu.add("收藏");
				}
			}
		});

		footerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while a page is still loading would fetch that page a second time.
				if (load.getVisibility() == View.VISIBLE)
					return;

				try {
					// Index 0 is sent as the username and index 1 as the password, the same layout
					// handleIntent and the like request use.
					String[] user = AccessTokenKeeper
							.readUser(getApplicationContext());
					// Showing the spinner before starting the thread arms the guard above, so
					// later taps return early until a code 0, 2 or 10 message hides it.
					load.setVisibility(View.VISIBLE);
					LogConnect lc = new LogConnect(user[0], user[1], page);
					new Thread(lc).start();
				} catch (Exception e) {
					System.out.println("坑爹的listview");
				}

			}
		});

		handleIntent();
	}

	/**
	 * Starts the first page load; the footer text and spinner show progress until the handler
	 * replaces them.
	 */
	private void handleIntent() {

		footerText.setText("努力搜索中");
		load.setVisibility(View.VISIBLE);

		String[] user = AccessTokenKeeper.readUser(getApplicationContext());
		LogConnect lc = new LogConnect(user[0], user[1], page);

		new Thread(lc).start();
	}

	// Handler更新UI
	private static class MyHandler extends Handler {

		// WeakReference to the outer class's instance.

		private WeakReference<LibLoaned> mActivity;

		/**
		 * Held weakly so that messages still queued on this static handler do not keep a finished
		 * activity from being collected.
		 */
		MyHandler(LibLoaned activity) {
			mActivity = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			LibLoaned lld = mActivity.get();
			switch (msg.what) {
			case 0:

				// With maxPage 3: page 1 loads and 1 < 3 makes the footer tappable; page 2 loads
				// the same way; after page 3, 3 >= 3 shows the end text and turns taps off.
				if (lld.page >= lld.maxPage) {
					lld.footerText.setText("没了-.-");
					lld.footerText.setVisibility(View.VISIBLE);
					lld.footerText.setClickable(false);
				} else {
					lld.footerText.setClickable(true);
					lld.footerText.setVisibility(View.VISIBLE);
					lld.footerText.setText("点击获取更多");
				}
				// Incremented only after the footer check, so the comparison uses the page that
				// just arrived.
				lld.page++;

				// Rows must be appended before notifyDataSetChanged, or the adapter redraws the
				// old list.
				initListView(lld.result);
				lld.adapter.notifyDataSetChanged();
				lld.load.setVisibility(View.GONE);
				break;
			case 2: // 网络或解析出错

				// page is not advanced on failure, so a later footer tap requests the same page
				// again.
				Toast.makeText(lld.getApplicationContext(),
						"呃....大概是网络出问题了", Toast.LENGTH_SHORT).show();
				lld.load.setVisibility(View.GONE);
				lld.footerText.setText("获取失败");
				break;
			case LIKE_SUCCESS:

				Toast.makeText(lld.getApplicationContext(), "收藏成功！",
						Toast.LENGTH_SHORT).show();

				break;
			case LIKE_FAIL:

				Toast.makeText(lld.getApplicationContext(), "收藏失败！",
						Toast.LENGTH_SHORT).show();
				break;
			// The server rejected the stored credentials, so the screen closes instead of updating
			// the list.
			case 8:

				Toast.makeText(lld.getApplicationContext(), "账号密码过期，请重新登录", Toast.LENGTH_SHORT)
						.show();
				lld.finish();

				break;
			// The account has no records at all: the footer becomes a fixed message and stops
			// responding to taps.
			case 10:

				lld.load.setVisibility(View.GONE);
				lld.footerText.setText("少年，读大学怎么能没借过书呢！");
				lld.footerText.setVisibility(View.VISIBLE);
				lld.footerText.setClickable(false);
				break;
			}
		}

		/**
		 * Walks the whole page array and keeps only records whose option contains "借书", so a page
		 * of 10 records with 4 such entries adds 4 rows.
		 */
		protected void initListView(JSONArray json) {
			LibLoaned lld = mActivity.get();

			int length = json.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				// The default gives the log line below something to print when reading option
				// itself fails.
				String option = "Null";

				try {
					option = json.getJSONObject(i).get("option").toString();
					// 只显示借书记录
					if (option.contains("借书")) {
						// Every field is read before the add, so a record missing any key throws
						// JSONException and is dropped whole rather than added half-filled.
						map.put("title", json.getJSONObject(i).get("title"));
						map.put("id", json.getJSONObject(i).get("num"));
						map.put("place", json.getJSONObject(i).get("place"));
						map.put("back_time",
								"借阅时间：" + json.getJSONObject(i).get("time"));
						map.put("author",
								"作者:" + json.getJSONObject(i).get("author"));
						map.put("callnos", json.getJSONObject(i).get("callnos"));
						lld.myBook.add(map);
					}

				} catch (JSONException e) {
					System.out.println("解析JSON失败" + option);
				}
			}
		}
	}

	/**
	 * Fetches one history page off the main thread, building the URL from the activity's page
	 * field as it stands when run executes.
	 */
	private class LogConnect implements Runnable {

		private String username = "";
		private String password = "";

		LogConnect(String usernames, String passwords, int page) {

			this.username = usernames;
			this.password = passwords;

		}

		@Override
		public void run() {
			// The message is taken from the handler first so that every branch, including both
			// catch blocks, ends in exactly one send.
			Message message = handler.obtainMessage();
			
			try {
				String url = "http://library-server.example:9250/lib/mybook?username=" + username
						+ "&password=" + password + "&page=" + page + "&type=history";
				String text = ConnectServer.getInfo(url);
				// Markers are checked against the raw text in this order before any JSON parsing,
				// so a body containing "Invalid" counts as rejected credentials whatever else it
				// holds.
				if (text.contains("Invalid")) {
					message.what = 8;
				} else if (text.contains("NULL")) {
					message.what = 10;
				} else if (text.contains("ERROR")) {
					message.what = 2;
				} else {
					// result and maxPage are set before the message is sent, which is what lets
					// MyHandler read them on the main thread.
					result = (new JSONObject(text)).getJSONArray("books");
					maxPage = (new JSONObject(text)).getInt("page");

					message.what = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 2;
			} catch (IOException e) {
				message.what = 2;
				e.printStackTrace();
			}

			handler.sendMessage(message);
		}

	}

	/**
	 * Likes the long-pressed row; info.position indexes myBook, and the context menu listener
	 * offers the item only for book rows.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi
				.getMenuInfo();
		final String[] str = AccessTokenKeeper.readUser(getApplicationContext());
		final String id = myBook.get(info.position).get("id").toString();

		new Thread(new Runnable() {
			// Obtained when the Runnable is built on the main thread; run fills in what and sends
			// it.
			final Message message = handler.obtainMessage();

			public void run() {
				try {
					String url = "http://library-server.example:9250/lib/like?username=" + str[0]
							+ "&password=" + str[1] + "&num=" + id;
					String text = ConnectServer.getInfo(url);
					// Any reply without "OK" counts as a failed like; an IOException instead sends
					// code 2, which shows the network toast and sets the footer to the failure
					// text.
					if (text.contains("OK")) {

						message.what = LIKE_SUCCESS;

					} else {

						message.what = LIKE_FAIL;
					}
				} catch (IOException e) {
					e.printStackTrace();
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		}).start();

		return false;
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
			alertDialog.setMessage("长按列表项可以收藏什么的");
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
