/*
 * Shows one library book's details and the list of its copies. onCreate builds the views and a
 * progress dialog, then handleIntent starts two DetailPost threads, one fetching the book info and
 * one fetching the holdings. Each thread stores its parsed JSON in the shared field infos or holds
 * and posts a message code to MyHandler, which fills the title, author and publisher views or the
 * holding list on the main thread. The options menu either shares the book to Weibo, using the
 * title, shortUrl and coverUrl that the info thread derives, or sends a like request whose outcome
 * MyHandler shows as a toast.
 */
package com.torberia.library;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.adapter.SpecialAdapter;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;
import com.torberia.share.ShareComponent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDetail extends SherlockActivity {
	/**
	 * Every background Runnable here posts to the main thread through this handler. Message codes:
	 * 0 means info loaded, 1 means a fetch or parse failure, GOT_HOLDING means holdings loaded,
	 * and 6 and 7 mean like success and failure.
	 */
	private MyHandler handler = new MyHandler(this);
	protected static final int GET_COVER = 9;
	private static final int GOT_HOLDING = 3;
	String id = "";
	String callnos = "";
	String isbn = "";
	String coverUrl = "";
	private TextView title_text, author_text, publisher_text;
	/**
	 * Backing list for holdAdapter. MyHandler appends one map per copy with the keys callnos,
	 * state and location, and only state and location are bound to row views.
	 */
	private List<Map<String, Object>> holding = new ArrayList<Map<String, Object>>();
	private SpecialAdapter holdAdapter;
	/**
	 * Written by a DetailPost thread before it sends the matching message, then read by MyHandler
	 * on the main thread.
	 */
	JSONObject holds;
	JSONObject infos;
	private ListView list;
	private ProgressDialog mDialog;
	private SsoHandler mSsoHandler;
	/**
	 * Recomputed at the end of each DetailPost run unless its length is already 19. It is empty if
	 * the user shares before either thread gets that far.
	 */
	public String shortUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_bookdetails);
		Library_main_activity.setTitleStyle(this);

		// Only message codes 0 and 1 cancel this dialog, so a holdings result on its own leaves it
		// showing.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请稍等...");
		mDialog.show();

		title_text = (TextView) findViewById(R.id.title_text);
		author_text = (TextView) findViewById(R.id.author_text);
		publisher_text = (TextView) findViewById(R.id.publisher_text);

		// Binds the state and location values of each holding map to the R.id.state and
		// R.id.location views of a row.
		holdAdapter = new SpecialAdapter(this, holding,
				R.layout.lib_collect_item, new String[] { "state", "location" },
				new int[] { R.id.state, R.id.location });

		list = (ListView) findViewById(R.id.collList);
		list.setAdapter(holdAdapter);

		handleIntent();
	}

	/** 处理从上一个activity传来的数据 */
	private void handleIntent() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");// 该id即书的具体ID
		callnos = intent.getStringExtra("callnos");
		// The two requests run on separate threads and finish in no fixed order. DetailPost tells
		// them apart by the words bookinfo and holding in the URL.
		DetailPost dpinfo = new DetailPost("http://server.campusnews.example:9250/lib/bookinfo?id="+id);
		new Thread(dpinfo).start();
		DetailPost dpholding = new DetailPost("http://server.campusnews.example:9250/lib/holding?id="+id);
		new Thread(dpholding).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.library_bookdetails, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.book_share:
			Weibo mWeibo;
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.campusnews.example");
			mSsoHandler = new SsoHandler(this, mWeibo);
			// Uses whatever title text is currently shown plus shortUrl, so the message reflects
			// only what the info request has filled in so far.
			String digest = "《" + title_text.getText().toString()
					+ "》这本书不错,推荐一下！" + shortUrl;
			ShareComponent sc = new ShareComponent(this, digest, mSsoHandler,
					coverUrl);
			sc.share2Weibo();
			break;
		case R.id.book_like:
			final String[] user = AccessTokenKeeper
					.readUser(getApplicationContext());
			// Captures the book id at click time for use on the worker thread.
			final String id = this.id;
			new Thread(new Runnable() {
				// Obtained when the Runnable is built. run sets what to 6 when the reply contains
				// OK, and to 7 otherwise, including on IOException.
				Message message = handler.obtainMessage();
				public void run() {
					try {
						String response = ConnectServer
								.getInfo("http://server.campusnews.example:9250/lib/like?username="
										+ user[0]
										+ "&password="
										+ user[1]
										+ "&num=" + id);
						if (response.contains("OK")) {
							message.what = 6;
						} else {
							message.what = 7;
						}
					} catch (IOException e) {
						e.printStackTrace();
						message.what = 7;
					}
					handler.sendMessage(message);
				}
			}).start();
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is set only once a share has started, so the SSO authorization result is
		// forwarded only after that.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches one URL on a worker thread. The URL text decides whether the reply is parsed into
	 * infos with code 0 or into holds with GOT_HOLDING.
	 */
	private class DetailPost implements Runnable {
		public String url = "";
		DetailPost(String urls) {
			this.url = urls;
			}
		public void run() {
			Message message = handler.obtainMessage();
			String info;
			try {
				if(url.contains("bookinfo")){
				// Set before the request, so a failed fetch or parse is overwritten to 1 by the
				// catch blocks.
				message.what = 0;
				info= ConnectServer.getInfo(url);
				infos = new JSONObject(info);
				}else if(url.contains("holding")){
					String hold=ConnectServer.getInfo(url);
					holds=new JSONObject(hold);
					message.what=GOT_HOLDING;
				}
	        } catch (IOException e) {
	           e.printStackTrace();
	           message.what=1;
	        } catch (JSONException e) {
	           e.printStackTrace();
	           message.what=1;
	       	}
			// Sent before isbn and coverUrl are derived, so the handler may already run while
			// coverUrl is still empty.
			handler.sendMessage(message);
			if(message.what==0){
				try {
					// Keeps the text before 价格, trims it and removes hyphens. For example,
					// "978-7-111-12345-6 价格 30" gives 9787111123456.
					isbn = infos.getString("ISBN").split("价格")[0].trim().replace("-", "");
					coverUrl = "http://server.campusnews.example:9250/lib/cover?isbn="+isbn+"&width=300&height=230";
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Each of the two threads rebuilds the short link for this book unless a 19-character
			// one is already stored.
			if (shortUrl.length() != 19) {
				shortUrl = Utils.getShortUrl(
						"http://203.0.113.11/opac/book/" + id,
						LibraryDetail.this);
			}
		}
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive.
	 * Messages are handled on the main thread, where the handler was created.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LibraryDetail> mActivity;
        MyHandler(LibraryDetail activity){
            mActivity = new WeakReference<LibraryDetail>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            LibraryDetail activity = mActivity.get();           
            switch (msg.what) {
            case 0:
            	activity.mDialog.cancel();
    			try {
    				// The 题名 field is split on '/'. For "A/B著,C译", the title is A, and the author
    				// below is the text before 著, plus 著, giving "B著".
    				String title = activity.infos.getString("题名").split("/")[0];
    				activity.title_text.setText(title);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			try {
    				String author = activity.infos.getString("题名").split("/")[1]
    						.split("著,")[0]
    						+ "著";
    				activity.author_text.setText(author + '\n' + "索书号："
    						+ activity.callnos);
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
    			try {
    				String publisher = activity.infos.getString("出版发行");
					// The publisher is the text between 出版社： and 出版日期：, and the date is everything
					// after 出版日期：. If either marker is missing, indexing throws and the view stays
					// unset.
					activity.publisher_text.setText("出版社:"+ publisher.split("出版社：")[1].split("出版日期：")[0] + "\n出版时间："
    						+ publisher.split("出版日期：")[1]);
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
            	break;
	        case 1:
	        	activity.mDialog.cancel();
	        	Toast.makeText(activity, "oh shit!", Toast.LENGTH_SHORT).show();
	        	break;
	        case GOT_HOLDING:
	        	try {
					JSONObject getJson = activity.holds;
					// Each holdingList entry holds codes. Its state is looked up in holdStateMap
					// for a stateName, and its curlocal is looked up in localMap for a location
					// name.
					JSONArray holdingList = getJson.getJSONArray("holdingList");
					JSONObject holdStateMap = getJson.getJSONObject("holdStateMap");
					JSONObject localMap = getJson.getJSONObject("localMap");
					int length = holdingList.length();
					for (int i = 0; i < length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String stateCode = holdingList.getJSONObject(i).getString("state");
						String localCode = holdingList.getJSONObject(i).getString("curlocal");
						map.put("callnos", holdingList.getJSONObject(i).get("callno"));
						map.put("state", holdStateMap.getJSONObject(stateCode).getString("stateName"));
						map.put("location", localMap.getString(localCode));
						activity.holding.add(map);
					}
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
        		activity.holding.size();
        		// Must run on the main thread after holding changes so the ListView redraws with
        		// the new rows.
        		activity.holdAdapter.notifyDataSetChanged();
        		break;
	        case 6:
	        	Toast.makeText(activity, "收藏成功！", Toast.LENGTH_SHORT).show();
	        	break;
	        case 7:
	        	Toast.makeText(activity, "收藏失败！", Toast.LENGTH_SHORT).show();
	        }
        }
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers exactly the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
