/*
 * Shows the user's saved library books as a paged list. Each page is fetched from the shelf
 * service on a background thread, and the user can open a book's detail screen or remove the book
 * through a long-press menu. Worker runnables store the parsed book array and the page count in
 * shared fields and post a status code. On the UI thread, the handler appends rows to myBook,
 * updates the footer and refreshes the adapter. The page counter advances only after a successful
 * load, so a footer click requests the next page. Stored credentials from AccessTokenKeeper go
 * into every request URL.
 */
package com.torberia.library;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibShelf extends SherlockActivity {
	/**
	 * Codes for the removal request; NULL marks an empty shelf. They share the what space with
	 * LibLogin's codes 0, 2 and 8, so the values must stay distinct.
	 */
	protected static final int CANCEL_FAIL = 3;
	
	protected static final int CANCEL_SUCCESS = 4;
	
	public static final int NULL = 10;
	// 用于保存读者收藏的书
	private List<Map<String, String>> myBook = new ArrayList<Map<String, String>>();
	// 用于绑定listView和listItem
	private SimpleAdapter adapter;
	// listView的底部
	private View loadMoreView;
	// footerText显示在底部，点击可以获取更多
	private TextView footerText;
	// progressBar显示进度，与联网有关
	private ProgressBar load;
	// 当前页数，用于获取更多
	int page = 1;
	/**
	 * page is the next page to request, starting at 1; maxPage is the total reported by the server
	 * and is written by the worker thread.
	 */
	int maxPage = 1;
	// 界面中的listView
	private ListView lv;
	//从网上获取的json数组，加以处理
	public JSONArray result;
	// 事件处理机制
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CANCEL_FAIL:	
					Toast.makeText(getApplicationContext(), "取消失败！", Toast.LENGTH_SHORT)
							.show();
					break;
					
				case CANCEL_SUCCESS:
					Toast.makeText(getApplicationContext(), "取消成功！", Toast.LENGTH_SHORT)
					.show();
					// arg1 carries the list position captured when the menu opened, so the row at
					// that index is removed when the reply arrives.
					myBook.remove(msg.arg1);
					adapter.notifyDataSetChanged();
					break;
				case NULL:
					// An empty shelf disables the footer click and hides the spinner, leaving a
					// fixed message.
					footerText.setText("你还没有收藏过一本书哦~~");
					footerText.setVisibility(View.VISIBLE);
					footerText.setClickable(false);
					load.setVisibility(View.GONE);
					break;
				case LibLogin.UNCONNECT:
					Toast.makeText(getApplicationContext(), "呃....大概是网络出问题了",
							Toast.LENGTH_SHORT).show();
					// Hiding the spinner lets the footer click handler run again, and page was not
					// advanced, so a footer tap retries the same page.
					load.setVisibility(View.GONE);
					footerText.setText("获取失败");
					break;
					// 连接服务器成功
				case LibLogin.SUCCESS:
					
					// Example: with maxPage 3, after page 1 loads, 1 < 3 enables "load more" and
					// page becomes 2; after page 3 loads, 3 >= 3 shows the end message and
					// disables the click.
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
					// Rows are appended, so earlier pages stay in the list.
					initListView(result);
					load.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					break;
				case LibLogin.ID_WRONG:
					Toast.makeText(getApplicationContext(), "账号密码过期，请重新登录",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};

	/**
	 * Fetches one URL and classifies the reply by substring, testing "Invalid", then "NULL", then
	 * "ERROR". Any other reply is parsed as a JSON object with a "books" array and a "page"
	 * integer. A JSON parse failure is reported the same way as a network failure.
	 */
	private class LogConnect implements Runnable {
		private String url = "";

		LogConnect(String urls) {
			url = urls;
		}

		@Override
		public void run() {
			Message message = handler.obtainMessage();
			try {
				String text = ConnectServer.getInfo(url);
				
				if(text.contains("Invalid")){
					message.what =LibLogin.ID_WRONG;
				}else if(text.contains("NULL")){
					message.what=NULL;
				}else if(text.contains("ERROR")){
					message.what=LibLogin.UNCONNECT;
				}else{
					// The text is parsed once per field; if "page" is missing, result has already
					// been replaced but the message reports UNCONNECT.
					result = new JSONObject(text).getJSONArray("books");
					maxPage = new JSONObject(text).getInt("page");
					message.what = LibLogin.SUCCESS;	
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = LibLogin.UNCONNECT;
			} catch (IOException e) {
				message.what = LibLogin.UNCONNECT;
				e.printStackTrace();
			}
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		Library_main_activity.setTitleStyle(this);
		
		// 初始化listView
		adapter = new SimpleAdapter(this, myBook, R.layout.library_item,
				new String[] { "title", "place", "out_time", "back_time" },
				new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });
		// listfooter相关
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// A tap on the footer gives a position equal to myBook.size(), so get throws
					// IndexOutOfBoundsException; catching it makes the footer tap do nothing here.
					String id = myBook.get(position).get("id");
					String callnos = myBook.get(position).get("callnos");
					Intent in = new Intent(LibShelf.this,
							LibraryDetail.class);
					in.putExtra("id", id);
					in.putExtra("callnos", callnos);
					
					startActivity(in);
				} catch (IndexOutOfBoundsException e) {
					System.out.println("坑爹的listview");
				}
				
			}
		});
		
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) menuInfo;
				// The footer row's position equals myBook.size(), so it gets no menu item.
				if(info.position!=myBook.size()){
					menu.add("取消收藏");
				}
				
			}
		});

		footerText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps while the spinner shows a request in progress, so this footer keeps
				// at most one page fetch running.
				if (load.getVisibility() == View.VISIBLE) return;
				// Index 0 and index 1 of the returned array are used as the username and password
				// in the query.
				String[] user = AccessTokenKeeper.readUser(getApplicationContext());
				load.setVisibility(View.VISIBLE);
				LogConnect lc = new LogConnect(
						"http://api.library.example:9250/lib/shelf?username="
								+ user[0] + "&password=" + user[1] +"&page="+page);
				new Thread(lc).start();
			}
		});
		
		handleIntent();
		
	}

	/**
	 * 联网查询收藏的书
	 */
	private void handleIntent(){
			// Initial load shows a searching message and the spinner, then requests the page held
			// in page, which is still 1 here.
			footerText.setText("努力搜索中");
			load.setVisibility(View.VISIBLE);
		String[] user = AccessTokenKeeper.readUser(getApplicationContext());
		LogConnect lc = new LogConnect(
				"http://api.library.example:9250/lib/shelf?username="
						+ user[0] + "&password=" + user[1] +"&page="+page);
		new Thread(lc).start();
	}
	
	/**
	 * 
	 * @param json 获取的json数组
	 */
	protected void initListView(JSONArray json) {
		// Each array element becomes one row map. title, num, publisher, author and callnos are
		// converted to strings and trimmed. Labelled copies are used for display, while bare id
		// and callnos are kept for the detail screen. An element missing a key shows a toast and
		// is skipped before it is added, and the other rows are still added.
		int length = json.length();
		for (int i = 0; i < length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("title", json.getJSONObject(i).get("title")
						.toString().trim());
				map.put("id", json.getJSONObject(i).get("num").toString()
						.trim());
				map.put("place", "出版社:"
						+ json.getJSONObject(i).get("publisher").toString()
								.trim());
				map.put("back_time", "作者:"
						+ json.getJSONObject(i).get("author").toString().trim());
				map.put("out_time", "索书号:"
						+ json.getJSONObject(i).get("callnos").toString()
								.trim());
				map.put("callnos", json.getJSONObject(i).get("callnos").toString()
						.trim());
				myBook.add(map);
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "服务器抽了，还真没办法╮(╯▽╰)╭",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 选中取消收藏时，联网取消该书的收藏
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// Sends the removal for the long-pressed row on a new thread; returning false lets normal
		// menu processing continue.
		final AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		final String[] str = AccessTokenKeeper.readUser(getApplicationContext());
		final String id=myBook.get(info.position).get("id").toString();
		
		new Thread(new Runnable() {
			// The message is obtained when the runnable is created, which happens on the UI thread
			// before the thread starts.
			Message message = handler.obtainMessage();

			public void run() {
				try {
					String response = ConnectServer.getInfo(
							"http://api.library.example:9250/lib/dislike?username="
									+ str[0] + "&password=" + str[1] 
											+ "&num=" +id); 
					if (response.contains("OK")) {
						message.what = CANCEL_SUCCESS;
						message.arg1 = info.position;
					} else if(response.contains("WRONG")){
						message.what = CANCEL_FAIL;
					}
				} catch (IOException e) {
					e.printStackTrace();
					message.what = LibLogin.UNCONNECT;
				}
				handler.sendMessage(message);
			}
		}).start();
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.library_nosearch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:			
			
			// Home simply closes this screen, returning to whatever started it.
			finish();
			break;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
