/*
 * Shows a web page in a ProgressWebView under a custom toolbar, styled and addressed by Intent
 * extras that getLaunch builds. onCreate applies the style, takes the start URL from extraMap, the
 * link extra or a reading deep link, then setupWebView configures settings, the JavaScript bridge
 * and the file chooser before loading it. ProgressWebClient routes each navigation. Local files
 * and hosts in its host list load directly, newtab: and non-http schemes go to external
 * activities, and other http hosts load only after a background calendar request succeeds once for
 * that host. The client's currentUrl is shared with the bridge's permission check, and file picks
 * return through onActivityResult into ProgressWebView.onFileReceived.
 */
package com.torberia.bus.commen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.torberia.ali.util.ExtraMapParser;
import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.whutwlan.config.PortalSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带进度条websview
 */
public class ProgressWebviewActivity extends AppCompatActivity implements TitleBarHost {
    /**
     * Request codes matched in onActivityResult. Results for REQUEST_TRANS and REQUEST_TOUCH_ID
     * are reported to the page as calls to JavaScript functions.
     */
    private static final int REQUEST_TRANS = 1;
    private static final int REQUEST_TOUCH_ID = 2;
    private static final int REQUEST_FILE_CHOOSE = 3;
    private static final int BACK_KEY_CODE = KeyEvent.KEYCODE_BACK;

    private static String READING_URL_PREFIX = "iwut://reading?url=";

    /**
     * The subdirectory of the app cache directory used for both the WebView app cache and its
     * database path.
     */
    private static String CACHE_DIR_NAME = "progressWebview";

    private WutWebViewToolBarLayout toolBarLayout;
    protected Toolbar toolbar;

    protected ProgressWebView webView;
    private ProgressWebClient webClient;

    /**
     * Set true in onPageStarted and false in onPageFinished.
     */
    private boolean pageLoading = false;
    private boolean showShareMenu = true;
    /**
     * Non-null only between starting a camera capture and its result. onActivityResult uses it to
     * tell a photo apart from a picked file.
     */
    private File cameraFile;

    /**
     * Uses the default colors, no login flags, and hides the share menu (isShowShareMenu is
     * false).
     */
    public static Intent getLaunch(Context context, String title, String link) {
        return getLaunch(context, title, link, null, null, false, false, false);
    }

    public static Intent getLaunch(Context context, String title, String link,
                                   @Nullable String toolBarColor, @Nullable String statusBarColor,
                                   boolean isNeedJwc, boolean isNeedLib, boolean isShowShareMenu) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        // The default toolbar color. It is replaced only by a toolBarColor that Color.parseColor
        // accepts.
        String finalColor = "#56b7a4";

        // Color.parseColor is called only to validate the value. An unparsable color falls back to
        // the default.
        if (toolBarColor != null) {
            try {
                Color.parseColor(toolBarColor);
                finalColor = toolBarColor;
            } catch (Exception e) {
                toolBarColor = finalColor;
            }
        } else {
            toolBarColor = finalColor;
        }

        // The status bar falls back to finalColor, so it follows a valid toolbar color. For
        // example, toolBarColor "#123456" with statusBarColor "bad" gives a status bar of
        // "#123456".
        if (statusBarColor != null) {
            try {
                Color.parseColor(statusBarColor);
            } catch (Exception e) {
                statusBarColor = finalColor;
            }
        } else {
            statusBarColor = finalColor;
        }

        intent.putExtra("toolBarColor", toolBarColor);
        intent.putExtra("indicatorViewColor", toolBarColor);
        intent.putExtra("statusBarColor", statusBarColor);
        // An exact string match, so only "#ffffff" gets a "#000000" title. Any other toolbar
        // color, including "#FFFFFF", gets "#ffffff".
        intent.putExtra("titleColor", (toolBarColor.equals("#ffffff") ? "#000000" : "#ffffff"));
        intent.putExtra("link", link);
        intent.putExtra("isNeedJwc", isNeedJwc);
        intent.putExtra("isNeedLib", isNeedLib);
        intent.putExtra("isShowShareMenu", isShowShareMenu);

