/*
 * Decides whether a share can go straight to the Share screen or needs Weibo SSO authorization
 * first. share2Weibo loads the saved token into the static accessToken, which Share later uses for
 * sending. A valid token launches Share with the text and optional image URL; otherwise
 * authorization starts and, on success, AuthDialogListener saves the new token and calls
 * share2Weibo again.
 */
package com.torberia.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

public class ShareComponent {
	
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";  
	public static final String REDIRECT_URL = "http://redirect.example";
	
	private SsoHandler mSsoHandler;
	
	/**
	 * Shared with Share, which reads it when sending; each share2Weibo or sharePic call replaces
	 * it.
	 */
	public static Oauth2AccessToken  accessToken;
	
	private Activity activity;
	private String digest = "";
	private String picUrl;
	
	/**
	 * Leaves picUrl null, so no image extra is passed to Share.
	 */
	public ShareComponent(Activity actity, String weiboText,SsoHandler ssohandler)
	{
		activity = actity;
		digest = weiboText;
		mSsoHandler = ssohandler;
	}
	
	public ShareComponent(Activity actity, String weiboText,SsoHandler ssohandler,String picurl)
	{
		activity = actity;
		digest = weiboText;
		mSsoHandler = ssohandler;
		picUrl = picurl;
	}
	
	
	
	
	public void share2Weibo()
	{
		//读取Token及Token有效时间
		accessToken = AccessTokenKeeper.readAccessToken(activity);
		if(accessToken!= null && accessToken.isSessionValid())
		{
			Intent i = new Intent(activity,Share.class);
			i.putExtra("EXTRA_WEIBO_CONTENT", digest);
			if(picUrl != null)
			{
				i.putExtra("EXTRA_PIC_URL", picUrl);
			}
			activity.startActivity(i);
		}
		else{
			mSsoHandler.authorize(new AuthDialogListener());
		}
	}
	
	/**
	 * Performs the same steps as share2Weibo.
	 */
	public void sharePic()
	{
		//读取Token及Token有效时间
				accessToken = AccessTokenKeeper.readAccessToken(activity);
				if(accessToken!= null && accessToken.isSessionValid())
				{
					Intent i = new Intent(activity,Share.class);
					i.putExtra("EXTRA_WEIBO_CONTENT", digest);
					if(picUrl != null)
					{
						i.putExtra("EXTRA_PIC_URL", picUrl);
					}
				
					activity.startActivity(i);
				}
				else{
					mSsoHandler.authorize(new AuthDialogListener());
				}
	}
	
	
	class AuthDialogListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// When the new token is not valid, nothing is saved and no message is shown.
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(activity, accessToken);
				Toast.makeText(activity, "Authorize success!",
						Toast.LENGTH_SHORT).show();
				// Re-enters share2Weibo, which now reads the just-saved token and opens Share.
				share2Weibo();
			}
		}

		public void onError(WeiboDialogError e) {
			Toast.makeText(activity.getApplicationContext(),
					"认证失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(activity.getApplicationContext(), "认证取消",
					Toast.LENGTH_LONG).show();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
	
}
