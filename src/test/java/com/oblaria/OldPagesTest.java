package com.oblaria;

import com.torberia.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblaria.power.JavaScriptinterface;
import com.oblaria.power.PowerActivity;
import com.oblaria.reading.NewsDetailActivity;
import com.torberia.Await;
import com.torberia.bus.main.R;
import com.torberia.power.PowerCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The old reading article page and the old electricity page, opened as their callers would open them. */
@RunWith(RobolectricTestRunner.class)
public class OldPagesTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    private static Intent article(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id);
    }

    @Test
    public void theOldArticlePageShowsTheArticleOrFails() throws Exception {
        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, article("2")).setup().get();
        LinearLayout content = (LinearLayout) page.findViewById(R.id.reading_content_layout);
        Await.until(() -> content.getChildCount() > 0);
        assertEquals("图书馆寒假开放时间安排", ((TextView) page.findViewById(R.id.newstitle_txt)).getText().toString());
        assertEquals("来源：图书馆", ((TextView) page.findViewById(R.id.source_txt)).getText().toString());
        assertEquals("发布时间：2026-12-14", ((TextView) page.findViewById(R.id.date_txt)).getText().toString());
        assertEquals("<p>寒假期间图书馆总馆每天9:00至17:00开放，分馆闭馆。</p>",
                shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getLastLoadDataWithBaseURL().data);

        Robolectric.buildActivity(NewsDetailActivity.class, article("404")).setup();
        Await.until(() -> "网络异常，加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOldElectricityPageKeepsTheMeterItsPageSets() {
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class).setup().get();
        WebView page = Fixtures.web(power.findViewById(R.id.powerWebView));
        assertEquals("http://wechat.campus.example/Web/Electric?from=iwut&platform=android", shadowOf(page).getLastLoadedUrl());
        JavaScriptinterface bridge = (JavaScriptinterface) shadowOf(page).getJavascriptInterface("token");
        bridge.setMeter("1002*West*W3-105");
        assertEquals("1002*West*W3-105", new PowerCache(power).getMeter());
        assertEquals("1002*West*W3-105", bridge.getMeter());

        // a link off the campus site opens the error page instead
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
        assertEquals("file:///android_asset/wutnewserror.html", shadowOf(page).getLastLoadedUrl());
    }
}
