/*
 * Reports the outcome of a share as a short toast on the detail activity, naming the target
 * platform; a cancelled share shows nothing.
 */
package com.torberia.reading;

import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**  分享结果,这里进行界面的反馈提示
 *
 */
class ShareResultListener implements UMShareListener {
    final ReadingDetailActivity activity;

    ShareResultListener(ReadingDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Log.d("plat", "platform" + platform);
        Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The throwable is neither shown nor logged; only the platform name reaches the toast.
        Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }
}
