/*
 * Shows one web page in an activity, with a custom control bar above a web view, configured
 * entirely from launch intent extras. getLaunch builds those extras with validated colors.
 * onCreate applies them to the bar and status bar, resolves the starting URL, builds the web view
 * and then asks for camera permission. The web view gets a client carrying student credentials, a
 * one-time cookie reset and a file-chooser callback. Camera and picker results come back through
 * onActivityResult, where the photoFile field tells the two apart.
 */
package com.torberia.bus.commen.v3;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.umeng.socialize.UMShareAPI;
import com.torberia.ali.util.ExtraMapParser;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.UriPathResolver;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.campus_md.v3.StatusBarHeights;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.whutwlan.config.PortalSettings;

import java.io.File;
import java.util.Map;

public class TokenAppletActivity extends AppCompatActivity implements ActivityBarCallback {

    private final static String CACHE_DIR_NAME = "token_v3";
    /**
     * Subdirectory of the app cache dir that holds the web view's app cache and databases.
     * onReloadClicked deletes the same path, so both places must use this one name.
     */
    private final static String WEBVIEW_CACHE_DIR_NAME = "commonwebview";

    private static final String READING_URL_PREFIX = "iwut://reading?url=";

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult. Camera
     * capture and the file picker both use REQUEST_FILE_CHOOSER and are told apart by photoFile.
     */
    private static final int REQUEST_TRANSACTION = 1;
    private static final int REQUEST_TOUCH_ID = 2;
    private static final int REQUEST_FILE_CHOOSER = 3;

    private static final int BACK_KEY_CODE = KeyEvent.KEYCODE_BACK;

    /**
     * Shows or hides the share menu item. applyIntentExtras overwrites it from the intent before
     * the options menu is built.
     */
    private boolean isShowShareMenu = true;
    /**
     * Set only when the camera is launched and reset to null once its result is handled, so a
     * non-null value in onActivityResult marks a camera result.
     */
    private File photoFile;//拍照的文件
    protected IWutWebView webView;
    /**
     * URL to load. onCreate resolves it, and the back and reload handlers overwrite it with the
     * web view's current URL.
     */
    private String link;
    private WutWebViewClient webClient;
    private FrameLayout container;
    protected TokenAppletCtlBarLayout ctlBarLayout;

    /**
     * Short form of the full overload: default colors, both student-info flags false and the share
     * menu hidden.
     */
    public static Intent getLaunch(Context context, String title, String link) {
        return getLaunch(context, title, link, null, null, false, false,false);
    }

