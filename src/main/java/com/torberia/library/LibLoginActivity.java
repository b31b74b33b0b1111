/*
 * Takes a library card number and password and sends them to the member lib_login endpoint through
 * ApiRequest on a background LoginTask. LoginHandler then acts on the coded reply on the UI
 * thread. The login click creates a ProgressDialog before starting the thread, and the handler
 * cancels that dialog for every message it receives. On success the user goes to
 * LibraryMainActivity, and the credentials are saved to AccessTokenKeeper only if the save box is
 * checked. That box is hidden in onCreate.
 */
package com.torberia.library;

import android.net.Uri;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torberia.bus.commen.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;

public class LibLoginActivity extends SherlockActivity {
	EditText cardNoInput, passwordInput;
	private ActionBar actionBar;
	private Button registerButton, loginButton;
	private ImageView loginImage;
	private CheckBox savePasswordBox;
	/**
	 * The last raw server reply, written and read only inside LoginTask.run.
	 */
	String response = "";
	ProgressDialog progressDialog;

	private LoginHandler handler = new LoginHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwc_login);
		actionBar = getSupportActionBar();
		LibraryMainActivity.applyActionBarStyle(this);
		actionBar.setTitle("图书馆");
		savePasswordBox = (CheckBox) findViewById(R.id.Jwc_save_password);
		// The box is hidden, so whether credentials are saved depends only on its checked state as
		// set by the layout.
		savePasswordBox.setVisibility(View.INVISIBLE);
		bindViews();
	}

	class LoginTask implements Runnable {

		private String cardNo="";
		private String password="";

		LoginTask(String cardNo, String password) {
			this.cardNo=cardNo;
			this.password=password;
		}

		public void run() {
			Message message = handler.obtainMessage();

			// The card number and password are URL-encoded into form-style parameters named
			// cardno and pwd.
			ApiRequest apiRequest = new ApiRequest("member", "lib_login",
					"cardno=" + Uri.encode(cardNo) + "&pwd=" + Uri.encode(password));
			response = apiRequest.request(true);
			Log.e("com.oblaria", "LibLogin.run,result:" + response);
			// Checks run in order: a null reply is a network failure, a reply containing WRONG
			// means bad credentials, and any other non-empty reply is success. An empty reply also
			// counts as a network failure.
			if (response == null) {
				message.what = 2;
			} else if (response.contains("WRONG")) {
				message.what = 8;
			} else if (response.length() != 0) {
				message.what = 0;
			} else
				message.what = 2;
			handler.sendMessage(message);

		}
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Cancels the progress dialog first for every code, including codes that have no case
			// below.
			progressDialog.cancel();
			switch (msg.what) {

			case 0:
				Toast.makeText(getApplicationContext(), "登录成功！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LibLoginActivity.this,
						LibraryMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Saves the text typed in the two fields under the lib type, not anything from the
				// server reply.
				if (savePasswordBox.isChecked()) {
					AccessTokenKeeper.keepUser(LibLoginActivity.this.getApplicationContext(),
							"lib",
							cardNoInput.getText().toString(), passwordInput
									.getText().toString());

				}
				startActivity(intent);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "呃....大概是网络出问题了",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(getApplicationContext(), "账号或密码错误",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}

	}

	private void bindViews() {
		loginButton = (Button) findViewById(R.id.Jwc_loginButton);
		loginButton.setBackgroundResource(R.drawable.lib_log);
		cardNoInput = (EditText) findViewById(R.id.Jwc_username);
		passwordInput = (EditText) findViewById(R.id.Jwc_password);

		loginImage = (ImageView) findViewById(R.id.loginbutton);
		loginImage.setImageDrawable(getResources().getDrawable(
				R.drawable.lib_userlog));

		cardNoInput.setHint(R.string.lib_login_card_hint);

		passwordInput.setHint(R.string.lib_login_psw_hint);

		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View sender) {
				try {
					// Hides the soft keyboard before the progress dialog covers the screen.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),
							0);
					progressDialog = ProgressDialog.show(LibLoginActivity.this,
							"请稍等...", "正在登录", true);
					new Thread(new LoginTask(cardNoInput.getText().toString(),
							passwordInput.getText().toString())).start();
				} catch (Exception e) {
					// If starting the login throws, code 1 is posted; the handler only cancels the
					// progress dialog for it.
					handler.sendMessage(handler.obtainMessage(1));

				}
			}
		});
		registerButton = (Button) findViewById(R.id.regist);
		registerButton.setOnClickListener(new RegisterClickListener(this));

	}

	// add ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.lib_shelf, menu);

		return true;

	}

	/**
	 * Home returns to LibraryMainActivity with CLEAR_TOP, removing the activities above it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent intent = new Intent(LibLoginActivity.this,
					LibraryMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
		return true;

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
