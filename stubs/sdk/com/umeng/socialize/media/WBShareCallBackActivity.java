// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.WBShareCallBackActivity): the Weibo
// callback screen. With no Weibo client there is nothing to hand back, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
