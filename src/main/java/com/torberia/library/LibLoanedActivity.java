/*
 * Shows the user's past library loans as a paged list. loadNextPage builds a LoanedFetcher, whose
 * constructor decrypts the stored card number and password, and runs it on a new thread; the
 * fetcher asks LibConnect.getLoaned for one page and posts a coded Message to LoanedHandler on the UI
 * thread. The handler appends rows to loanedBooks, which backs the SimpleAdapter, and advances
 * page after each successful fetch. It also turns the list footer into a load-more button, an end
 * marker or an error label. onCreate loads the first page, after which only taps on the footer
 * text fetch more, and a long-press on a row starts a LoanedFavoriteTask for it.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.torberia.bus.main.R;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.a.LoanedBook;
import com.torberia.library.a.LoanedBookResult;
import com.torberia.share.AccessTokenKeeper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LibLoanedActivity extends SherlockActivity {

	/**
	 * Rows shown by adapter, which holds this same list, so every change must be followed by
	 * notifyDataSetChanged. Each map gets the keys title, place, back_time, author and callnos
	 * from LoanedHandler.addBooks, which runs on the UI thread.
	 */
	private List<Map<String, Object>> loanedBooks = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	private ListView listView;

	JSONObject result = null;
	/**
	 * Holds the activity only through a weak reference, so a message still queued after the
	 * activity finishes does not keep it in memory.
	 */
	LoanedHandler handler = new LoanedHandler(this);
	/**
	 * Next page to request, starting at 1. It is incremented only when a page arrives with state
	 * ok, so after a failure the next tap asks for the same page again. It also tells an empty
	 * first page apart from the end of a longer list.
	 */
	int page=1;
	private int lastPage = 1;
	private View footerView;
	private TextView footerText;
	ProgressBar loadingBar;

	/*
	 * Thread to fetch the loaned books of the current page.
	 */
	class LoanedFetcher implements Runnable {

		private String cardNo = "";
		private String password = "";

		/**
		 * If decryption throws, the error is only printed, the fields keep their empty strings and
		 * the fetch still runs with them.
		 */
		LoanedFetcher(String cardNo,String password,int page) {
			
			Log.e("com.oblaria", "LibLoanedActivity,run:"+cardNo);
			try {
				this.cardNo= DesCipher.decrypt(cardNo,
						DesCipher.DEFAULT_KEY);
				this.password= DesCipher.decrypt(password,
						DesCipher.DEFAULT_KEY);
				 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			Message message = handler.obtainMessage();
			
			// Reads the activity's page field when the thread runs rather than when the fetcher is
			// built.
			LoanedBookResult result = LibConnect.getLoaned(cardNo, password, page);
			// Maps the API state to handler codes: 0 carries the whole result, 10 means the page
			// had no rows, 8 a rejected password, and 2 any other state, whose text is passed as
			// obj.
			if (result.getMsg().equals("ok")) {
				message.what = 0;
				message.obj = result;
			} else if(result.getMsg().equals("empty data")){
				message.what = 10;
			} else if(result.getMsg().equals("PWD_WRONG")){
				message.what = 8;
			}else{
				message.what = 2;
				message.obj = result.getMsg();
			}
			handler.sendMessage(message);

		}

	}
	
	/**
	 * Shows the footer spinner and label, then fetches the current page in the background; the
	 * reply arrives later through handler.
	 */
	private void loadNextPage() {
		footerText.setText("努力搜索中");
		loadingBar.setVisibility(View.VISIBLE);
		
		String[] userInfo = AccessTokenKeeper.readUser(getApplicationContext());
		LoanedFetcher loaningFetcher = new LoanedFetcher(userInfo[0],userInfo[1],page);
		new Thread(loaningFetcher).start();
	}

	/**
	 * Finds the long-pressed row from the menu info's list position and reads its id entry. It
	 * then starts the favourite task in the background without waiting for it; returning false
	 * leaves the menu event unconsumed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String[]userInfo=AccessTokenKeeper.readUser(getApplicationContext());
		String id=loanedBooks.get(menuInfo.position).get("id").toString();
		
		/**
		 * 收藏
		 */
		new Thread(new LoanedFavoriteTask(this, userInfo, id)).start();
		return false;
	}

	static class LoanedHandler extends Handler {
		private WeakReference<LibLoanedActivity> activityRef;

		LoanedHandler(LibLoanedActivity activity) {
			this.activityRef = new WeakReference<LibLoanedActivity>(activity);
		}

		/**
		 * Only books whose type contains 借书 become rows, so a page can add fewer rows than the API
		 * returned. The loan time and author are stored with their labels already prefixed.
		 */
		protected void addBooks(LoanedBookResult result) {
			LibLoanedActivity activity = activityRef.get();
			
			for (LoanedBook book : result.getLoans()) {
				Map<String, Object> item = new HashMap<String, Object>();
				if (book.logtype.contains("借书")) {
					item.put("title", book.title);
					item.put("place", book.curlocal);
					item.put("back_time", "借阅时间：" + book.regtime);
					item.put("author", "作者:" + book.author);
					item.put("callnos", "");
					activity.loanedBooks.add(item);
				}

			}

		}

		@Override
		public void handleMessage(Message msg) {
			LibLoanedActivity activity = activityRef.get();
			switch (msg.what) {
			// Makes the footer a load-more button again and advances page before appending, so the
			// next tap asks for the following page.
			case 0:
				
				activity.footerText.setClickable(true);
				activity.footerText.setVisibility(View.VISIBLE);
				activity.footerText.setText("点击获取更多");
 				activity.page++;
				addBooks((LoanedBookResult) msg.obj);
				activity.adapter.notifyDataSetChanged();
				activity.loadingBar.setVisibility(View.GONE);
				break;
			// An empty page after page 1 marks the end of the list, while an empty first page
			// means the user has no loans. Both paths make the footer unclickable, which stops any
			// further loads.
			case 10:
				if (activity.page != 1) {
					activity.loadingBar.setVisibility(View.GONE);
					activity.footerText.setText("没了-.-");
					activity.footerText.setVisibility(View.VISIBLE);
					activity.footerText.setClickable(false);
				} else {
					activity.loadingBar.setVisibility(View.GONE);
					activity.footerText.setText("少年，读大学怎么能没借过书呢！");
					activity.footerText.setVisibility(View.VISIBLE);
					activity.footerText.setClickable(false);
				}
				break;
			// Clickability is not changed here, so a footer that was clickable can be tapped to
			// retry the same page.
			case 2:
				Toast.makeText(activity.getApplicationContext(),
						"呃....大概是网络出问题了",
						Toast.LENGTH_SHORT).show();
				activity.loadingBar.setVisibility(View.GONE);
				activity.footerText.setText("获取失败");
				break;
			// Codes 6 and 7 only show a toast about the favourite outcome and leave the list
			// untouched.
			case 6:
				Toast.makeText(activity.getApplicationContext(), "收藏成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(activity.getApplicationContext(), "收藏失败！",
						Toast.LENGTH_SHORT).show();
				break;
			// A rejected password closes this screen instead of showing an error in the list.
			case 8:
				Toast.makeText(activity.getApplicationContext(),
						"账号密码过期，请重新登录", Toast.LENGTH_SHORT).show();
				activity. finish();
				break;
			}
		}

	}
	// action bar
		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.library_nosearch, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_settings:
			// Builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 内容
			builder.setTitle("提示");
			builder.setMessage("长按列表项可以收藏什么的");
			// 按钮
			builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 关闭对话框
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		

		
		LibraryMainActivity.applyActionBarStyle(this);

		// Binds title, back_time, place and author to the four row views; callnos is stored in
		// each row but not displayed.
		adapter = new SimpleAdapter(this, loanedBooks, R.layout.library_item,
				new String[] { "title", "back_time", "place","author" }, new int[] {
						R.id.name, R.id.yiyi, R.id.yier,R.id.eryi });
		footerView = getLayoutInflater().inflate(R.layout.pulldown_footer, null);
		footerText = (TextView)footerView.findViewById(R.id.pulldown_footer_text);
		loadingBar = (ProgressBar)footerView.findViewById(R.id.pulldown_footer_loading);
		listView = (ListView) findViewById(R.id.nosearch);
		 // The footer is added before setAdapter, which ListView requires on older platform
		 // versions.
		 listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		footerText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while a page is still loading would fetch that page a second time.
				if (loadingBar.getVisibility() != View.VISIBLE)
					loadNextPage();
			}
		});
		// Starts loading page 1 as soon as the views are ready.
		loadNextPage();
	}
	/**
	 * Forwards pause and resume to the Umeng analytics agent for session tracking.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
