package com.torberia.bus.commen;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torberia.bus.commen.v3.TokenAppletActivity;
import com.torberia.bus.main.R;
import com.torberia.mainlogin.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The web containers: the ad page, the applet container and the page with the URL whitelist. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAdPageShowsItsPageUnderItsTitleAndReturnsItsResult() {
        Intent launch = AdActivity.launch(app, "新生专享", "http://campus.example/ad/42", null, null, false, false, true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, launch).setup().get();
        assertEquals("新生专享", ad.toolbar.getTitle().toString());
        assertEquals("http://campus.example/ad/42", shadowOf(ad.webView).getLastLoadedUrl());
        ad.finish();
        assertEquals(0x4f, shadowOf(ad).getResultCode());
    }

    @Test
    public void theAppletLoadsItsLinkReloadsFromItsMenuAndGoesBack() {
        Intent launch = TokenAppletActivity.getLaunch(app, "图书馆", "https://app.example/library");
        TokenAppletActivity applet = Robolectric.buildActivity(TokenAppletActivity.class, launch).setup().get();
        android.webkit.WebView page = web(applet.findViewById(R.id.commonWebView));
        assertEquals("https://app.example/library", shadowOf(page).getLastLoadedUrl());

        File cache = new File(app.getCacheDir(), "commonwebview");
        assertTrue(cache.mkdirs());
        applet.findViewById(R.id.iv_etc).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0);
        assertEquals(2, items.getCount());   // reload and share
        items.performItemClick(null, 0, 0);
        assertTrue(shadowOf(page).wasClearCacheCalled() && shadowOf(page).wasClearHistoryCalled());
        assertEquals("https://app.example/library", shadowOf(page).getLastLoadedUrl());
        assertFalse(cache.exists());

        applet.findViewById(R.id.iv_back).performClick();
        assertTrue(applet.isFinishing());
    }

    @Test
    public void theAppletTakesItsAddressFromThePushExtrasOrAReadingLink() {
        Intent push = new Intent(app, TokenAppletActivity.class).putExtra("extraMap", "{\"l\":\"https://app.example/notice\"}");
        TokenAppletActivity fromPush = Robolectric.buildActivity(TokenAppletActivity.class, push).setup().get();
        assertEquals("https://app.example/notice",
                shadowOf(web(fromPush.findViewById(R.id.commonWebView))).getLastLoadedUrl());

        Intent reading = new Intent(Intent.ACTION_VIEW, Uri.parse("iwut://reading?url=http://campusnews.example/a/7"));
        TokenAppletActivity fromReading = Robolectric.buildActivity(TokenAppletActivity.class, reading).setup().get();
        assertEquals("http://campusnews.example/a/7",
                shadowOf(web(fromReading.findViewById(R.id.commonWebView))).getLastLoadedUrl());
        fromReading.findViewById(R.id.iv_close).performClick();
        assertTrue(fromReading.isFinishing());
    }

    /** What a page's file input asks for. */
    private static android.webkit.WebChromeClient.FileChooserParams accepting(String type) {
        return new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void aPhotoTakenForThePageIsSharedThroughTheFileProviderAndHandedBack() throws Exception {
        TokenAppletActivity applet = Robolectric.buildActivity(TokenAppletActivity.class,
                TokenAppletActivity.getLaunch(app, "报修", "https://app.example/repair")).setup().get();
        android.webkit.WebView engine = web(applet.findViewById(R.id.commonWebView));
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> page = chosen::set;
        shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, page, accepting("image/*"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());   // one storage, as on a device
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);   // take a photo

        Intent camera = shadowOf(applet).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torberia.bus.fileprovider", shared.getAuthority());
        File photo = new File(dcim, "browser-photos/" + shared.getLastPathSegment());
        assertTrue(photo.createNewFile());
        shadowOf(applet).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), chosen.get()[0]);
    }

    @Test
    public void anUntrustedLinkOpensOnlyAfterTheWeekCheckAnswers() throws Exception {
        ProgressWebviewActivity page = Robolectric.buildActivity(ProgressWebviewActivity.class,
                ProgressWebviewActivity.getLaunch(app, "校历", "http://campuspaper.example/calendar")).setup().get();
        android.webkit.WebViewClient client = shadowOf(page.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://news.campuspaper.example/1"));
        assertEquals("http://news.campuspaper.example/1", shadowOf(page.webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://elsewhere.example/form"));
        await(() -> "http://elsewhere.example/form".equals(shadowOf(page.webView).getLastLoadedUrl()));
    }

    @Test
    public void aFileChosenForTheWhitelistedPageIsHandedBackAndACancelHandsBackNothing() {
        ProgressWebviewActivity page = Robolectric.buildActivity(ProgressWebviewActivity.class,
                ProgressWebviewActivity.getLaunch(app, "报名", "http://campuspaper.example/form")).setup().get();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        android.webkit.WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(page.webView, chosen::set, accepting("application/pdf")));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.pdf")));
        assertEquals(Uri.parse("file:///sdcard/a.pdf"), chosen.get()[0]);

        chrome.onShowFileChooser(page.webView, chosen::set, accepting("application/pdf"));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(null, chosen.get());
    }
}
