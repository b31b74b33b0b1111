package com.torberia.reading;

import com.torberia.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.ExternalStorageUtils;
import com.torberia.Await;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.reading.imageloader.ReadingPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.StandInServer;

/** The reading screens (ReadingHomeActivity and its three lists, ReadingDetailActivity) against the stand-in's articles. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        new AppPreferences(RuntimeEnvironment.getApplication()).setCardsOrder("06");
        new StuInfoStore(RuntimeEnvironment.getApplication()).saveStuInfo(new StuInfo(
                new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\"}"), StuInfo.MODE_WEB));
    }

    /** The reading home as the home screen's reading card opens it. */
    private static ReadingHomeActivity open() {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        home.findViewById(R.id.card_reading).performClick();
        return Robolectric.buildActivity(ReadingHomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static <T> T fragment(ReadingHomeActivity home, Class<T> type) {
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void theListsPageThroughTheArticlesAndTheirImagesLoad() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 200000, 100000, 100000);   // 390 MB free
        ReadingHomeActivity home = open();
        ReadingRecommendFragment recommendations = fragment(home, ReadingRecommendFragment.class);
        RecyclerView recommend = recommendations.recyclerView;
        TextView bannerTitle = (TextView) home.findViewById(R.id.tv_title);
        // banner + 10 newest recommendations + footer; the banner swaps its built-in items for the carousel
        Await.until(() -> recommend.getAdapter().getItemCount() == 12 && bannerTitle.getText().toString().equals("期末加油"));
        assertEquals("一张图看懂期末复习节奏", title(recommend, 1));
        assertTrue(new ReadingPrefs(home).getRecommendList().contains("考研自习室开放时间延长"));

        // the first row's picture comes from the stand-in (160 x 120) and is kept on the storage
        ImageView picture = (ImageView) recommend.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView);
        Await.until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
        Await.until(() -> ExternalStorageUtils.hasCachedFile(ExternalStorageUtils.LIST_IMAGE_DIR + "/9.png"));

        // the footer loads page 2 (the two oldest), then there is no page 3
        View footer = recommendations.footer.itemView.findViewById(R.id.footer_layout);
        footer.performClick();
        Await.until(() -> recommend.getAdapter().getItemCount() == 14);
        footer.performClick();
        Await.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.pulldown_footer_text)).getText().toString());

        // the notices (next tab, already made) and the read list (third tab)
        RecyclerView notices = fragment(home, ReadingListFragment.class).recyclerView;
        Await.until(() -> notices.getAdapter().getItemCount() == 9);
        assertEquals("关于2026年冬季学期期末考试安排的通知", title(notices, 0));
        ((ViewPager) home.findViewById(R.id.reading_home_pager)).setCurrentItem(2);
        Await.until(() -> fragment(home, ReadingNewsFragment.class) != null
                && fragment(home, ReadingNewsFragment.class).recyclerView.getAdapter().getItemCount() == 6);
        assertEquals("《人类简史》读书笔记", title(fragment(home, ReadingNewsFragment.class).recyclerView, 0));
    }

    @Test
    public void withoutNetworkTheCachedListShowsAndTheRefreshFails() throws Exception {
        new ReadingPrefs(RuntimeEnvironment.getApplication()).setRecommendList(
                "[{\"title\":\"缓存的推荐\",\"link\":\"http://campus.example/pages/recommend/9.html\",\"thumb\":\"\"}]");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReadingHomeActivity home = open();
        Await.until(() -> "连接失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView recommend = (RecyclerView) home.findViewById(R.id.recyclerview_vertical);
        assertEquals(3, recommend.getAdapter().getItemCount());
        assertEquals("缓存的推荐", title(recommend, 1));
    }

    @Test
    public void anArticleOpensItsLinkWithTheBridgeAllowedOnlyOnReadingPages() throws Exception {
        ReadingHomeActivity home = open();
        RecyclerView recommend = (RecyclerView) home.findViewById(R.id.recyclerview_vertical);
        Await.until(() -> recommend.getAdapter().getItemCount() == 12);
        recommend.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();

        ReadingDetailActivity article = Robolectric.buildActivity(ReadingDetailActivity.class, opened).setup().get();
        assertFalse(article.isFinishing());
        assertEquals("http://campus.example/pages/recommend/10.html", article.readingWebView.getUrl());
        WebView page = Fixtures.web(article.readingWebView);
        Object bridge = shadowOf(page).getJavascriptInterface("token");
        assertTrue(bridge instanceof BaseJSBridge);
        BaseJSBridge.UrlAllowedCallback checker = ReflectionHelpers.getField(bridge, "urlChecker");
        assertFalse(checker.isUrlAllowed());
        article.webViewClient.shouldOverrideUrlLoading(article.readingWebView, "http://m.readingportal.example/a/1.html");
        assertTrue(checker.isUrlAllowed());

        // clearing the cache empties cacheDir/reading and reloads the page
        File cache = new File(article.getCacheDir(), "reading");
        assertTrue(new File(cache, "x").mkdirs());
        shadowOf(article).clickMenuItem(R.id.action_clear);
        assertFalse(cache.exists());
        assertEquals("清除缓存成功,正在重新加载", ShadowToast.getTextOfLatestToast());
        assertEquals(article.readingWebView.getUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
