/*
 * Collects a library card number and password, checks them against the library server on a
 * background thread, and on success stores the credentials and opens the library main screen. The
 * login click listener requires both fields to be non-empty, shows a progress dialog and starts a
 * LogConnect runnable. The runnable writes the shared result field and posts one status code to
 * the handler. The handler cancels that dialog on every message and then reacts on the UI thread,
 * so the dialog has to exist before any message is posted.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.ConnectServer;
import com.torberia.extraapps.teacherclass.DesCipher;
import com.torberia.bus.main.R;
import com.torberia.share.AccessTokenKeeper;

import java.io.IOException;

public class LibLogin extends SherlockActivity {
	
	private EditText username;
	private EditText pswod;
	private Button login_Button;
	private Button regist;
	private ImageView userLog;
	private CheckBox chkBox;
	private ActionBar actionBar;
	
	private ProgressDialog mDialog;
	
	/**
	 * Status codes carried in Message.what; LibShelf reuses them for its own server replies.
	 */
	public static final int SUCCESS = 0;
	public static final int UNCONNECT = 2;
	public static final int ID_WRONG = 8;
	
	/**
	 * Raw server reply, written by the worker thread and read by the handler on success, which
	 * passes it to the main screen as the RESULT extra.
	 */
	String result = "";
	
	/**
	 * Runs on the thread that created the activity, so the toasts and startActivity here run on
	 * the UI thread even though the message comes from LogConnect.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			switch (msg.what) {
			case UNCONNECT:
				Toast.makeText(getApplicationContext(), "呃....大概是网络出问题了",
						Toast.LENGTH_SHORT).show();
				break;
			case ID_WRONG:
				Toast.makeText(getApplicationContext(), "账号或密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				Toast.makeText(getApplicationContext(), "登录成功！",
						Toast.LENGTH_SHORT).show();
				Intent in =new Intent(LibLogin.this, Library_main_activity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Credentials are stored under "lib" from the text fields as they are at this
				// moment, not from the encrypted copies sent to the server.
				AccessTokenKeeper.keepUser(getApplicationContext(), "lib", username.getText().toString(), 
						pswod.getText().toString());
				// The saved flag is only set when the box is ticked; nothing in this class clears
				// it.
				if(chkBox.isChecked()){
					AccessTokenKeeper.setIsSaved(getApplicationContext(),true);
				}
				in.putExtra("RESULT", result);
				startActivity(in );
				
			}
		};

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwc_login);
		actionBar=getSupportActionBar();
		Library_main_activity.setTitleStyle(this);
		actionBar.setTitle("图书馆");
		
		chkBox = (CheckBox) findViewById(R.id.Jwc_save_password);
		initView();		
	}

	// 初始化界面中的控件
	private void initView() {
		login_Button = (Button) findViewById(R.id.Jwc_loginButton);
		login_Button.setBackgroundResource(R.drawable.lib_log);
		// 获取登陆用户名密码
		username = (EditText) findViewById(R.id.Jwc_username);
		pswod = (EditText) findViewById(R.id.Jwc_password);
		userLog=(ImageView) findViewById(R.id.loginbutton);
		userLog.setImageDrawable(getResources().getDrawable(R.drawable.lib_userlog));
		username.setHint("输入校园卡后六位");
		
		login_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = username.getText().toString();
				String password = pswod.getText().toString();
				
				// Empty fields stop here, so no progress dialog is created and no request starts.
				if ((id.length() == 0) || (password.length() == 0)) {
					Toast.makeText(getApplicationContext(), "账号密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					mDialog = new ProgressDialog(LibLogin.this);
					mDialog.setTitle("正在验证账号...");
					mDialog.show();
					LogConnect lc = new LogConnect(id, password);
					new Thread(lc).start();
				}
			}
		});
		
		regist=(Button) findViewById(R.id.regist);
		regist.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LibLogin.this);
				builder.setTitle("Tips");
				builder.setMessage("请使用能够在相应网站正常登录的账号密码登录~");
				builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
							@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Encrypts both credentials at construction on the UI thread, then requests the first page of
	 * the user's book list as the login check.
	 */
	private class LogConnect implements Runnable {
		private String username = "";
		private String password = "";

		LogConnect(String usernames, String passwords) {
			try {
				// If encryption throws, both fields stay empty strings and the request still goes
				// out with blank parameters, leaving the server reply to decide the outcome.
				username = DesCipher.encrypt("0000" + usernames, DesCipher.DEFAULT_KEY);
				password = DesCipher.encrypt(passwords, DesCipher.DEFAULT_KEY);
			} catch (Exception e) {
				System.out.println("encrpt error!");
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			Message message = handler.obtainMessage();
			try {
				result = ConnectServer
						.getInfo("http://api.library.example:9250/lib/mybook?username="
								+ username + "&password=" + password +"&page=1");
				
				// Order matters: a reply containing "Invalid" becomes ID_WRONG even if it also
				// contains "ERROR". An empty reply counts as a network problem, and any other
				// non-empty text counts as success.
				if(result.contains("Invalid")){
					message.what =ID_WRONG;
				}else if(result.contains("ERROR")){
					message.what = UNCONNECT;
				}else {
					if(result.length()!=0){
						message.what = SUCCESS;
					}else {
						message.what = UNCONNECT;
					}
				}
			} catch (IOException e) {
				System.out.println("Lib login IOException");
				// Mapping the exception to a status still sends a message, so the handler still
				// cancels the progress dialog.
				message.what = UNCONNECT;
			}
			handler.sendMessage(message);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.lib_shelf, menu);
		return true;
	}

	/**
	 * Home returns to the library main screen with CLEAR_TOP, dropping activities above it; every
	 * other item is reported as handled without any action.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent in=new Intent(this,Library_main_activity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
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