    /**
     * Builds the launch intent. Every color stored in it has already been accepted by
     * Color.parseColor, so the receiving side only sees parseable strings.
     */
    public static Intent getLaunch(
            Context context,
            String title,
            String link,
            @Nullable String barColor,
            @Nullable String statusBarColor,
            boolean uesStuInfoJwc,
            boolean uesStuInfoLib,
            boolean isShowShareMenu
    ) {
        Intent intent = new Intent();
        intent.putExtra("title", title);

        boolean colorReady = true;

        // An unparseable barColor falls back to this default. For example, "#12345" has five
        // digits, so parseColor throws, colorReady becomes false and "#56b7a4" is used.
        String toolbarColor = "#56b7a4";//默认的颜色
        if(barColor != null) {
            toolbarColor = barColor;
            try {
                Color.parseColor(toolbarColor);
            } catch (Exception e) {
                colorReady = false;
            }

            if(colorReady)
                toolbarColor = barColor;
            else
                toolbarColor = "#56b7a4";
        }

        // The status bar starts with the toolbar color. A null statusBarColor, or one parseColor
        // rejects, ends up as the toolbar color too.
        String defaultStatusBarColor = toolbarColor;
        if(statusBarColor != null) {
            defaultStatusBarColor = statusBarColor;
            try {
                Color.parseColor(statusBarColor);
            } catch (Exception e) {

                defaultStatusBarColor = toolbarColor;
            }
        }


        intent.putExtra("toolBarColor", toolbarColor);
        intent.putExtra("indicatorViewColor", toolbarColor);
        intent.putExtra("statusBarColor", defaultStatusBarColor);
        // Chosen by exact string match: only the literal "#ffffff" gives black title text, and any
        // other toolbar color string, including "#FFFFFF", gives white.
        intent.putExtra("titleColor", toolbarColor.equals("#ffffff") ? "#000000" : "#ffffff"); // 根据toolbarColor生成
        intent.putExtra("link", link);
        intent.putExtra("isNeedJwc", uesStuInfoJwc);
        intent.putExtra("isNeedLib", uesStuInfoLib);
        intent.putExtra("isShowShareMenu", isShowShareMenu);
        intent.setClass(context, TokenAppletActivity.class);

        return intent;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be inflated before the findViewById calls. The bar callback is installed
        // before the extras are applied and the page is loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_applet);
        ctlBarLayout = (TokenAppletCtlBarLayout) findViewById(R.id.ctlBarLayout);

        container = (FrameLayout) findViewById(R.id.token_applet_container);

        // 配置
        final Intent intent = getIntent();

        // 设置回调
        ctlBarLayout.setEventCallback(new TokenAppletCtlBarLayout.CtlBarEventCallback() {
            @Override
            public void onBackClicked() {
                if (webView != null && webView.canGoBack()) {
                    link = webView.getUrl();
                    if (link != null && !link.contains("file:///")) {
                        webView.goBack();
                    } else {
                        TokenAppletActivity.this.finish();
                    }
                } else {
                    TokenAppletActivity.this.finish();
                }
            }

            @Override public void onTitleClicked() {}

            @Override
            public void onCloseClicked() {
                TokenAppletActivity.this.finish();
            }

            @Override public void onCustomAction() {}

            @Override public void onCollectClicked() {}

            @Override public void onShareClicked() {}

            @Override
            public void onReloadClicked() {
                // Reload drops the HTTP cache, the history and the on-disk app cache directory set
                // up in doX5WebViewConstruction. It then reloads the current URL, or the bundled
                // error page when the view reports none.
                webView.clearCache(true);
                webView.clearHistory();
                String cacheDirPath = TokenAppletActivity.this.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + WEBVIEW_CACHE_DIR_NAME;
                WutWebViewClient.deleteDir(new File(cacheDirPath));
                link = webView.getUrl();
                if (link == null) {
                    link = "file:///android_asset/wutnewserror.html";
                }
                webView.loadUrl(link);
            }
        });

        // Title, colors and share flag are applied before the URL is resolved and before the web
        // view is built.
        applyIntentExtras(intent);

        // A parseable "extraMap" extra takes precedence and its "l" entry becomes the URL. If that
        // entry is absent, link is null and the data-string fallback below runs; the plain "link"
        // extra is then not consulted.
        Map<String, String> extraMap = ExtraMapParser.parse(intent.getStringExtra("extraMap"));
        if (extraMap != null) {
            this.link = extraMap.get("l");
        } else {
            this.link = intent.getStringExtra("link");
        }

        // Fallback order is a deep-link data string with the reading prefix, otherwise the bundled
        // error page. After this block link is never null when the web view is built.
        if (link == null) {
            String linkStr = intent.getDataString();

            if (linkStr != null && linkStr.startsWith(READING_URL_PREFIX)) {
                link = linkStr.substring(READING_URL_PREFIX.length());
            } else {
                link = "file:///android_asset/wutnewserror.html";
            }
        }

        // Web view construction reads link, so it has to follow URL resolution.
        doX5WebViewConstruction(intent);

        // The returned flag is ignored here. The call only triggers the system permission prompt
        // or the rationale dialog.
        requestCameraPermission();
    }
    /**
     * Pushes the title, colors and share-menu flag from the intent through the same setters the
     * ActivityBarCallback interface exposes. Empty extras leave the current styling untouched.
     */
    private void applyIntentExtras(Intent intent) {
        String title = intent.getStringExtra("title");
        String titleColor = intent.getStringExtra("titleColor");
        String ctlBarBackgroundColor = intent.getStringExtra("toolBarColor");
        String statusBarBackgroundColor = intent.getStringExtra("statusBarColor");

        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        if (!TextUtils.isEmpty(titleColor)) {
            setTitleTextColor(titleColor);
        }
        if (!TextUtils.isEmpty(ctlBarBackgroundColor)) {
            setCtlBarBackgroundColor(ctlBarBackgroundColor);
        }
        if (!TextUtils.isEmpty(statusBarBackgroundColor)) {
            setStatusBarBackgroundColor(statusBarBackgroundColor);
        }

        // Defaults to true when the extra is missing, whereas the short getLaunch overload passes
        // false explicitly.
        isShowShareMenu = intent.getBooleanExtra("isShowShareMenu", true);

    }

