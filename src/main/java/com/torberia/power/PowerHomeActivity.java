/*
 * Hosts the campus electricity web page in a custom WebView and handles back navigation and a
 * cache-reset menu action around it. onCreate sets up the toolbar, then initWebView enables
 * JavaScript, DOM storage and an app cache under the cache directory, registers the bridge as
 * "token" with a DomainChecker that reads this activity's webClient, and loads the start URL. The
 * bridge sets isChangeDor when the stored meter changes, and setChangedResult turns that flag into
 * result code 1 when the user leaves. WeekFetchTask fetches a week number off the UI thread, then
 * loads either a page or a bundled error page.
 */
package com.torberia.power;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面——WebView
 */

public class PowerHomeActivity extends AppCompatActivity {
    /**
     * Subdirectory of the app cache dir. initWebView uses it for the cache and database paths, and
     * the clear action uses it to delete them, so both must build the same path.
     */
    public static final String CACHEPATH = "power";
    public IWutWebView powerWebView;
    WutWebViewClient webClient;
    /**
     * Holds the week keys that WeekFetchTask records after a successful load.
     */
    private List<String> loadedWeeks = new ArrayList<>();
    /**
     * Set true by the JavaScript bridge when a different meter is saved, and reset by
     * setChangedResult.
     */
    public boolean isChangeDor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_home);
        //设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the up arrow white, and only when the toolbar has a navigation icon, which avoids
        // dereferencing a null drawable.
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
//        加载WebView
        powerWebView = (IWutWebView) findViewById(R.id.powerWebView);
        initWebView();
    }

    private void initWebView() {
        powerWebView.getSettings().setJavaScriptEnabled(true);
        powerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // webClient must be assigned before any bridge call, because DomainChecker reads
        // webClient.getCurrentUrl() on each one.
        webClient = new WutWebViewClient("http://wechat.campus.example/Web/Electric?from=app&platform=android", this);

        //设置dom storage
        powerWebView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes, an 8 MiB cache limit.
        powerWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        //缓存路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + CACHEPATH;
        powerWebView.getSettings().setAppCachePath(appCachePath);
        powerWebView.getSettings().setDatabasePath(appCachePath);
        powerWebView.getSettings().setAllowFileAccess(true);
        powerWebView.getSettings().setAppCacheEnabled(true);
//        设置Js调用原生代码
        powerWebView.addJavascriptInterface(new PowerHomeJavaScriptinterface(this,"http://wechat.campus.example/Web/Electric?from=app&platform=android", new DomainChecker(this)), "token");
        powerWebView.loadUrl("http://wechat.campus.example/Web/Electric?from=app&platform=android");
        powerWebView.setWebViewClient(webClient);
    }
    //物理键监听
    @Override//返回键按下执行的事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键，且webView可以回退
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && powerWebView.canGoBack()) {
            String canBackUrl = powerWebView.getUrl();
            Log.d("PowerHome", "当前url:" + canBackUrl);

            if (canBackUrl != null && (canBackUrl.indexOf("infomation.html") == -1) && (canBackUrl.indexOf("file:///") == -1)) {
                powerWebView.goBack();
                handled = true;
            } else {
                // The result is set before super handles the key, so it is in place when the
                // activity finishes.
                setChangedResult();
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            setChangedResult();
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_power_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Applies the same history rule as onKeyDown for the up button, but calls finish()
            // itself before passing the item to super.
            case android.R.id.home: {
                if (powerWebView.canGoBack()) {
                    String canBackUrl = powerWebView.getUrl();
                    Log.e("PowerHome", "当前url:" + canBackUrl);

                    if (canBackUrl != null && (canBackUrl.indexOf("infomation.html") == -1) && (canBackUrl.indexOf("file:///") == -1)) {
                        powerWebView.goBack();
                        handled = true;
                    } else {
                        setChangedResult();
                        finish();
                        handled = super.onOptionsItemSelected(item);
                    }

                } else {
                    setChangedResult();
                    finish();
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }
            // Clears the WebView cache and history, deletes the cache directory built in
            // initWebView, then reloads the start page.
            case R.id.action_power_clear: {
                powerWebView.clearCache(true);
                powerWebView.clearHistory();
                String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + CACHEPATH;
                WutWebViewClient.deleteDir(new File(appCachePath));
                powerWebView.loadUrl("http://wechat.campus.example/Web/Electric?from=app&platform=android");
                Toast.makeText(this, "清除电费缓存成功,正在重新加载", Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets result code 1 at most once per change: the flag is cleared as the result is set. If no
     * change was flagged, the result is left untouched.
     */
    private void setChangedResult() {
        if (isChangeDor) {
            isChangeDor = !isChangeDor;
            setResult(1);
        }
    }

    /**
     * 获取Url的域名
     *
     * @param url
     * @return host or ""
     */
    public String findUrlDomainName(String url) {
        if (url == null)
            return "";
        String[] result = url.split("/");
        if (result.length >= 3) {
            return result[2];
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session start; it pairs with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Carries the weekKey and url given at construction through to showResult, which loads the url
     * and records the key only if the week request parsed.
     */
    private class WeekFetchTask extends AsyncTask<Object, Object, Boolean> {
        private String weekKey;
        private String url;

        public WeekFetchTask(String weekKey, String url) {
            this.weekKey = weekKey;
            this.url = url;
        }


        @Override
        protected Boolean doInBackground(Object[] params) {
            // Calls the "member" module's "get_week" action. Success requires a JSON reply whose
            // "data" object holds an int "data".
            ApiRequest weekApi = new ApiRequest("member", "get_week");
            String weekStr = weekApi.request(true);
            try {
                JSONObject dataObj = new JSONObject(weekStr);
                JSONObject data = dataObj.getJSONObject("data");
                int week = data.getInt("data");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so showResult can drive the WebView directly.
            showResult(success);
        }

        protected void showResult(Boolean success) {
            if (success) {
                Log.d("PowerHome", "周数获取成功");
                powerWebView.loadUrl(url);
                loadedWeeks.add(weekKey);
            } else {
                Log.d("PowerHome", "周数获取失败");
                powerWebView.loadUrl("file:///android_asset/wutnewserror.html");
            }
        }
    }
}
