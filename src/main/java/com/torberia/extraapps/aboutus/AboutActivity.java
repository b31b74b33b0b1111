/*
 * Shows an about screen: a version label combining the installed version name with the patch
 * number, rows that open fixed help, partner, disclaimer and changelog pages in
 * ProgressWebviewActivity, a tap sequence that unlocks developer settings, and an update check.
 * The check runs in CheckUpdateTask, which fetches the server's update record off the main thread.
 * It then compares the record's version_code with the installed one and either shows a toast or
 * offers a dialog that opens the download link. The destroyed flag, set in onDestroy, tells the
 * task's callback to skip all UI work once the screen is gone.
 */
package com.torberia.extraapps.aboutus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.ali.patch.PatchInfo;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.extraapps.settings.DeveloperSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Installed versionCode, read once in onCreate and sent as the version query parameter of the
     * update request; it stays 0 if the package lookup fails.
     */
    private int appVersionCode = 0;
    /**
     * Created afresh on each update tap and dismissed either by the task's result callback or by
     * onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Tap count that opens developer settings; counts from TOAST_THRESHOLD up to one below it show
     * a countdown toast.
     */
    private static final int DEVELOPER_CLICKS = 10;
    private static final int TOAST_THRESHOLD = 6;
    private int clickCount = 0;
    /**
     * Time of the previous version-label tap in milliseconds; starting at 0 makes the first tap
     * count as a slow one that resets clickCount.
     */
    private long lastClickTime = 0;
    /**
     * Latest countdown toast, kept so the next quick tap can cancel it before showing a new count.
     */
    private Toast toast;
    /**
     * Set in onDestroy and read by CheckUpdateTask.onPostExecute, which runs on the main thread,
     * so late results never touch a dismissed dialog or a finished activity.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about1);
        Toolbar mToolBar1 = (Toolbar) this.findViewById(R.id.toolBarAbout);
        Log.e("campus_MD", "toolbar:" + mToolBar1);
        this.setSupportActionBar(mToolBar1);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow may be absent, so it is tinted white only when present.
        if (mToolBar1.getNavigationIcon() != null)
            mToolBar1.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        TextView about_help = (TextView) this.findViewById(R.id.about_help);
        TextView about_partners = (TextView) this.findViewById(R.id.about_partners);
        TextView about_disclaim = (TextView) this.findViewById(R.id.about_disclaim);
        TextView about_version_name = (TextView) this.findViewById(R.id.about_current_version);
        TextView about_version_update = (TextView) this.findViewById(R.id.about_update);
        TextView about_update_log = (TextView) this.findViewById(R.id.about_update_log);
        ImageView token_logo = (ImageView) this.findViewById(R.id.token_logo);
        about_help.setOnClickListener(this);
        about_partners.setOnClickListener(this);
        about_disclaim.setOnClickListener(this);
        about_version_update.setOnClickListener(this);
        about_update_log.setOnClickListener(this);
        about_version_name.setOnClickListener(this);
        // A failed lookup only logs, leaving the label with its layout text.
        try {
            String versionName = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).
                    versionName;
            if (about_version_name != null)
                about_version_name.setText("当前版本:" + versionName + " 补丁号" + new PatchInfo(this).getPatchVersion());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A separate lookup keeps the version code even if the name block fails; on failure
        // appVersionCode stays 0.
        try {
            appVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A long press on the logo opens the bridge test page in the same web activity.
        token_logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(AboutActivity.this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://info.example/webapp/jsbridge.html");
                AboutActivity.this.startActivity(intent);
                return false;
            }
        });
        token_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap builds a new dialog and starts a new task; the dialog stays up until the
            // task's result arrives.
            case R.id.about_update:
                progressDialog = DialogUtils.createProgressDialog(this, "获取中");
                progressDialog.show();
                new CheckUpdateTask().execute();
                break;
            case R.id.about_help:
                Intent intent = new Intent(this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://info.example/pages/help.html");
                this.startActivity(intent);
                break;
            case R.id.about_partners:
                Intent intent2 = new Intent(this, ProgressWebviewActivity.class);
                intent2.putExtra("link", "http://info.example/pages/about.html");
                this.startActivity(intent2);
                break;
            case R.id.about_disclaim:
                Intent intent3 = new Intent(this, ProgressWebviewActivity.class);
                intent3.putExtra("link", "http://info.example/pages/declare.html");
                this.startActivity(intent3);
                break;
            case R.id.about_update_log:
                Intent intent4 = new Intent(this, ProgressWebviewActivity.class);
                intent4.putExtra("link", "http://info.example/staticpages/update_history_android.html");
                this.startActivity(intent4);
                break;
            case R.id.about_current_version:
                // Taps closer than 2000 ms apart advance the counter, and a slower tap resets it
                // to 0. Because the first tap of a run only resets, reaching 10 takes eleven quick
                // taps. The taps that bring the count to 6, 7, 8 and 9 show 4, 3, 2 and 1 taps
                // remaining, and the one that brings it to 10 opens developer settings and
                // restarts the count.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    // Cancelling first keeps only the newest count on screen instead of queuing
                    // toasts.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    clickCount++;
                    if (clickCount == DEVELOPER_CLICKS) {
                        startActivity(new Intent(this, DeveloperSettingActivity.class));
                        clickCount = 0;
                    } else if (clickCount >= TOAST_THRESHOLD) {
                        toast = Toast.makeText(this, "再点" + (DEVELOPER_CLICKS - clickCount)
                                + "次进入开发者设置", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    clickCount = 0;
                }
                // Updated on every tap, fast or slow, so each gap is measured from the tap just
                // before it.
                lastClickTime = currentTime;
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the toolbar's up arrow does anything, closing the
        // screen.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Set before dismissing so a task result that arrives after this point returns early.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Raw AsyncTask: doInBackground returns the downloaded body as an Object, and onPostExecute
     * casts it back to String.
     */
    private class CheckUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The query carries the installed version code and the fixed platform name.
            FileDownloader downloader = new FileDownloader("https://update.example/member/get_update" +
                    "?version=" + appVersionCode + "&platform=android");
            return downloader.download();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity is gone, so the dialog, toasts and alerts are all left alone.
            if (destroyed)
                return;
            progressDialog.dismiss();
            // A null body means the download gave no result, and the user gets the retry toast.
            if (o == null) {
                DialogUtils.showShortToast(AboutActivity.this, "获取失败，喝杯咖啡再回来试试~");
            } else {
                try {
                    // Expects a top-level android object holding version_code, version_name and
                    // link. A missing key or malformed body throws JSONException and ends in the
                    // same failure toast.
                    JSONObject jsonObject = new JSONObject((String) o).getJSONObject("android");
                    // An equal or lower server code means no update. For example, server 40
                    // against installed 40 shows the newest-version toast, while 41 opens the
                    // dialog.
                    if (jsonObject.getInt("version_code") <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        DialogUtils.showShortToast(AboutActivity.this, "你正在使用最新版本的掌理~");
                    } else {
                        final String link = jsonObject.getString("link");
                        AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                        // version_name fills the format placeholder of about_update_message; the
                        // cancel button only closes the dialog.
                        builder.setTitle("发现新版本")
                                .setMessage(String.format(AboutActivity.this.getString(R.string.about_update_message), jsonObject.getString("version_name")))
                                .setNegativeButton("取消", null)
                                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the link with the generic view action, leaving the
                                        // choice of app to the system.
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(link);
                                        intent.setData(content_url);
                                        AboutActivity.this.startActivity(intent);
                                    }
                                });
                        builder.show();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    DialogUtils.showShortToast(AboutActivity.this, "获取失败，喝杯咖啡再回来试试~");
                    e.printStackTrace();
                }
            }
        }
    }
}
