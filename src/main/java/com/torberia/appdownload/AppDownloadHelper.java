package com.torberia.appdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.main.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动时的更新检查：有新版本就询问，确认后交给 NewDownloadService 下载并安装
 */
public class AppDownloadHelper {
    private static final String UPDATE_URL = "http://api.campusapp.example/member/get_update";

    public static void checkForUpdate(final Activity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new ApiRequest(UPDATE_URL).request(false);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null || activity.isFinishing()) return;
                try {
                    final JSONObject update = new JSONObject(result).getJSONObject("android");
                    int currentCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (update.getInt("version_code") <= currentCode) return;
                    final String versionName = update.getString("version_name");
                    new AlertDialog.Builder(activity)
                            .setTitle("发现新版本")
                            .setMessage(String.format(activity.getString(R.string.about_update_message), versionName))
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, NewDownloadService.class);
                                    intent.putExtra("app_download_url", update.optString("link"));
                                    intent.putExtra("file_name", activity.getPackageName() + "-" + versionName + ".apk");
                                    intent.putExtra("MD5", update.optString("md5", null));
                                    activity.startService(intent);
                                }
                            })
                            .show();
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
