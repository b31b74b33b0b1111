package com.torberia.extraapps.more.data;

import android.content.Context;
import android.os.Handler;

import com.torberia.campus_md.v3.appcenter.loader.AppCenterLoader;
import com.torberia.campus_md.v3.appcenter.model.AppList;
import com.torberia.extraapps.more.MoreHomeActivity;

/**
 * 在后台获取全部应用（与应用中心同一接口，结果写入应用中心的缓存），
 * 完成后（成功或退回缓存）向 handler 发 MSG_UPDATE_ITEM
 */
public class MoreDataLoader extends Thread {
    private final Context context;
    private final Handler handler;

    public MoreDataLoader(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public void run() {
        new AppCenterLoader(context).load(new AppCenterLoader.Callback() {
            @Override
            public void onLoaded(String allTime, String usedTime, AppList allData, AppList usedData) {
                handler.sendEmptyMessage(MoreHomeActivity.MSG_UPDATE_ITEM);
            }

            @Override
            public void onLoadFailed(String allTime, String usedTime, AppList allData, AppList usedData) {
                handler.sendEmptyMessage(MoreHomeActivity.MSG_UPDATE_ITEM);
            }
        });
    }
}
