/*
 * Library hub screen with a search box and buttons for the loaning, loaned and shelf screens.
 * onCreate wires every button to onClick and sets loggedIn through refreshLoginState, and onClick
 * sends each account button either to its screen or to LibLoginActivity depending on that flag.
 * The options menu offers login, with a confirmation dialog when already logged in, and home,
 * which returns to BusSquare. applyActionBarStyle is a shared helper that LibShelfActivity also
 * calls.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;
import com.torberia.share.AccessTokenKeeper;

public class LibraryMainActivity extends SherlockActivity implements
		View.OnClickListener {
	private ImageButton searchButton;
	EditText searchBox;
	private ImageButton loaningButton;
	private ImageButton loanedButton;
	private ImageButton shelfButton;
	boolean loggedIn = false;
	protected String searchKeyword = "";

	/**
	 * Static so other library screens share the same bar look; the shown callers run it right
	 * after setContentView.
	 */
	static void applyActionBarStyle(SherlockActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.lib_bar));
		actionBar.setIcon(R.drawable.lib_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * loggedIn starts from isSaved; a stored user other than "0" forces it true, while "0" clears
	 * the stored user without changing loggedIn. Within this class it runs from onCreate.
	 */
	public void refreshLoginState() {
		loggedIn = AccessTokenKeeper.isSaved(getApplicationContext());
		Log.e("com.oblaria", "LibraryMain,loginState:" + loggedIn);
		String[] user = AccessTokenKeeper.readUser(this);
		if (!user[0].equals("0")) {
			loggedIn = true;
			Log.e("com.oblaria", "LibraryMain,user[0]:" + user[0]);
		}else {
			AccessTokenKeeper.clearUser(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		int flag = v.getId();
		Intent intent = new Intent();
		switch (flag) {
		case R.id.search_btn:
			// A blank or whitespace-only query shows a toast and opens nothing; otherwise the
			// trimmed text is passed as the "query" extra.
			if (searchBox.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "你想搜啥", Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(LibraryMainActivity.this, LibrarySearchActivity.class);
				intent.putExtra("query", searchBox.getText().toString()
						.trim());
				startActivity(intent);
			}
			break;
		// Each account button opens the login screen instead of its target while loggedIn is
		// false.
		case R.id.loaning_img:
			if (loggedIn) {
				intent.setClass(
						LibraryMainActivity.this, LibLoaningActivity.class);
			} else {
				intent.setClass(LibraryMainActivity.this, LibLoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.loaned_img:
			if (loggedIn) {
				intent.setClass(LibraryMainActivity.this, LibLoanedActivity.class);
			} else {
				intent.setClass(LibraryMainActivity.this, LibLoginActivity.class);
			}

			startActivity(intent);
			break;
		case R.id.shelf_img:
			 if (loggedIn) {
				 intent.setClass(
				 LibraryMainActivity.this, LibShelfActivity.class);
				 } else{
					intent.setClass(LibraryMainActivity.this,
							LibLoginActivity.class);
					}
			 startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_main);
		applyActionBarStyle(this);

		searchButton = (ImageButton) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		loaningButton = (ImageButton) findViewById(R.id.loaning_img);
		loaningButton.setOnClickListener(this);
		loanedButton = (ImageButton) findViewById(R.id.loaned_img);
		loanedButton.setOnClickListener(this);
		shelfButton = (ImageButton) findViewById(R.id.shelf_img);
		shelfButton.setOnClickListener(this);
		searchBox = (EditText) findViewById(R.id.soushuokuang);
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
		refreshLoginState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.library_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.lib_login:
			// Both dialog listeners receive this activity so they can act on it.
			if (loggedIn) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("警告")
						.setMessage("你已登录，是否切换账号？")
						.setPositiveButton("是",
								new SwitchAccountConfirmListener(this)).setNegativeButton("否", new SwitchAccountCancelListener(this))
						.create().show();

			} else {
				intent.setClass(this, LibLoginActivity.class);
				startActivity(intent);
			}
			break;

		case android.R.id.home:
			intent.setClass(this, BusSquare.class);
			// If BusSquare is already in the task, the activities above it are closed rather than
			// a new copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			// Unhandled items return false so the framework keeps dispatching them.
			return false;
		}
		return true;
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
}