    /**
     * Builds the credentials handed to the web client. With "loadJwcWithSnoPwd" set, only the
     * student number and password from the intent are filled in. Otherwise the stored record is
     * merged with the portal settings.
     */
    private StuInfo getStuInfo(Intent intent) {
        // 获取联网信息
        StuInfo info;
        if (intent.getBooleanExtra("loadJwcWithSnoPwd", false)) {
            info = new StuInfo();
            info.setSno(intent.getStringExtra("sno"));
            info.setJwcPwd(intent.getStringExtra("pwdStr"));
        } else {
            info = new StuInfoStore(this).getStuInfo();

            // 从连网中获取信息, 如果没有则合成, 保证能联网
            PortalSettings portalSettings = new PortalSettings(this);
            String cardNo = portalSettings.getCardNo();
            String cardPwd = portalSettings.getCardPwd();

            // With no stored record, one is synthesized from the portal card number and password.
            // When the stored card number equals the portal one and the portal password is
            // non-empty, that password is used. In every other case the card password is replaced
            // by the stored library password.
            if (info == null) {
                info = new StuInfo();
                info.setCardno(cardNo);
                info.setCardPwd(cardPwd);
            } else if (!(info.getCardno().equals(cardNo) && !TextUtils.isEmpty(cardPwd))) {
                info.setCardPwd(info.getLibPwd());
            } else {
                info.setCardPwd(cardPwd);
            }
        }

        return info;
    }

