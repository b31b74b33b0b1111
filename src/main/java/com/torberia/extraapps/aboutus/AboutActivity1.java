/*
 * Shows the app's about screen: a toolbar with a tinted up arrow, the installed version name, and
 * four tappable rows. Three rows open ProgressWebviewActivity on a fixed page. The update row
 * shows a progress dialog and starts UpdateCheckTask. That task fetches update data on a worker
 * thread, then on the main thread compares the server's Android version code with the installed
 * one and shows either a toast or a download dialog. The activity and task share progressDialog
 * and destroyed, so a result that arrives after onDestroy returns without touching the dialog.
 */
package com.torberia.extraapps.aboutus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.bus.commen.ProgressWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity1 extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about1);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolBarAbout);
        Log.e("campus_MD","toolbar:"+toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tinting comes after setDisplayHomeAsUpEnabled so it reaches the up arrow that call
        // enables; the null check skips a toolbar without an icon.
        if(toolbar.getNavigationIcon()!=null){
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        TextView help = (TextView) findViewById(R.id.about_help);
        TextView partners = (TextView) findViewById(R.id.about_partners);
        TextView disclaim = (TextView) findViewById(R.id.about_disclaim);
        final TextView versionText = (TextView) findViewById(R.id.about_current_version);
        TextView updateText = (TextView) findViewById(R.id.about_update);
        help.setOnClickListener(this);
        partners.setOnClickListener(this);
        disclaim.setOnClickListener(this);
        updateText.setOnClickListener(this);
        try {
            // The lookup is for this app's own package; if it throws, the catch only logs and the
            // version text keeps its layout value.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // String.format fills the resource's placeholder with the version name, and
            // Html.fromHtml renders any markup the resource carries.
            if (versionText != null) versionText.setText(Html.fromHtml(String.format(getString(R.string.about_current_version), version)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is created on each update tap; it is dismissed by UpdateCheckTask.onPostExecute
     * or by onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only in onDestroy and read by UpdateCheckTask, whose result can arrive after the
     * activity is gone.
     */
    private boolean destroyed = false;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.about_help:
                // Each page row passes its page address to ProgressWebviewActivity under the
                // "link" extra key.
                intent = new Intent(this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://www.campusapp.example/pages/help.html");
                startActivity(intent);
                break;
            case R.id.about_partners:
                intent = new Intent(this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://www.campusapp.example/pages/about.html");
                startActivity(intent);
                break;
            case R.id.about_disclaim:
                intent = new Intent(this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://www.campusapp.example/pages/declare.html");
                startActivity(intent);
                break;
            case R.id.about_update:
                // Every tap builds a new dialog and task, and the field's earlier reference is
                // replaced.
                progressDialog = DialogUtils.createProgressDialog(this, "获取中");
                progressDialog.show();

                UpdateCheckTask updateCheckTask = new UpdateCheckTask();
                updateCheckTask.execute();
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity and falls through to default, which only breaks;
        // every item is reported as handled.
        switch (item.getItemId()){case android.R.id.home:finish();
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so any onPostExecute that runs afterwards sees
        // it and returns early.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    class UpdateCheckTask extends AsyncTask<Object, Void, Object> {
        private UpdateCheckTask() {
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // The result goes straight to onPostExecute, which treats null as a failed fetch and
            // otherwise casts the result to a JSON String.
            ApiRequest apiRequest = new ApiRequest("http://api.campusapp.example/member/get_update");
            return apiRequest.request(false);
        }

        @Override
        protected void onPostExecute(Object obj) {
            if (destroyed)
                return;
            progressDialog.dismiss();
            if (obj == null) {
                DialogUtils.showShortToast(AboutActivity1.this,"获取失败，喝杯咖啡再回来试试~");
            } else {
                try {
                    // Expects a top-level object holding an "android" object with version_code,
                    // version_name and link; a missing key throws JSONException and ends in the
                    // failure toast.
                    JSONObject update = new JSONObject((String) obj).getJSONObject("android");
                    // For example, a server version_code of 12 against an installed versionCode of
                    // 12 counts as up to date, while 13 leads to the download dialog.
                    if (update.getInt("version_code") <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        DialogUtils.showShortToast(AboutActivity1.this,"你正在使用最新版本的掌理~");
                    } else {
                        String linkPath = update.getString("link");
                        AlertDialog.Builder alert = new AlertDialog.Builder(AboutActivity1.this);
                        // The cancel button has no listener, so it only closes the dialog; the
                        // download button hands the link to UpdateDownloadListener.
                        alert.setTitle("发现新版本")
                                .setMessage(String.format(getString(R.string.about_update_message), update.getString("version_name")))
                                .setNegativeButton("取消", null)
                                .setPositiveButton("下载", new UpdateDownloadListener(AboutActivity1.this, linkPath));
                        alert.show();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    // Parse errors and a failed package lookup end in the same failure toast as a
                    // null result.
                    DialogUtils.showShortToast(AboutActivity1.this,"获取失败，喝杯咖啡再回来试试~");
                    e.printStackTrace();
                }
            }
        }
    }




}