        intent.setClass(context, ProgressWebviewActivity.class);
        return intent;
    }

    /**
     * The start URL chosen in onCreate. The toolbar back button finishes the activity when the
     * page returns to it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d("robin", "progress webview activity 001");
        setContentView(R.layout.activity_progress_view);

        // The toolbar and its buttons are wired before applyIntentStyle, because setTitle and the
        // color setters do nothing while toolBarLayout is null.
        toolBarLayout = (WutWebViewToolBarLayout) findViewById(R.id.toolBarLayout);
        toolbar = toolBarLayout.getToolBar();
        setSupportActionBar(toolbar);

        toolBarLayout.setOnExitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolBarLayout.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the previous page only while there is history and the current page
                // is neither the start URL nor a file URL. Otherwise the activity finishes.
                if (webView != null && webView.canGoBack()) {
                    String curUrl = webView.getUrl();
                    Log.e("kim", "当前url:" + curUrl);
                    if (TextUtils.equals(curUrl, url)) {
                        finish();
                    } else if (curUrl == null || curUrl.contains("file:///")) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
            }
        });

        DebugLog.d("robin", "progress webview activity 003");

        Intent intent = getIntent();
        applyIntentStyle(intent);

        DebugLog.d("robin", "progress webview activity 004");

        // A non-null map from extraMap takes precedence over the link extra even when it has no
        // "l" key. In that case url stays null and the deep-link branch below decides.
        Map<String, String> map = ExtraMapParser.parse(intent.getStringExtra("extraMap"));
        if (map != null) {
            url = map.get("l");
        } else {
            url = intent.getStringExtra("link");
        }
        // With no URL from the extras, only a data string with the reading prefix is used. Any
        // other value loads the bundled error page.
        if (url == null) {
            String linkSec = intent.getDataString();
            if (linkSec != null && linkSec.startsWith(READING_URL_PREFIX)) {
                url = linkSec.substring(READING_URL_PREFIX.length());
            } else {
                url = "file:///android_asset/wutnewserror.html";
            }
        }

        DebugLog.d("robin", "progress webview activity 005");

        // Must run after url is set, because the web client, the JavaScript bridge and the first
        // load all take it.
        setupWebView(intent);

        DebugLog.d("robin", "progress webview activity 006");
    }

    /**
     * Each extra is applied only when non-empty, so missing extras keep the layout's defaults.
     */
    private void applyIntentStyle(Intent intent) {
        String inTitle = intent.getStringExtra("title");
        String inTitleColor = intent.getStringExtra("titleColor");
        String inToolBarColor = intent.getStringExtra("toolBarColor");
        String inStatusBarColor = intent.getStringExtra("statusBarColor");

        if (!TextUtils.isEmpty(inTitle)) {
            setTitle(inTitle);
        }

        if (!TextUtils.isEmpty(inTitleColor)) {
            setTitleColor(inTitleColor);
        }

        if (!TextUtils.isEmpty(inToolBarColor)) {
            setToolBarBG(inToolBarColor);
        }

        if (!TextUtils.isEmpty(inStatusBarColor)) {
            this.setStatusBarColor(inStatusBarColor);
        }

        // Defaults to true when the extra is absent. getLaunch always sets it.
        showShareMenu = intent.getBooleanExtra("isShowShareMenu", true);

    }

    /**
     * Builds the login details handed to the web client. When loadJwcWithSnoPwd is set, they come
     * only from the intent's sno and pwdStr extras. Otherwise the stored student info is merged
     * with the card number and password from PortalSettings.
     */
    private StuInfo loadStuInfo(Intent intent) {
        if (intent.getBooleanExtra("loadJwcWithSnoPwd", false)) {
            StuInfo stuInfo = new StuInfo();
            stuInfo.setSno(intent.getStringExtra("sno"));
            stuInfo.setJwcPwd(intent.getStringExtra("pwdStr"));
            return stuInfo;
        } else {
            StuInfo stuInfo;
            StuInfoStore stuInfoLoader = new StuInfoStore(this);
            stuInfo = stuInfoLoader.getStuInfo();
            PortalSettings portalSettings = new PortalSettings(this);
            String cardno = portalSettings.getCardNo();
            String libPwd = portalSettings.getCardPwd();
            // With no stored student info, a new StuInfo holds only the portal card number and
            // password.
            if (stuInfo == null) {
                stuInfo = new StuInfo();
                stuInfo.setCardno(cardno);
                stuInfo.setCardPwd(libPwd);
            } else {
                // The portal password is used only when its card number matches the stored one and
                // is non-empty. Otherwise the card password is copied from the stored library
                // password.
                if (stuInfo.getCardno().equals(cardno) && !TextUtils.isEmpty(libPwd)) {
                    stuInfo.setCardPwd(libPwd);
                } else {
                    stuInfo.setCardPwd(stuInfo.getLibPwd());
                }
            }
            return stuInfo;
        }

    }

    /**
     * Routes each page navigation, tracks the URL last requested so the JavaScript bridge can
     * check it, and gates unlisted http hosts behind a background request.
     */
    private class ProgressWebClient extends WebViewClient {

        private boolean isStudent; // 用户是否为本科生
        private AppCompatActivity activity;
        private StuInfo stuInfo;
        /**
         * Hosts, in the form extractHost returns them, that have already passed the calendar
         * check. They are held only in memory for this client's lifetime.
         */
        private List<String> visitedUrls = new ArrayList<>();
        private int redirectCount = 0;
        private boolean sessionFlag = false;

        private String preLoginUrl = "http://sso.whut.edu.cn:8080/ias/prelogin";
        private String loginUrl = "http://sso.whut.edu.cn:8080/ias/login";

        /**
         * Matched by isTrustedUrl against the URL's host, either exactly or as a parent domain.
         */
        private final String[] trustedHosts = {"campuspaper.example", "campuspaper-alt.example", "devteam.example", "whut.edu.cn"};

        /**
         * currentUrl starts as the start URL, so the bridge check works before any navigation is
         * intercepted.
         */
        public ProgressWebClient(String url, AppCompatActivity activity) {
            super();
            this.currentUrl = url;
            this.activity = activity;
        }

        public void setStuInfo(StuInfo stuInfo) {
            this.stuInfo = stuInfo;
            // isStudent is only ever set to true here, never back to false.
            if (stuInfo.getType().equals("本科生")) this.isStudent = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("kim", "shouldOverrideUrlLoading" + url);
            // Recorded before any branch, so the bridge's isUrlAllowed sees the latest requested
            // URL even when the load is handed to another app.
            setCurrentUrl(url);
            if (url == null) {
                view.loadUrl("file:///android_asset/wutnewserror.html");
                return true;
            }
            // These prefixes and local files are loaded directly without the host-list check.
            // Returning true means the WebView does not load the URL on its own.
            if (url.startsWith("http://wechat.campuspaper.example/")
                    || url.startsWith("http://app.campuspaper.example/")
                    || url.startsWith("http://pocketcampus.example/")
                    || url.startsWith("file:///")) {
                view.loadUrl(url);
                return true;
            } else if (url.startsWith("newtab:")) {
                String realLink = url.substring("newtab:".length(), url.length());
                if (realLink.startsWith("http") || realLink.startsWith("https")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(realLink));
                    activity.startActivity(intent);
                } else {
                    // Non-http targets are started as an intent carrying only data. A failure to
                    // start one is caught and the request is dropped.
                    try {
                        //启动第三方应用（如果无法识别则忽略请求）
                        Uri uri = Uri.parse(realLink);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        //如果当前手机内没有该类应用的话，忽略请求
                        e.printStackTrace();
                    }
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("https") ) {
                // An unlisted host loads directly once it has passed the check. Otherwise the
                // current load is stopped and the decision is left to the background task.
                if (!isTrustedUrl(url)) {
                    String curDomain = extractHost(url);
                    for (String visitedUrl : visitedUrls) {
                        if (visitedUrl.equals(curDomain)) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    view.stopLoading();
                    new WeekCheckTask(curDomain, url, view).execute();
                    return true;
                }
                view.loadUrl(url);
                return true;
            } else {
                // Any other scheme is handed to an external app. The catch ignores the request
                // when no app handles it.
                try {
                    Log.d("kim", "android scheme:" + url);
                    //启动第三方应用（如果无法识别则忽略请求）
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    //如果当前手机内没有该类应用的话，忽略请求
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            pageLoading = false;
        }

        /*===================================实现白名单================================*/

        private class WeekCheckTask extends AsyncTask {

            private String pageUrl;
            private String targetUrl;
            private WebView webView;

            /**
             * domain is kept as pageUrl and added to visitedUrls only on success. targetUrl is
             * loaded afterwards.
             */
            public WeekCheckTask(String domain, String url, WebView webView) {
                super();
                this.pageUrl = domain;
                this.targetUrl = url;
                this.webView = webView;
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs on a background thread. onPostExecute then receives its Boolean on the main
                // thread.
                return fetchWeekCalendar(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onWeekFetched((Boolean)o);
            }

            /**
             * Counts as success when the response parses as JSON with an integer errCode, whatever
             * that value is. Bad JSON, a missing or non-integer key, or a null download gives
             * false.
             */
            protected Boolean fetchWeekCalendar(Object[] objects) {
                FileDownloader downloader = new FileDownloader("https://api.campuspaper.example/service/calendar/week");
                Boolean flag;
                try {
                    JSONObject root = new org.json.JSONObject(downloader.download());
                    root.getInt("errCode");
                    flag = true;
                    Log.d("kim", "周数");
                } catch (JSONException | NullPointerException e) {
                    flag = false;
                    e.printStackTrace();
                }
                return flag;
            }

            protected void onWeekFetched(Boolean success) {
                if (success) {
                    Log.d("kim", "周数获取成功");
                    // The load is posted to the WebView's thread, and the host is recorded so
                    // later links to it skip the check.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(targetUrl);
                        }
                    });
                    visitedUrls.add(pageUrl);
                } else {
                    Log.d("kim", "周数获取失败");
                    // On failure the bundled error page replaces the target, and the host is not
                    // recorded, so the next link to it runs the check again.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("file:///android_asset/wutnewserror.html");
                        }
                    });
                }
            }

        }

        public boolean isTrustedUrl(String url) {
            if (TextUtils.isEmpty(url))
                return false;
            else if (url.startsWith("file:///"))
                return true;
            else {
                String host = Uri.parse(url).getHost();
                if (TextUtils.isEmpty(host))
                    return false;
                else {
                    host = host.toLowerCase(Locale.US);
                    for (int i = 0; i < trustedHosts.length; i++) {
                        if (host.equals(trustedHosts[i])
                                || host.endsWith("." + trustedHosts[i])) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }

        public String extractHost(String url) {
            if (url == null) {
                return "";
            }
            String[] parts = url.split("/");
            if (parts.length >= 3) {
                return parts[2];
            } else {
                return "";
            }
        }

        /**
         * Files are deleted. For a directory, the method recurses into each entry, and only
         * entries that are files reach delete.
         */
        public void deleteRecursively(File file) {
            Log.i("kim", "delete file path=" + file.getAbsolutePath());
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
            } else {
                Log.e("kim", "delete file no exists " + file.getAbsolutePath());
            }
        }

        /**
         * Written by shouldOverrideUrlLoading and read by the bridge's isUrlAllowed.
         */
        private String currentUrl;

        public String getCurrentUrl() {
            return this.currentUrl;
        }

        public void setCurrentUrl(String u) {
            currentUrl = u;
        }

    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView(Intent intent) {
        DebugLog.d("robin", "progress webview activity 008");

        this.webView = (ProgressWebView) findViewById(R.id.progressWebView);
        // The client is created and given its login details before the bridge is added, because
        // the bridge's callback reads webClient.
        this.webClient = new ProgressWebClient(url, ProgressWebviewActivity.this);
        this.webClient.setStuInfo(loadStuInfo(intent));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Limits the app cache to 8 MiB (8 * 1024 * 1024 bytes).
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setSavePassword(false);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + CACHE_DIR_NAME;
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Chosen from network state once at setup, not updated if connectivity changes later.
        setCacheMode(webView);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        boolean uniViewLoadJwc = intent.getBooleanExtra("isNeedJwc", false);
        boolean uniViewLoadLib = intent.getBooleanExtra("isNeedLib", false);

        DebugLog.d("robin", "progress webview activity 009");

        // Exposed to page scripts as "token". The callback lets the bridge ask whether the URL the
        // client last recorded matches the host list.
        webView.addJavascriptInterface(new BaseJSBridge(this, url, new BaseJSBridge.UrlAllowedCallback() {
            @Override
            public boolean isUrlAllowed() {
                String currentUrl = ProgressWebviewActivity.this.webClient.getCurrentUrl();
                return ProgressWebviewActivity.this.webClient.isTrustedUrl(currentUrl);
            }
        }), "token");

        DebugLog.d("robin", "progress webview activity 010");

        this.webView.setWebViewClient(this.webClient);
        this.webView.setFileChooseCallback(new ProgressWebView.FileChooseCallback() {
            @Override
            public boolean onFileChoose(String acceptType) {
                // For image types the user chooses between a camera photo and a file pick. Any
                // other type goes straight to the system file picker.
                if (acceptType != null && acceptType.startsWith("image/")) {
                    new AlertDialog.Builder(ProgressWebviewActivity.this)
                            .setSingleChoiceItems(new String[]{"拍照", "选择文件"}, -1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            switch (which) {
                                                case 0:
                                                    Intent intent = new Intent(
                                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // The photo goes to DCIM/browser-photos/<current
                                                    // millis>.jpg. cameraFile is set in the same step,
                                                    // so onActivityResult takes the camera branch.
                                                    File root = Environment
                                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                    File file = new File(
                                                            root.getAbsolutePath()
                                                                    + File.separator
                                                                    + "browser-photos");
                                                    file.mkdirs();
                                                    String path = file.getAbsolutePath()
                                                            + File.separator
                                                            + System.currentTimeMillis()
                                                            + ".jpg";
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            Uri.fromFile(cameraFile = new File(path)));
                                                    ProgressWebviewActivity.this.startActivityForResult(intent, REQUEST_FILE_CHOOSE);
                                                    break;
                                                case 1:
                                                    openFileChooser("image/*");
                                                    break;
                                            }
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.onFileReceived(null);
                                }
                            })
                            .show();
                } else {
                    openFileChooser(acceptType);
                }
                // Always true: the chooser was shown and onFileReceived will answer it later.
                return true;
            }
        });

        DebugLog.d("robin", "progress webview activity 0011");

        this.webView.loadUrl(url);

        DebugLog.d("robin", "progress webview activity 12");
    }

    private void openFileChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        startActivityForResult(
                Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TRANS:
                if (resultCode == RESULT_OK) {
                    webView.loadUrl("javascript:addTransSuccess()");
                } else {
                    webView.loadUrl("javascript:addTransFail()");
                }
                break;
            case REQUEST_TOUCH_ID:
                if (resultCode == RESULT_OK) {
                    webView.loadUrl("javascript:touchIDResultSuccess()");
                } else {
                    webView.loadUrl("javascript:touchIDResultFailure()");
                }
                break;
            case REQUEST_FILE_CHOOSE:
                // A camera result is delivered as the saved file when it exists, or null
                // otherwise, and cameraFile is reset. This early return, like the two below, skips
                // the super and share-API calls at the end.
                if (cameraFile != null) {
                    webView.onFileReceived((cameraFile.exists()) ? Uri.fromFile(cameraFile)
                            : null);
                    cameraFile = null;
                    return;
                }
                // A cancelled or failed pick, or one with no data, answers the page with null.
                Uri result = (data != null && resultCode == RESULT_OK) ? data.getData()
                        : null;
                if (result == null) {
                    webView.onFileReceived(null);
                    return;
                }
                String path = UriPathResolver.getPath(this, result);
                if (TextUtils.isEmpty(path)) {
                    webView.onFileReceived(null);
                    return;
                }
                result = Uri.fromFile(new File(path));
                webView.onFileReceived(result);
                break;
            default:
                break;
        }
        // Reached for the page-script request codes, a successful file pick and unknown codes, so
        // the share library also sees those results.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    public void setCacheMode(ProgressWebView webView) {
        // Uses normal caching when online. Offline, it prefers cached pages and uses the network
        // only when nothing is cached.
        if (ApiRequest.isNetworkAvailable(ProgressWebviewActivity.this)) {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through history only for non-file URLs. A file page or a null URL falls
        // through to the default back handling.
        if((keyCode == BACK_KEY_CODE) && webView.canGoBack()) {
            String url = webView.getUrl();
            if(url != null && url.indexOf("file:///") == -1) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String title) {

        // Ignored until the toolbar layout exists and the title is non-empty.
        if(toolBarLayout != null && !TextUtils.isEmpty(title)){
            this.toolBarLayout.setTitle(title);
        }
    }

    @Override
    public void setTitleColor(String color) {
        if(toolBarLayout != null && !TextUtils.isEmpty(color)){

            // An unparsable color is logged and leaves the title color unchanged.
            try {
                this.toolBarLayout.setTitleTextColor(Color.parseColor(color));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setToolBarBG(String color) {
        // Also needs toolbar to be set, so nothing happens before onCreate assigns it.
        if(toolBarLayout != null && !TextUtils.isEmpty(color) && toolbar != null){

            try {
                int finalColor = Color.parseColor(color);
                this.toolBarLayout.setToolBarBackgroundColor(finalColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setStatusBarColor(String color) {

        if (TextUtils.isEmpty(color)) return;

        // Status bar color can only be set on API 21 (Lollipop) and above. Earlier versions ignore
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if(window != null){
                try {
                    window.setStatusBarColor(Color.parseColor(color));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setExitBtnVisibility(int visibility) {
        if(this.toolBarLayout != null){
            this.toolBarLayout.setExitBtnVisibility(visibility);
        }
    }
}
