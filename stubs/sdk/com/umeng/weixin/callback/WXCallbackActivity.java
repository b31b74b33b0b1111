// Stand-in for the Umeng WeChat share SDK (com.umeng.weixin.callback.WXCallbackActivity): the WeChat callback
// screen. With no WeChat client there is nothing to hand back, so it closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
