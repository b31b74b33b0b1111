/*
 * Entry screen for the library. The search box and button open the search results with the trimmed
 * keyword, and three buttons open the loaning, loaned and shelf screens when logged in, or the
 * login screen otherwise. The login flag starts from whether credentials are saved. handleIntent
 * trusts a RESULT extra, or else checks the saved credentials against the server on a LogConnect
 * thread, and the anonymous handler updates the flag and shows toasts from that reply.
 * setTitleStyle is static so other library screens can give their action bars the same look.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;
import com.torberia.share.AccessTokenKeeper;

public class Library_main_activity extends SherlockActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the search keyword is passed to Library_searchresult_activity.
	 */
	public static final String KEY_WORD = "key_word";
	private ImageButton loaning, loaned, shelf, search;
	private EditText edit;
	private String myBook = "";
	/**
	 * Decides whether the three account buttons open their screens or LibLogin. The handler
	 * changes it when the credential check finishes.
	 */
	private boolean loginState = false;
	/**
	 * Raw reply of the last credential check, written on the LogConnect thread.
	 */
	protected String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_main);
		setTitleStyle(this);
		search = (ImageButton) findViewById(R.id.search_btn);
		search.setOnClickListener(this);
		loaning = (ImageButton) findViewById(R.id.loaning_img);
		loaning.setOnClickListener(this);
		loaned = (ImageButton) findViewById(R.id.loaned_img);
		loaned.setOnClickListener(this);
		shelf = (ImageButton) findViewById(R.id.shelf_img);
		shelf.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.soushuokuang);
		loginState = AccessTokenKeeper.isSaved(getApplicationContext());
		edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				try {
					if (edit.getText().toString().trim().length() == 0) {
						Toast.makeText(Library_main_activity.this, "你想搜啥", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Only the key-up event starts the search. If event is null, getAction
						// throws and the catch below starts the search instead.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							Intent in = new Intent(Library_main_activity.this,
									Library_searchresult_activity.class);
							in.putExtra(KEY_WORD, edit.getText().toString()
									.trim());
							startActivity(in);
						}
					}
				} catch (Exception e) {
					Intent in = new Intent(Library_main_activity.this,
							Library_searchresult_activity.class);
					in.putExtra(KEY_WORD, edit.getText().toString().trim());
					startActivity(in);
					e.printStackTrace();
				}
				// Returns true in every branch, so the editor action always counts as handled.
				return true;
			}
		});
		handleIntent();
	}

	public void handleIntent() {
		Intent intent = getIntent();
		// A non-null RESULT extra is taken as a fresh login, so no server check is made.
		myBook = intent.getStringExtra("RESULT");
		final String[] user = AccessTokenKeeper
				.readUser(getApplicationContext());
		if (myBook != null) {
			loginState = true;
		} else if (loginState) {
			LogConnect lc = new LogConnect(user[0], user[1]);
			new Thread(lc).start();
		}
		// loginState is false here only when nothing was saved and no RESULT extra arrived. The
		// asynchronous check never affects this line.
		if (!loginState) {
			AccessTokenKeeper.clearUser(getApplicationContext());
		}
	}

	/**
	 * Runs on the main thread. Code 0 confirms the saved account, 8 means the server replied
	 * Invalid and the user must log in again, and 2 shows a network error without changing the
	 * flag.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loginState = true;
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "呃....好像是网络出问题了",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				loginState = false;
				Toast.makeText(getApplicationContext(), "账号密码过期，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.library_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here return false so the framework can process them.
		boolean flag = true;
		Intent in = new Intent();
		switch (item.getItemId()) {
		case  android.R.id.home:
			in.setClass(this, BusSquare.class);
			// CLEAR_TOP returns to an existing BusSquare in the back stack instead of stacking a
			// new one.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;
		case R.id.lib_login:
			if (loginState) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("警告");
				builder.setMessage("你已登录，是否切换账号？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Switching accounts clears both the flag and the stored
								// credentials before opening LibLogin.
								loginState = false;
								AccessTokenKeeper
										.clearUser(getApplicationContext());
								Intent i = new Intent(Library_main_activity.this,
										LibLogin.class);
								startActivity(i);
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				builder.create().show();
			} else {
				Intent i = new Intent(this, LibLogin.class);
				startActivity(i);
			}
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	public void onClick(View v) {
		int id = v.getId();
		Intent in = new Intent();
		switch (id) {
		case R.id.search_btn:
			if (edit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "你想搜啥", Toast.LENGTH_SHORT).show();
			} else {
				in.setClass(this, Library_searchresult_activity.class);
				in.putExtra(KEY_WORD, edit.getText().toString().trim());
				startActivity(in);
			}
			break;
		case R.id.loaning_img:
			// Each account screen falls back to LibLogin while loginState is false, including
			// while the credential check is still running.
			if (loginState) {
				in.setClass(this, LibLoaning.class);
			} else {
				in.setClass(this, LibLogin.class);
			}
			startActivity(in);
			break;
		case R.id.loaned_img:
			if (loginState) {
				in.setClass(this, LibLoaned.class);
			} else {
				in.setClass(this, LibLogin.class);
			}
			startActivity(in); 
			break;
		case R.id.shelf_img:
			if (loginState) {
				in.setClass(this, LibShelf.class);
			} else {
				in.setClass(this, LibLogin.class);
			}
			startActivity(in);
			break;
		}
	}

	/**
	 * Checks the saved credentials by requesting the first page of the user's books. A reply
	 * containing Invalid gives 8, one containing ERROR gives 2, anything else gives 0, and any
	 * exception also gives 2.
	 */
	private class LogConnect implements Runnable {

		private String username = "";
		private String password = "";

		LogConnect(String usernames, String passwords) {
			this.username = usernames;
			this.password = passwords;
		}

		public void run() {
			Message message = handler.obtainMessage();
			String urls = "http://server.campusnews.example:9250/lib/mybook?username="
					+ username + "&password=" + password + "&page=1";
			try {
				result = ConnectServer.getInfo(urls);
				// Invalid is tested first, so a reply containing both words counts as expired
				// credentials.
				if (result.contains("Invalid")) {
					message.what = 8;
				} else if (result.contains("ERROR")) {
					message.what = 2;
				} else {
					message.what = 0;
				}
			} catch (Exception e) {
				message.what = 2;
				e.printStackTrace();
			}
			handler.sendMessage(message);
		}
	}

	/** 设置activity的标题样式 */
	static void setTitleStyle(SherlockActivity sa) {
		// Enabling home-as-up makes a tap on the icon reach onOptionsItemSelected as
		// android.R.id.home, which each screen handles itself.
		ActionBar ab = sa.getSupportActionBar();
		ab.setBackgroundDrawable(sa.getResources().getDrawable(R.drawable.lib_bar));
		ab.setIcon(R.drawable.lib_back);
		ab.setDisplayHomeAsUpEnabled(true);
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