    /**
     * Registers a one-shot layout listener. It unregisters itself first so later layout passes
     * don't run it again. It reads ctlBarLayout.getHeight() inside the listener because the bar's
     * height is only known after layout.
     */
    private void addWebViewMarginListener() {
        if (webView != null) {
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.MarginLayoutParams rawLP = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rawLP);
                    Log.d("iz_v0","tadaseWebViewMargin() "+ctlBarLayout.getHeight());
                    layoutParams.setMargins(
                            rawLP.leftMargin,
                            rawLP.topMargin + ctlBarLayout.getHeight(),
                            rawLP.rightMargin,
                            rawLP.bottomMargin
                    );

                }
            });
        }
    }

    /**
     * Posted to the web view's queue so it runs after the view is attached. It offsets the page by
     * the control bar height so the bar does not cover it.
     */
    public void initWebviewDefaultPosition() {
        Log.d("uzck","init webview下移");
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Fresh params built from the current ones, with the top margin then assigned
                // rather than added, so repeated calls don't accumulate.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webView.getLayoutParams());

                layoutParams.topMargin = ctlBarLayout.getCtlbarHeight();
                webView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Acts only when the window's status bar color is fully transparent. The window is made
     * translucent so content draws under the status bar, the control bar is pushed down by the
     * status bar height, and the web view is offset to match.
     */
    public void webviewFitSize() {
        if (isStatusBarTransparent()) {
            Log.d("uzck","设置透明");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //透明状态栏
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            });

            // toolbar fit
            ctlBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ctlBarLayout.getLayoutParams();
                    layoutParams.topMargin = StatusBarHeights.getStatusBarHeight(TokenAppletActivity.this);
                    ctlBarLayout.setLayoutParams(layoutParams);
                }
            });
            //下移toolbar
            Log.d("uzck","下移toolbar");
            // A transparent control bar lets the page start at the very top, behind both bars.
            // Otherwise both heights are added to the web view's top margin: a margin of 0 with a
            // 24 px status bar and a 48 px bar becomes 72.
            if (isCtlBarTransparent()) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webView.getLayoutParams());
                        layoutParams.topMargin = 0;
                        webView.setLayoutParams(layoutParams);
                    }
                });
                Log.d("uzck", "取消webview marginTop");
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webView.getLayoutParams());
                        layoutParams.topMargin += StatusBarHeights.getStatusBarHeight(TokenAppletActivity.this);
                        layoutParams.topMargin += ctlBarLayout.getCtlbarHeight();
                        webView.setLayoutParams(layoutParams);
                    }
                });
            }


        }
    }

    /**
     * Fixed answers for ActivityBarCallback: a cutout is always reported, with a height of 0.
     */
    @Override
    public float getDisplayCutoutHeight() {
        return 0;
    }

    @Override
    public boolean hasDisplayCutout() {
        return true;
    }

    /**
     * Wrapped in runOnUiThread because window flags must change on the UI thread, so this can be
     * called from any thread.
     */
    public void setFullScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Color.parseColor("#00000000") is 0, fully transparent black, so this is true only for
     * exactly that status bar color. Below API 21 the window has no status bar color to read, so
     * the result is false.
     */
    private boolean isStatusBarTransparent() {
        boolean isSet = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            Log.d("uzck","get window: " + String.valueOf(window == null));
            if(window != null) {
                try {
                    isSet = window.getStatusBarColor() ==  Color.parseColor("#00000000");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSet;
    }

    /**
     * Same fully-transparent test, applied to the control bar's current background color.
     */
    private boolean isCtlBarTransparent() {
        return ctlBarLayout.getCtlBarColor() == Color.parseColor("#00000000");
    }

    private boolean isCtlBarVisible() {
        return ctlBarLayout.isVisible();
    }



    /**
     * Order matters here. The client is created with the resolved link and credentials, then
     * settings, cache mode, cookies and initial position are applied. loadUrl runs last so the
     * first request already uses all of them.
     */
    public void doX5WebViewConstruction(Intent intent) {
        webClient = new WutWebViewClient(link, this);
        webClient.setStuInfo(getStuInfo(intent));

        // The view comes from the layout inflated in onCreate, so this must run after
        // setContentView.
        webView  = (IWutWebView) findViewById(R.id.commonWebView);
        addWebViewMarginListener();

        String indicatorViewColor = intent.getStringExtra("indicatorViewColor");
        if (!TextUtils.isEmpty(indicatorViewColor)) {
            webView.setIndicatorViewColor(indicatorViewColor);
        }

        WebSettings settings = webView.getSettings();

        // 启用JS
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 启用DOM Storage
        settings.setDomStorageEnabled(true);

        // 缓存+离线
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setSavePassword(false);
        // The app cache, capped above at 1024 * 1024 * 8 = 8,388,608 bytes, shares this directory
        // with the web databases. onReloadClicked deletes the same directory, so a reload wipes
        // both.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + WEBVIEW_CACHE_DIR_NAME;
        settings.setAppCachePath(cacheDirPath);
        settings.setDatabasePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Cache mode is picked once, from connectivity at construction time, and is not revisited
        // if the network changes later.
        setCacheMode(webView);

        // 缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); // 隐藏缩放按钮

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        intent.getBooleanExtra("isNeedJwc", false);
        intent.getBooleanExtra("isNeedLib", false);

        webView.setWebViewClient(webClient);

        initCookieManager();
        // The default position accounts only for the control bar. webviewFitSize is the path that
        // also adds the status bar.
        initWebviewDefaultPosition();


        // Image accept types get a choice between camera and file picker; other types go straight
        // to the picker. Cancelling the choice dialog answers the page with null. Picking an item
        // dismisses the dialog without firing the cancel listener.
        webView.setFileChooseCallback(new IWutWebView.FileChooseCallback() {
            @Override
            public boolean onChooseFile(String acceptType) {
                if (acceptType != null && acceptType.startsWith("image/")) {
                    new AlertDialog.Builder(TokenAppletActivity.this)
                            .setSingleChoiceItems(new String[]{"拍照", "选择文件"}, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0: {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                            File photoDir = new File(dcimDir.getAbsolutePath() + File.separator + "browser-photos");
                                            photoDir.mkdirs();
                                            // The photo is named after the current milliseconds,
                                            // for example DCIM/browser-photos/<millis>.jpg. The
                                            // mkdirs result is not checked.
                                            photoFile = new File(photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
                                            Uri photoUri;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                photoUri = FileProvider.getUriForFile(TokenAppletActivity.this, "com.torberia.bus.fileprovider", photoFile);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            } else {
                                                photoUri = Uri.fromFile(photoFile);
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            // The camera reuses REQUEST_FILE_CHOOSER. The non-null
                                            // photoFile is what routes its result to the camera
                                            // branch.
                                            startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                                            break;
                                        }
                                        case 1:
                                            openFileChooser("image/*");
                                            break;
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.onFileChosen(null);
                                }
                            }).show();
                } else {
                    openFileChooser(acceptType);
                }
                // Returning true tells the web view this activity answers the request through
                // onFileChosen.
                return true;
            }
        });

        webView.loadUrl(link);
    }


    /**
     * LOAD_DEFAULT follows HTTP cache headers. LOAD_CACHE_ELSE_NETWORK serves any cached copy,
     * even a stale one, and only hits the network when nothing is cached.
     */
    public void setCacheMode(IWutWebView webView) {
        boolean isConn = ApiRequest.isNetworkAvailable(this);
        if (isConn)
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 没网,则优先从缓存中读取
    }

    /**
     * Clears all cookies and Web Storage data once when the stored flag asks for it, then resets
     * the flag to 0 so later launches keep their cookies. Cookies are accepted in both cases.
     */
    public void initCookieManager() {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieFlagStore store = new CookieFlagStore(this);
        if (store.needClearCookie()) {
            cookieManager.removeAllCookie();
            WebStorage.getInstance().deleteAllData();
            store.setFlag(0);
        }

        cookieManager.setAcceptCookie(true);
    }

    /**
     * Hardware back follows the same rule as the bar's back button. When it does not go back, it
     * defers to the default key handling instead of calling finish directly, and it leaves link
     * unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == BACK_KEY_CODE && webView.canGoBack()) {
            String url = webView.getUrl();
            if (url != null && !url.contains("file:///")) {
                webView.goBack();
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Runs after onCreate, so isShowShareMenu already reflects the intent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_web_view, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
        shareMenuItem.setVisible(isShowShareMenu);
        return true;
    }

    private void openFileChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        startActivityForResult(
                Intent.createChooser(intent, "选择文件"),
                REQUEST_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Native results for the transaction and touch-ID requests are reported to the page by
        // calling its JavaScript success or failure functions. File results go to
        // webView.onFileChosen.
        switch (requestCode) {
            case REQUEST_TRANSACTION:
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
            case REQUEST_FILE_CHOOSER:
                // The photo file exists only if the camera actually saved one, so a cancelled
                // capture reports null. photoFile is cleared so a later picker result is not
                // mistaken for a camera one. The early return skips super and the share SDK
                // forwarding.
                if (photoFile != null) { // for camera
                    webView.onFileChosen(photoFile.exists() ? Uri.fromFile(photoFile) : null);
                    photoFile = null;
                    return;
                }
                Uri uri = null;
                // Any result other than RESULT_OK, or a missing data intent, counts as a
                // cancellation and answers null.
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null) {
                    webView.onFileChosen(null);
                    return;
                } else {
                    final String path = UriPathResolver.getPath(this, uri);

                    if (TextUtils.isEmpty(path)) {
                        webView.onFileChosen(null);
                        return;
                    } else {
                        Uri finalUri = Uri.fromFile(new File(path));
                        webView.onFileChosen(finalUri);
                    }
                }
                break;
            default:
        }

        // Reached only by transaction, touch-ID, successful picker and unmatched request codes.
        // These are also forwarded to UMShareAPI.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitleText(String title) {
        // Ignored before the bar exists or for empty text.
        if (ctlBarLayout != null && !TextUtils.isEmpty(title))
            ctlBarLayout.setTitleText(title);
    }

    /**
     * Unparseable color strings are logged and ignored. NumberFormatException is caught first
     * because it is a subclass of IllegalArgumentException.
     */
    @Override
    public void setTitleTextColor(String colorStr) {
        if (ctlBarLayout != null && !TextUtils.isEmpty(colorStr)) {
            try {
                int color = Color.parseColor(colorStr);
                ctlBarLayout.setTitleTextColor(color);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setStatusBarTextColorDarkMode(boolean isDarkMode) {
    }

    @Override
    public void setCtlBarBackgroundColor(String colorStr) {
        // Same parse-and-ignore rule as the title color, applied to the bar background.
        if (ctlBarLayout != null && !TextUtils.isEmpty(colorStr)) {
            try {
                int color = Color.parseColor(colorStr);

                ctlBarLayout.setCtlbarBackgroundColor(color);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCtlBarIconDarkMode(boolean isDarkMode) {
    }

    @Override
    public void setStatusBarBackgroundColor(String colorStr) {
        // Window.setStatusBarColor exists only from API 21, so earlier versions keep the theme's
        // status bar color.
        if (!TextUtils.isEmpty(colorStr)) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                if (window != null) {
                    try {
                        int color = Color.parseColor(colorStr);
                        window.setStatusBarColor(color);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void setLeftBackButtonVisibility(boolean visibility) {
        if (ctlBarLayout != null) {
            ctlBarLayout.setBackBtnVisibility(visibility);
        }
    }

    @Override
    public void setCtlBarInPlaceholder(boolean inPlaceholder) {
        if (ctlBarLayout != null) {
            if (inPlaceholder) {
            }
        }
    }

    @Override
    public void setStatusBarInPlaceholder(boolean inPlaceholder) {
        // 无需额外处理
    }

    /**
     * Checks the camera permission on Android M and later. Returns true only when it is already
     * granted, or below M, where permissions are granted at install time. It therefore returns
     * false while a request is still pending.
     */
    private boolean requestCameraPermission() {
        boolean granted = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //检查没有拍照权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //检查是否应该解释权限
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)){
                    AlertDialog.Builder build=new AlertDialog.Builder(this);
                    build.setMessage("掌理没有拍照权限,部分功能将会不可用,需要设置拍照权限")
                            .setTitle("提示");
                    build.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //请求权限
                            ActivityCompat.requestPermissions(TokenAppletActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    });
                    AlertDialog dialog = build.create();
                    dialog.show();
                }else{
                    //第一次启动请求权限。或者不再询问之前不已请求过。
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, 1);
                }

            }else{
                //已经获得到权限
                granted = true;
            }
        }else {
            //小于23 默认获取到权限
            granted = true;
        }
        return  granted;
    }
}
