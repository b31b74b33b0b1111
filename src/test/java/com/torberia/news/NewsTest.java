package com.torberia.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solo.pulldown.PullDownView;
import com.torberia.Await;
import com.torberia.assistant.DensityConversion;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** The old news screens, opened from the old home (main.BusSquare), against the stand-in's news (data/news.tsv). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private BusSquare oldHome;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        oldHome = Robolectric.buildActivity(BusSquare.class).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theNewsHomeShowsTheLatestAndTheBannerAndOpensAStory() throws Exception {
        oldHome.findViewById(R.id.news_btn).performClick();
        News_main_activity news = Robolectric.buildActivity(News_main_activity.class, shadowOf(oldHome).getNextStartedActivity())
                .setup().get();
        ListView latest = (ListView) news.findViewById(R.id.latest_list);
        Await.until(() -> "人物：宿管阿姨的三十年".equals(((Map<?, ?>) latest.getItemAtPosition(0)).get("title")));
        assertEquals("校园十佳歌手决赛举行", ((Map<?, ?>) latest.getItemAtPosition(9)).get("title"));
        // the banner keeps the four newest stories with a picture
        Await.until(() -> "深度：科研团队的十年坚持".equals(news.getSharedPreferences("HomePic", 0).getString("pic1Title", "")));
        assertEquals("人物：支教归来的研究生", news.getSharedPreferences("HomePic", 0).getString("pic0Title", ""));

        // two tiles a row share the width left after 40dp, in pixels of this dense screen
        assertEquals((ScreenSize.SCREENWIDTH - DensityConversion.Dip_To_Px(40)) / 2,
                news.findViewById(R.id.xysh_txt).getLayoutParams().width, 1);
        // a tile opens its column; a latest story opens in its column's style
        news.findViewById(R.id.xysh_txt).performClick();
        assertEquals(2, shadowOf(news).getNextStartedActivity().getIntExtra("current", -1));
        shadowOf(latest).performItemClick(1);
        Intent opened = shadowOf(news).getNextStartedActivity();
        News_details_activity story = Robolectric.buildActivity(News_details_activity.class, opened).setup().get();
        assertEquals("深度", text(story, R.id.title_txt));
        Await.until(() -> story.findViewById(R.id.newstitle_txt) != null);
        assertEquals("深度：校园里的志愿服务", text(story, R.id.newstitle_txt));
        assertEquals("来源：新闻中心", text(story, R.id.source_txt));
        assertEquals("点击量：1", text(story, R.id.counter_txt));
        TableLayout content = (TableLayout) story.findViewById(R.id.content_layout);
        assertEquals("“深度：校园里的志愿服务”——新闻中心讯。\r\n详细报道见本期校报。",
                ((TextView) content.getChildAt(0)).getText().toString().trim());
    }

    @Test
    public void aColumnListsItsStoriesAndAStoryShowsItsPicture() throws Exception {
        oldHome.findViewById(R.id.jzzx_btn).performClick();
        News_content_activity column = Robolectric.buildActivity(News_content_activity.class,
                shadowOf(oldHome).getNextStartedActivity()).setup().get();
        // column 3 is channel 30: its newest page (1) then page 0, newest first, kept for the next visit
        Await.until(() -> column.getSharedPreferences("Column3", 0).getInt("itemNum", 0) == 4);
        ListView stories = null;
        for (Fragment page : column.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("column", -1) == 3) {
                stories = ((PullDownView) page.getView().findViewById(R.id.pull_down_view_test)).getListView();
            }
        }
        ListView list = stories;
        Await.until(() -> list.getAdapter().getCount() == 5);
        assertEquals("记者探访：校车司机的一天", ((ImageAndText) list.getItemAtPosition(0)).getText());
        assertEquals("记者走访：实验室里的夜归人", ((ImageAndText) list.getItemAtPosition(3)).getText());

        shadowOf(list).performItemClick(1);
        News_details_activity story = Robolectric.buildActivity(News_details_activity.class,
                shadowOf(column).getNextStartedActivity()).setup().get();
        Await.until(() -> story.findViewById(R.id.content_layout) != null
                && ((TableLayout) story.findViewById(R.id.content_layout)).getChildCount() == 3);
        assertEquals("对话获奖团队：从课堂到赛场", text(story, R.id.newstitle_txt));
        ImageView picture = (ImageView) ((TableLayout) story.findViewById(R.id.content_layout)).getChildAt(1);
        Await.until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() > 1);
    }

    @Test
    public void aStoryTheServerDoesNotHaveShowsTheNetworkError() throws Exception {
        Intent intent = new Intent(oldHome, News_details_activity.class).putExtra("id", 999).putExtra("column", 0);
        Robolectric.buildActivity(News_details_activity.class, intent).setup();
        Await.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
