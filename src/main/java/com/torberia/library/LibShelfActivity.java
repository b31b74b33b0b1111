/*
 * Loads the logged-in user's library shelf into a list with a tap-to-load footer. onCreate binds a
 * SimpleAdapter to the shared items list and calls loadShelf, which builds a request from the
 * stored credentials and runs a ShelfLoader on a new thread. The loader stores the returned books
 * array and server page in fields, then sends a result code to handler. parseBooks turns each book
 * object into a row map appended to items, and onContextItemSelected looks up a row's id and runs
 * a ShelfContextActionTask on another thread.
 */
package com.torberia.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torberia.extraapps.teacherclass.DesCipher;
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

public class LibShelfActivity extends SherlockActivity {
	private ListView listView;
	private View footerView;
	SimpleAdapter adapter;
	public JSONArray books;
	/**
	 * Backing list of the adapter; parseBooks only appends, so rows from successive loads
	 * accumulate here.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	int page = 1;//当前页
	/**
	 * Overwritten by ShelfLoader from the response's "page" field, while page is what loadShelf
	 * sends.
	 */
	int serverPage = 1;//服务器页
	TextView footerText;
	ProgressBar footerProgress;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper;
	 * ShelfLoader posts its result codes here from the worker thread.
	 */
	Handler handler = new ShelfHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		LibraryMainActivity.applyActionBarStyle(this);
		/** Build adapter to show these books*/
		adapter = new SimpleAdapter(this, items,
				R.layout.library_item,
				new String[] { "title", "place", "out_time", "back_time" },
				new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });
		/** Inflate the "Load more" footer for listView*/
		footerView = getLayoutInflater().inflate(R.layout.pulldown_footer,null);
		footerText = (TextView)footerView.findViewById(R.id.pulldown_footer_text);
		footerProgress = (ProgressBar)footerView.findViewById(R.id.pulldown_footer_loading);
		/** Init Listview */
		listView = (ListView) findViewById(R.id.nosearch);
		// On older Android versions a footer must be added before setAdapter, so this order is
		// kept.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ShelfItemClickListener(LibShelfActivity.this));
		listView.setOnCreateContextMenuListener(new ShelfContextMenuListener(LibShelfActivity.this));

		footerText.setOnClickListener(new ShelfFooterClickListener(this));
		loadShelf();


	}

	/*
	 * Load shelf from server
	 */
	private void loadShelf() {
		
		// Footer switches to its loading state while the request is in flight.
		footerText.setText("努力搜索中");
		footerProgress.setVisibility(View.VISIBLE);
		String[] user = AccessTokenKeeper
				.readUser(getApplicationContext());

		try {
				// The stored username is decrypted, prefixed with "0000" and re-encrypted before
				// sending; if either step throws, the trace is printed and user[0] keeps the value
				// it had when the failing step started.
				user[0] = DesCipher.decrypt(user[0],DesCipher.DEFAULT_KEY);
				user[0] = DesCipher.encrypt("0000"+user[0],DesCipher.DEFAULT_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The query carries the re-encrypted username, the stored second credential and the
		// current page.
		ShelfLoader loader = new ShelfLoader("http://server.campusnews.example:9250/lib/shelf?username="
						+ user[0] + "&password=" + user[1] + "&page=" + page);
		// The network call runs off the main thread; its result comes back only through handler.
		new Thread(loader).start();
	}

	/**
	 * Each book needs title, num, publisher, author and callnos; a missing key throws on that
	 * book, its map is not added, and one toast is shown per failed book while later books are
	 * still processed.
	 */
	protected void parseBooks(JSONArray books) {
			int pleng = books.length();
			for (int i = 0; i < pleng; i++) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					map.put("title", books.getJSONObject(i).get("title")
							.toString().trim());
					// Kept raw under "id" because onContextItemSelected reads it back by list
					// position.
					map.put("id", books.getJSONObject(i).get("num")
							.toString().trim());
					map.put("place", "出版社:"
							+ books.getJSONObject(i).get("publisher").toString().trim());
					map.put("back_time", "作者:"
							+ books.getJSONObject(i).get("author").toString().trim());
					map.put("out_time", "索书号:"
							+ books.getJSONObject(i).get("callnos")
									.toString().trim());
					map.put("callnos", books.getJSONObject(i).get("callnos").toString()
							.trim());
					items.add(map);
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "服务器抽了，还真没办法╮(╯▽╰)╭",Toast.LENGTH_SHORT).show();
				}
			}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final String[] user = AccessTokenKeeper.readUser(getApplicationContext());
		// Rows are laid out in items order with the footer after them, so info.position indexes
		// items directly.
		String id=items.get(info.position).get("id").toString();
		new Thread(new ShelfContextActionTask(LibShelfActivity.this, user, id, info)).start();
		
		// Returning false leaves the selection open to further handling; the task's outcome
		// arrives on its own thread later.
		return false;		
		
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		
			finish();
			break;
		}
		
		return true;
	}

	
/*
 * Shelf在线程中加载数据
 */
	class ShelfLoader implements Runnable {
		private String url = "";

		ShelfLoader(String url) {
			this.url = url;
		}

		public void run() {
			Message msg = handler.obtainMessage();
			try {
				String response = ConnectServer.getInfo(url);
				// Markers are checked in order, so a response containing both "Invalid" and
				// "ERROR" yields 8; only a response with none of the three is parsed as JSON.
				if(response.contains("Invalid")){
					msg.what=8;
				}else if(response.contains("NULL")){
					msg.what=10;
				}else if(response.contains("ERROR")){
					msg.what=2;
				}else{
					// Both fields are written before sendMessage, so the handler reads them after
					// they are set.
					books = new JSONObject(response).getJSONArray("books");
					serverPage = new JSONObject(response).getInt("page");
					msg.what=0;
				}
			} catch (JSONException e) {	
				e.printStackTrace();
				// JSON and IO failures map to the same code as an "ERROR" response.
				msg.what=2;
			} catch (IOException e) {
				msg.what=2;
				e.printStackTrace();
			}
			// Reached on every path through the try, so exactly one message is sent per load.
			handler.sendMessage(msg);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.library_nosearch, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
