/*
 * Provides methods that JavaScript in a WebView can call, each marked with @JavascriptInterface,
 * which on API 17 and later is what exposes a public method to script. getNetworkInfo passes the
 * stored context to NetworkUtil, and webviewFitSize casts that context to TokenAppletActivity and
 * forwards the call. getClientType returns "Android" and the other getters return an empty string.
 */
package com.torberia.bus.commen.v3;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.NetworkUtil;

public class TokenAppletJSBridge {

    private Context context;
    private ActivityBarCallback callback;

    private boolean isEnabled() {

        return false;
    }
    /**
     * Both constructors just store the context and host callback; the context has to be a
     * TokenAppletActivity if script calls webviewFitSize.
     */
    public TokenAppletJSBridge(Context context, String callbackMethodName, IWutWebView owner, ActivityBarCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    public TokenAppletJSBridge(Context mContext, String callbackMethodName, IWutWebView mWebView, ActivityBarCallback mHostCallbacks, boolean b, boolean b1) {
        callback = mHostCallbacks;
        context = mContext;
    }
    @JavascriptInterface
    public String getPhoneImei() {
        return "";
    }


    @JavascriptInterface
    public String getNetworkInfo() {
        return NetworkUtil.getNetworkInfo(context);
    }


    @JavascriptInterface
    public String getBatteryInfo() {
        return "";
    }

    @JavascriptInterface
    public String getChargingStatus() {
        return "";
    }

    @JavascriptInterface
    public String getLocation() {
        return "";
    }

    @JavascriptInterface
    public String getAccelerometer() {
        return "";
    }

    @JavascriptInterface
    public String getGyroscope() {
        return "";
    }

    @JavascriptInterface
    public String getGravity() {
        return "";
    }

    @JavascriptInterface
    public String getResolution() {
        return "";
    }

    @JavascriptInterface
    public String getClientType() {
        return "Android";
    }

    @JavascriptInterface
    public String getClientOSVersion() {
        return "";
    }

    @JavascriptInterface
    public String getClientModel() {
        return "";
    }

    @JavascriptInterface
    public String getClientVersion() {
        return "";
    }

    @JavascriptInterface
    public String getMediaVolume() {
        return "";
    }

    @JavascriptInterface
    public String getScreenBrightness() {
        return "";
    }

    @JavascriptInterface
    public String webviewFitSize(){
        Log.d("uzck", "js调用成功");
        // Throws ClassCastException when the bridge was created with any other context type; the
        // empty return value carries no data.
        TokenAppletActivity activity = (TokenAppletActivity) context;
        activity.webviewFitSize();
        return "";
    }
}
