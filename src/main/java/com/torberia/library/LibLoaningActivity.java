/*
 * Lists the books the user currently has on loan, fetched with a single request rather than by
 * page. onCreate calls startLoading, which runs a LoaningFetcher on a new thread, and the fetcher
 * posts a coded Message to LoaningHandler. For a full result the handler replaces loaningBooks and
 * refreshes the adapter. It then calls checkDueBooks, which counts expiring and expired books,
 * warns with a dialog and clears each long loan's RENEW flag. The same handler receives
 * RenewThread's outcomes and reloads the list after a successful renewal. It sends the user to
 * LibLoginActivity when the card or password is rejected.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.torberia.bus.commen.DateUtils;
import com.umeng.analytics.MobclickAgent;
import com.torberia.extraapps.teacherclass.DesCipher;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.a.CurrentLoan;
import com.torberia.library.a.CurrentLoanList;
import com.torberia.library.a.SimpleResult;
import com.torberia.share.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibLoaningActivity extends SherlockActivity {

	// 用于显示借阅信息的适配器
	SimpleAdapter adapter;

	/**
	 * Values stored under renewKey in each row. addItems sets onValue on every new row, and
	 * checkDueBooks replaces it with offValue when the loan spans more than 40 days.
	 */
	private final String onValue = "1";
	private final String offValue = "0";
	private final String renewKey = "RENEW";

	/**
	 * Cleared as soon as any book is found expired and never set back to true in this class, even
	 * when the list is reloaded.
	 */
	boolean noneExpired = true;
	/*
	 * List of current loaning books-related infos. Each book is stored in a
	 * HashMap with infos: title, place, out_time, back_time, barcode, callnos,
	 * RENEW.
	 */
	List<Map<String, String>> loaningBooks = new ArrayList<Map<String, String>>();

	private TextView footerText;
	ProgressBar loadingBar;

	// Handler the actions.
	LoaningHandler handler = new LoaningHandler();

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; as an inner
	 * class it reaches the activity's views and list directly.
	 */
	class LoaningHandler extends Handler {

		private LoaningHandler() {
		}

		/**
		 * 用于刷新和显示查询的结果
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Clears the list before adding because the same fetch also runs after each renewal.
			// The footer becomes an unclickable end marker since this screen does not page.
			// checkDueBooks runs only after the rows exist, as it reads their date fields.
			case 0:

				footerText.setText("没了-.-");
				footerText.setVisibility(View.VISIBLE);
				footerText.setClickable(false);
				loaningBooks.clear();
				addItems((CurrentLoanList) msg.obj);
				adapter.notifyDataSetChanged();
				checkDueBooks();
				loadingBar.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						"ooooops! something went wrong", Toast.LENGTH_SHORT)
						.show();
				loadingBar.setVisibility(View.GONE);
				footerText.setText("获取失败");
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "收藏失败=.=",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "收藏成功",
						Toast.LENGTH_SHORT).show();
				break;
			// After a renewal succeeds, the whole list is fetched again so the new due dates
			// appear.
			case 5:
				/*
				 * Show the toast and reload the loaningBooks.
				 */
				Toast.makeText(getApplicationContext(), "续借成功",
						Toast.LENGTH_SHORT).show();

				String[] userInfo = AccessTokenKeeper
						.readUser(getApplicationContext());
				LoaningFetcher loaningFetcher = new LoaningFetcher(userInfo[0],
						userInfo[1]);
				new Thread(loaningFetcher).start();
				break;
			// obj holds the message text returned by the renew API.
			case 6:
				/*
				 * Fail reasons from calling the API
				 */
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing login screen forward and removes the
			// activities above it from the stack.
			case 8:
				/*
				 * Not logged in properly, redirect the user to the login
				 * page.
				 */
				Toast.makeText(getApplicationContext(), "账号验证失败",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LibLoaningActivity.this,
						LibLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 10:
				loadingBar.setVisibility(View.GONE);
				footerText.setText("当前一本书没借呢！");
				footerText.setVisibility(View.VISIBLE);
				footerText.setClickable(false);
				break;
			}
		}
	}

	/**
	 * Shows the footer label and spinner, then fetches with the session's stored card number and
	 * password on a new thread.
	 */
	private void startLoading() {
		footerText.setText("努力搜索中");
		loadingBar.setVisibility(View.VISIBLE);
		String[] userInfo = AccessTokenKeeper
				.readUser(getApplicationContext());
		LoaningFetcher loaningFetcher = new LoaningFetcher(userInfo[0],
				userInfo[1]);
		new Thread(loaningFetcher).start();
	}

	// add loaningBooks data to the List Items for ListView
	private void addItems(CurrentLoanList result) {
		for (CurrentLoan book : result.getLoans()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", book.title.trim());
			item.put("place", book.curlocal.trim());
			item.put("out_time", "借出:" + book.loanDate.trim());
			String backTime = book.returnDate.trim();

			item.put(renewKey, onValue);
			item.put("back_time", "过期:" + backTime);
			item.put("barcode", book.barcode);
			item.put("callnos", book.callNo.trim());
			loaningBooks.add(item);
		}
	}

	/**
	 * For each row it takes the text after the first colon of back_time as the due date, so
	 * 过期:<date> yields <date>. It asks Utils.checkExpired for a status, counting statuses containing
	 * expiring as soon due and, failing that, those containing expired as overdue.
	 */
	private void checkDueBooks() {
		int badBookNum = 0, soonnum = 0;
		for (int i = 0; i < loaningBooks.size(); i++) {
			String date = loaningBooks.get(i).get("back_time").split(":")[1];
			String dueStatus = Utils.checkExpired(date);
			if (dueStatus.contains("expiring")) {
				soonnum++;
			} else if (dueStatus.contains("expired")) {
				noneExpired = false;
				Log.e("com.oblaria", "LibLoaningActivity." + renewKey + " :"
						+ loaningBooks.get(i));
				badBookNum++;
			}
			// Strips both labels and passes the due date first, then the loan date, to DateUtils.daysBetween.
			// A result above 40 days switches the row's RENEW flag to offValue.
			int loanableDays = DateUtils.daysBetween(loaningBooks.get(i).get("back_time")
					.replace("过期:", ""), loaningBooks.get(i).get("out_time")
					.replace("借出:", ""));
			if (loanableDays > 40) {
				Log.e("com.oblaria", "LibLoaningActivity." + renewKey
						+ " loanableDays:" + loanableDays);
				loaningBooks.get(i).put(renewKey, offValue);
			}

		}
		// The dialog appears only if some book is expiring or expired and the user is still on the
		// screen. For example, 1 expiring and 2 expired gives 你有1本书即将过期;2本书已经过期.
		if (soonnum + badBookNum != 0 && !isFinishing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Tips");
			builder.setMessage("你有" + soonnum + "本书即将过期;" + badBookNum
					+ "本书已经过期，请及时还书！");
			builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/*
	 * Thread to fetch loaning info from server.
	 */
	class LoaningFetcher implements Runnable {

		private String cardNo = "";
		private String password = "";

		/**
		 * If decryption throws, the fields stay empty and the request is still sent; the log line
		 * then shows the decrypted or empty card number.
		 */
		LoaningFetcher(String cardNo, String password) {

			try {
				this.cardNo = DesCipher.decrypt(cardNo,
						DesCipher.DEFAULT_KEY);
				this.password = DesCipher.decrypt(password,
						DesCipher.DEFAULT_KEY);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("com.oblaria", "LibLoaningActivity,run:" + this.cardNo);
		}

		@Override
		public void run() {
			// The message starts with code 2, though every branch of the switch below sets what
			// again.
			Message message = handler.obtainMessage(2);

			CurrentLoanList result = LibConnect.getLoaning(cardNo, password);

			// PWD_WRONG and CARDNO_WRONG both map to 8, which opens the login screen. Any unknown
			// state maps to 2 with its text as obj, and the handler's toast for 2 does not use
			// that text.
			switch (result.getMsg()) {
			case "ok":
				message.what = 0;
				message.obj = result;
				break;
			case "empty data":
				message.what = 10;
				break;
			case "PWD_WRONG":
			case "CARDNO_WRONG":
				message.what = 8;
				break;
			default:
				message.what = 2;
				message.obj = result.getMsg();
				break;
			}
			handler.sendMessage(message);

		}

	}

	/*
	 * Thread to renew a book loaning period.
	 */
	class RenewThread extends Thread {

		private String cardNo = "";
		private String password = "";
		private String renewType;

		/**
		 * Decrypts the credentials the same way as LoaningFetcher and passes renewType to
		 * LibConnect.reloanBook unchanged.
		 */
		public RenewThread(String cardNo, String password, String renewType) {
			try {
				this.cardNo = DesCipher.decrypt(cardNo,
						DesCipher.DEFAULT_KEY);
				this.password = DesCipher.decrypt(password,
						DesCipher.DEFAULT_KEY);

			} catch (Exception e) {
				e.printStackTrace();
			}
			this.renewType = renewType;
		}

		public void run() {
			SimpleResult result = LibConnect
					.reloanBook(cardNo, password, renewType);
			Message message = handler.obtainMessage();
			// A message naming a wrong password or card number is posted as code 16. Otherwise
			// code 301 counts as success, posted as 5 with the returned data, and any other code
			// as failure, posted as 6 with the message text.
			if (result.message.contains("PWD_WRONG")|result.message.contains("CARDNO_WRONG")) {
				message.what = 16;
				handler.sendMessage(message);
			} else{
				
			if (result.code == 301) {
				message.obj = result.msg;
				message.what = 5;
			} else {
				message.what = 6;
				message.obj = result.message;
			}
			handler.sendMessage(message);
			}
		}

	}

	/**
	 * 定义长按菜单，实现收藏功能
	 * 
	 */

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		/*
		 * Get userInfo from user's session.
		 */
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		String[] userInfo = AccessTokenKeeper
				.readUser(getApplicationContext());
		// Finds the row from the long-press menu's list position. Only menu item id 1 starts a
		// favourite task, and returning true marks the event as consumed.
		final String id = loaningBooks.get(menuinfo.position).get("id")
				.toString();
		loaningBooks.get(menuinfo.position)
				.get("barcode").toString();
		switch (item.getItemId()) {

		/*
		 * 收藏
		 */

		case 1:
			new Thread(new LoaningFavoriteTask(this, userInfo, id)).start();
			break;

		}
		return true;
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

		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_nosearch);
		LibraryMainActivity.applyActionBarStyle(this);

		// Shows title, out_time, back_time and place; barcode, callnos and RENEW stay in each row
		// map but are not displayed.
		adapter = new SimpleAdapter(this, loaningBooks, R.layout.library_item,
				new String[] { "title", "out_time", "back_time", "place" },
				new int[] { R.id.name, R.id.yiyi, R.id.yier, R.id.eryi });
		View footerView = getLayoutInflater().inflate(
				R.layout.pulldown_footer, null);
		footerText = (TextView) footerView
				.findViewById(R.id.pulldown_footer_text);
		loadingBar = (ProgressBar) footerView
				.findViewById(R.id.pulldown_footer_loading);
		ListView listView = (ListView) findViewById(R.id.nosearch);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// Row taps and footer taps go to separate listener classes that are given this activity.
		listView.setOnItemClickListener(new LoaningItemClickListener(this));
		footerText.setOnClickListener(new LoaningFooterClickListener(this));
		startLoading();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
