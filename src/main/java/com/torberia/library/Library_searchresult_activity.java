/*
 * Shows a paged list of library book search results and lets the user open a book's details or add
 * it to favorites. Each page is fetched on a background thread by SearchPost, which posts the
 * server reply to MyHandler. The handler parses the JSON on the UI thread, appends books to the
 * shared result list and updates the footer and header text. Three fields tie these steps
 * together: loading blocks overlapping page requests, page holds the next page to ask for, and
 * searchGen tags each request so that replies from a replaced search are dropped. Favorite
 * requests also run on their own thread and report back through the same handler with codes 6 to
 * 8.
 */
package com.torberia.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Library_searchresult_activity extends SherlockActivity implements OnScrollListener {

	/**
	 * Unencoded text of the current search, shown in the header; requests carry the URL-encoded
	 * form instead.
	 */
	private String queryString = "";

	/**
	 * Codes for search replies. MyHandler checks the search generation only for codes up to
	 * DOWNLOAD_NULL; favorite replies use 6 to 8 and skip that check.
	 */
	public static final int GOT_DETAIL = 0;
	public static final int DOWNLOAD_FAIL = 1;
	public static final int DOWNLOAD_NULL = 2;

	private MyHandler handler = new MyHandler(this);

	private String info = "";

	/**
	 * Bumped on each submitted search. A SearchPost copies it when built, and MyHandler ignores
	 * any reply whose copy no longer matches, so a late page of an old query is never appended to
	 * the new list.
	 */
	private int searchGen = 0;

	/**
	 * True while a search request is in flight; cleared only by a matching search reply, so
	 * nextPage does nothing until then.
	 */
	private boolean loading = false;

	/**
	 * Next page number to request, starting at 1; MyHandler increments it after each parsed page.
	 */
	protected int page = 1;

	private SearchView sv;

	/**
	 * Adapter data, one map per book with keys name, callnos, publisher, author, id and isbn; it
	 * changes only on the UI thread.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	/**
	 * 脚布局
	 */
	private View loadMoreView;

	private TextView footerText;

	private TextView headerText;

	private ProgressBar load;
	private ListView lv;

	private SimpleAdapter adapter;

	private int lastItem = 0;

	private final String DEBUG ="Library";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_result);
		Library_main_activity.setTitleStyle(this);
		loadMoreView = getLayoutInflater().inflate(R.layout.pulldown_footer, null);
		footerText = (TextView) loadMoreView.findViewById(R.id.pulldown_footer_text);
		load = (ProgressBar) loadMoreView.findViewById(R.id.pulldown_footer_loading);

		headerText = (TextView) findViewById(R.id.text);

		lv = (ListView) findViewById(R.id.listview);
		// The footer sits at position result.size(), one past the last book; onScrollStateChanged
		// and the context menu rely on this.
		lv.addFooterView(loadMoreView);
		lv.setOnScrollListener(this);

		// Binds the four keys to the row views in order; id and isbn stay in the map only for the
		// detail screen.
		adapter = new SimpleAdapter(this, result, R.layout.library_item, new String[] { "name", "callnos", "publisher",
				"author" }, new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });

		lv.setAdapter(adapter);

		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPage();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// A tap on the footer has position result.size(), so result.get throws and the
				// exception is swallowed here, leaving the tap with no effect.
				try {
					Intent in = new Intent(Library_searchresult_activity.this, LibraryDetail.class);
					String id = (String) result.get(position).get("id");
					String ISBN = (String) result.get(position).get("isbn");
					String callnos = (String) result.get(position).get("callnos");
					in.putExtra("id", id);
					in.putExtra("isbn", ISBN);
					in.putExtra("callnos", callnos);
					startActivity(in);
				} catch (Exception e) {
					System.out.print("啊，坑爹的listview！");
				}
			}
		});
	      lv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
	        @Override
	        public void onCreateContextMenu(ContextMenu menu, View v,
	                ContextMenuInfo menuInfo) {
	        	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	            // the footer row gets no context menu
	            if (info.position != result.size()) {
	                menu.add("收藏");
	            }
	        }
	    });
		handleIntent();

	}

	/**
	 * Requests the page held in page for the current query, and returns at once while a request is
	 * running, so repeated taps or scroll stops do not fetch the same page twice.
	 */
	private void nextPage() {
		if (loading)
			return;
		loading = true;
		load.setVisibility(View.VISIBLE);
		String str = null;
		try {
			str = URLEncoder.encode(queryString, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SearchPost sp = new SearchPost(str, page);
		Thread sptd = new Thread(sp);
		sptd.start();
	}

	/**
	 * First search, driven by the key_word extra; searchGen is not bumped, so these replies carry
	 * generation 0.
	 */
	private void handleIntent() {
		String query = getIntent().getStringExtra("key_word");
		headerText.setText(query);
		queryString = query;
		loading = true;
		footerText.setText("努力搜索中~");
		load.setVisibility(View.VISIBLE);
		String str = null;
		try {
			str = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SearchPost sp = new SearchPost(str, page);
		Thread sptd = new Thread(sp);
		sptd.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.library_result, menu);
		MenuItem search = menu.findItem(R.id.lib_search);
		sv = (SearchView) search.getActionView();
		sv.setSubmitButtonEnabled(true);
		sv.setQueryHint("要查什么书");
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing the list and bumping searchGen makes any reply still arriving for the
				// old query be ignored; loading then stays true until the new query's first page
				// arrives, even if an old request was running.
				result.clear();
				searchGen++;
				loading = true;
				load.setVisibility(View.VISIBLE);
				page = 1;
				adapter.notifyDataSetChanged();
				footerText.setText("努力搜索中~");
				queryString = query;
				String str = null;
				try {
					str = URLEncoder.encode(query, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				SearchPost sp = new SearchPost(str, page);
				Thread sptd = new Thread(sp);
				sptd.start();
				System.out.println(str + "!!!" + query);
				sv.setIconified(true);
				sv.setIconified(true);
				headerText.setText(query);
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in;
		switch (item.getItemId()) {
		// CLEAR_TOP closes the activities above an existing main screen in the back stack instead
		// of stacking a new one.
		case android.R.id.home:
			in = new Intent(this, Library_main_activity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;
		default:
			break;
		}
		return true;
	}

  /**
   * Handles the single favorite item. str holds the stored user name and password at indexes 0 and
   * 1; an empty password counts as not logged in and only shows a toast.
   */
  public boolean onContextItemSelected(android.view.MenuItem item) {
      AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
      final String[] str = AccessTokenKeeper.readUser(getApplicationContext());
      final String id = result.get(info.position).get("id").toString();
      if (str[1].length()==0) {
          runOnUiThread(new Runnable() {

              @Override
              public void run() {
                  Toast.makeText(getApplicationContext(), "你还没登录呢!", Toast.LENGTH_LONG).show();
              }
          });
      } else {
          new Thread(new Runnable() {
              // Starts as code 7 (failure), so any reply lacking OK stays a failure.
              Message message = handler.obtainMessage(7);

              @Override
              public void run() {
                  try {
                      String ret = ConnectServer.getInfo("http://library-server.example:9250/lib/like?username="
                              + URLEncoder.encode(str[0], "UTF-8") + "&password=" + URLEncoder.encode(str[1], "UTF-8")
                              + "&num=" + URLEncoder.encode(id, "UTF-8"));
                      // Example: a reply containing OK gives code 6 and the success toast; an
                      // IOException keeps code 7.
                      if (ret.contains("OK")&&str[1].length()!=0) {
                          message.what = 6;
                      } else if (ret.contains("WRONG"))
                          message.what = 7;
                      else if (str[1].length()==0) {
                          message.what = 8;
                      }
                  } catch (IOException e) {
                      e.printStackTrace();
                      message.what = 7;
                  }

                  handler.sendMessage(message);
              }
          }).start();
      }
      return false;
  }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with the first visible row at 3 and 8 rows visible, lastItem is 10, which with
		// 10 books is the footer.
		lastItem = firstVisibleItem + visibleItemCount - 1; 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter counts only books, so lastItem equals its count exactly when the footer is
		// the last visible row. A load then starts once scrolling stops, unless the footer already
		// says there are no more pages.
		if (lastItem == adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			
			if (footerText.getText().toString().indexOf("没了") ==-1)
			{
				nextPage();
				Log.e(DEBUG,Integer.toString(lastItem)+" "+Integer.toString(page));
			}
		}
		
	}

	protected class SearchPost implements Runnable {
		private String query = "";
		private int page = 1;
		/**
		 * Captured when the object is built on the UI thread, not when it runs, so it records the
		 * search the request belongs to.
		 */
		private final int gen = searchGen;

		public SearchPost() {

		}

		/**
		 * querys must already be URL-encoded; it is pasted into the URL as is.
		 */
		SearchPost(String querys, int pageNum) {
			this.query = querys;
			this.page = pageNum;
		}

		@Override
		public void run() {
			// obtainMessage leaves what at 0 (GOT_DETAIL) unless a branch below changes it.
			Message message = handler.obtainMessage();
			Log.i("QUERY", query);
			message.arg1 = gen;
			String info = "";
			try {
				info = ConnectServer.getInfo("http://library-server.example:9250/lib/search?q=" + query + "&page=" + page);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
			}
			// The reply text decides the code: NULL means no matches, ERROR means a server
			// failure, and other non-empty text is parsed as JSON. A failed request leaves info
			// empty and keeps DOWNLOAD_FAIL.
			if (info.contains("NULL")) {
				message.what = DOWNLOAD_NULL;
			} else if (info.contains("ERROR")) {
				message.what = DOWNLOAD_FAIL;
			} else if (info.length() != 0) {
				message.what = GOT_DETAIL;
			}
			message.obj = info;
			handler.sendMessage(message);
		}

	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a finished
	 * activity alive.
	 */
	protected static class MyHandler extends Handler {
		private WeakReference<Library_searchresult_activity> mActivity;
		/**
		 * Book array of the page being handled, shared with handleJson; it is reset to null before
		 * parsing, so a page that fails to parse adds no rows.
		 */
		private JSONArray response= null;

		MyHandler(Library_searchresult_activity activity) {
			mActivity = new WeakReference<Library_searchresult_activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Library_searchresult_activity activity = mActivity.get();
			// A stale search reply returns here before touching any view or the loading flag.
			if (msg.what <= DOWNLOAD_NULL) {
				if (msg.arg1 != activity.searchGen)
					return;
				activity.loading = false;
			}
			switch (msg.what) {
			case GOT_DETAIL:

				try {
					response = null;
					JSONObject list = new JSONObject((String) msg.obj);
					int page = list.getInt("page");
					response = list.getJSONArray("books");
					// The reply's page value is taken as the last page number. Example: with 3
					// from the server and activity.page at 1, the footer offers more. After the
					// third page, activity.page is 3 and 3 >= 3, so the footer says there are no
					// more and stops taking taps.
					if (activity.page >= page) {
						activity.footerText.setText("没了-.-");
						activity.footerText.setVisibility(View.VISIBLE);
						activity.footerText.setClickable(false);
					} else {
						activity.footerText.setClickable(true);
						activity.footerText.setVisibility(View.VISIBLE);
						activity.footerText.setText("点击获取更多");
					}
					// With several pages only an estimate of ten books per page is shown, so 3
					// pages gives about 30; with one page the exact count is shown.
					if (page > 1)
						activity.headerText.setText("'" + activity.queryString + "'" + "有大约 " + list.getInt("page") * 10 + "个结果");
					else
						activity.headerText.setText("'" + activity.queryString + "' 有 " + response.length() + "个结果");
					// Runs only after a successful parse, so a page that fails is requested again
					// by the next nextPage call.
					activity.page++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response != null) {
					handleJson();
				}
				// Runs whether or not parsing worked.
				activity.load.setVisibility(View.GONE);
				activity.adapter.notifyDataSetChanged();

			break;

			case DOWNLOAD_FAIL:
				Toast.makeText(activity, "=.=服务还没开呢", Toast.LENGTH_SHORT).show();
				activity.footerText.setText("没搜到呢");
				activity.footerText.setClickable(false);
				activity.load.setVisibility(View.GONE);
				break;
			case DOWNLOAD_NULL:
				activity.footerText.setText("搜不到呢");
				activity.footerText.setClickable(false);
				activity.load.setVisibility(View.GONE);
				break;

			case 6:
				Toast.makeText(activity, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(activity, "收藏失败！", Toast.LENGTH_SHORT).show();
				break;
			// Falls through to default, which also hides the footer spinner.
			case 8:
				Toast.makeText(activity, "你还没登录呢~", Toast.LENGTH_SHORT).show();
			default:
				activity.load.setVisibility(View.GONE);
				break;
			}

		}

		/**
		 * Appends each book in response to the activity's list. A book with a missing field throws
		 * before it is added, so that book is skipped and the rest still load.
		 */
		private void handleJson() {
			Library_searchresult_activity activity = mActivity.get();
			int length = response.length();
			for (int i = 0; i < length; i++) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", response.getJSONObject(i).get("name"));
					map.put("publisher", response.getJSONObject(i).get("publisher"));
					String callnos = response.getJSONObject(i).get("callnos").toString();
					// A call number whose text contains records is replaced by the on-order label.
					if(callnos.contains("records"))
						callnos = "订购中";
					map.put("callnos", callnos);
					map.put("author", response.getJSONObject(i).get("author"));
					map.put("id", response.getJSONObject(i).get("id"));
					map.put("isbn", response.getJSONObject(i).get("isbn"));
					activity.result.add(map);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
