/*
 * Lets the user edit a Weibo post, shows how many of its 140 characters remain, and sends it with
 * the token held in ShareComponent.accessToken. The text and an optional image URL arrive as
 * intent extras; with an image it tries uploadUrlText first and falls back to a text-only update
 * if that fails. The options menu offers an account switch, which clears the saved token and
 * restarts sharing through a new ShareComponent, and onActivityResult hands the sign-in result
 * back to that SsoHandler.
 */
package com.torberia.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.bus.main.R;

import java.io.IOException;

public class Share extends Activity implements OnClickListener {

	private String mContent = "";
	private Button mSend; // 分享按钮

	private Button mClose; // 取消按钮

	protected SsoHandler mSsoHandler;

	private EditText mEdit;
	
	private TextView mTextNum;

	/**
	 * Null when the EXTRA_PIC_URL extra is absent, which sends the post down the text-only path.
	 */
	String picUrl; //图片的url
	
	/**
	 * Both the remaining-character counter and the send button's enabled state are measured
	 * against this limit.
	 */
	int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_activity); 
		Intent in = this.getIntent();
		mContent = in.getStringExtra("EXTRA_WEIBO_CONTENT");
		picUrl = in.getStringExtra("EXTRA_PIC_URL");
		
		mSend = (Button) findViewById(R.id.btnSend);
		mSend.setOnClickListener(this);

		mClose = (Button) findViewById(R.id.btnClose);
		mClose.setOnClickListener(this);

		mEdit = (EditText) findViewById(R.id.etEdit);
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		// This first setText runs before the watcher is attached, so it does not update the
		// counter; the repeat below does.
		mEdit.setText(mContent);
		
		mEdit.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: 100 characters show 40 in black with send enabled; 150 characters show
				// -10 in red with send disabled.
				final String mText = mEdit.getText().toString();
				int len = mText.length();
				String number;
				if (len <= WEIBO_MAX_LENGTH) {
					number = String.valueOf((WEIBO_MAX_LENGTH- len)) ;
					mTextNum.setTextColor(Color.BLACK);
					if(!mSend.isEnabled())
					{
						mSend.setEnabled(true);
					}
				} else {
					number = String.valueOf((WEIBO_MAX_LENGTH- len)) ;
					mTextNum.setTextColor(Color.RED);
					if(mSend.isEnabled())
					{
						mSend.setEnabled(false);
					}
				}
				mTextNum.setText(number);
			}
		});
		
		// Setting the same text again now fires onTextChanged, so the counter and send button are
		// correct before the user types.
		mEdit.setText(mContent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			finish();
			break;
		case R.id.btnSend:
			mContent = mEdit.getText().toString();
			if(picUrl != null)
			{
				update(mContent,picUrl);
			}
			else {
				update(mContent);
			}
			// The activity finishes straight after the request is started, without waiting for its
			// result.
			finish();
			break;
		}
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
	


	private void update(String mContent) {
		// 执行微博发送动作

		StatusesAPI api = new StatusesAPI(ShareComponent.accessToken);

		api.update(mContent, null, null, new RequestListener() {

			public void onComplete(String response) {
				// Toasts go through runOnUiThread so they are shown on the UI thread whichever
				// thread calls the listener.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Share.this, "分享成功!", Toast.LENGTH_LONG)
								.show();
					}
				});
				finish();

			}

			public void onIOException(IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Share.this, "分享失败!", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			public void onError(WeiboException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Share.this, "分享失败!", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

		});

	}
	
	private void update(String mContent, String picurl) {
		// 执行微博发送动作

		StatusesAPI api = new StatusesAPI(ShareComponent.accessToken);
		
		// Copied into a final local because the anonymous listener below can only capture final
		// variables.
		final String content = mContent;
		api.uploadUrlText(mContent, picurl, null, null, new RequestListener() {

			public void onComplete(String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Share.this, "分享成功!", Toast.LENGTH_LONG)
								.show();
					}
				});
				finish();

			}

			// Any failure of the image upload, I/O or API error, retries the same text through the
			// text-only update.
			public void onIOException(IOException e) {
				update(content);
			}

			public void onError(WeiboException e) {
				// 带图片发送失败时改为只发送文字
				update(content);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	/**
	 * Every menu item opens the same confirmation; choosing "否" only closes the dialog.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否切换当前帐号？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// The token is cleared before share2Weibo runs, so it reads back the cleared state
				// instead of the old account's token.
				AccessTokenKeeper.clear(getApplicationContext());

				Weibo mWeibo = Weibo.getInstance(ShareComponent.CONSUMER_KEY,
						ShareComponent.REDIRECT_URL);

				// Kept in the field so onActivityResult can pass the SSO result to it.
				mSsoHandler = new SsoHandler(Share.this, mWeibo);

				String digest = mEdit.getText().toString();
				ShareComponent sc = new ShareComponent(Share.this, digest,
						mSsoHandler,picUrl);
				sc.share2Weibo();
				
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// mSsoHandler stays null until an account switch, so results arriving before that are not
		// forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

}
