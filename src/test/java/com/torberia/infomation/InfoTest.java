package com.torberia.infomation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.Await;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** The old information screens (activities and notices), opened from the old home, against data/info.tsv. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private BusSquare oldHome;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        oldHome = Robolectric.buildActivity(BusSquare.class).setup().get();
    }

    private static ListView tab(Info_Activity info, int position) {
        return (ListView) ((ViewGroup) info.findViewById(R.id.vpager)).getChildAt(position).findViewById(R.id.notice_list);
    }

    private static String heading(ListView list, int position) {
        return (String) ((Map<?, ?>) list.getItemAtPosition(position)).get("heading");
    }

    @Test
    public void theTabsPageThroughTheItemsAndOneOpensWithItsText() throws Exception {
        oldHome.findViewById(R.id.info_btn).performClick();
        Info_Activity info = Robolectric.buildActivity(Info_Activity.class, shadowOf(oldHome).getNextStartedActivity())
                .setup().get();
        // activities: the top page (2) holds the two newest, too few to fill the screen, so page 1 follows at once
        ListView activities = tab(info, 0);
        Await.until(() -> activities.getAdapter().getCount() == 13);
        assertEquals("寒假社会实践报名", heading(activities, 0));
        assertEquals("新生杯篮球赛报名", heading(activities, 11));
        assertEquals("没有更多了", ((TextView) activities.findViewById(R.id.pulldown_footer_text)).getText().toString());
        ListView notices = tab(info, 1);
        Await.until(() -> notices.getAdapter().getCount() == 7);
        assertEquals("关于元旦放假安排的通知", heading(notices, 0));

        shadowOf(notices).performItemClick(1);
        Intent opened = shadowOf(info).getNextStartedActivity();
        Info_Details_Activity details = Robolectric.buildActivity(Info_Details_Activity.class, opened).setup().get();
        TextView content = (TextView) details.findViewById(R.id.info_details_content);
        Await.until(() -> content.getText().toString().startsWith("关于奖学金评定结果公示的通知，"));
        assertEquals("关于奖学金评定结果公示的通知",
                ((TextView) details.findViewById(R.id.info_details_title)).getText().toString());
        assertEquals("来源：学生处", ((TextView) details.findViewById(R.id.info_details_source)).getText().toString());

        // the lists were kept: the next visit shows them before the refresh comes back, and an unknown item fails
        Info_Activity again = Robolectric.buildActivity(Info_Activity.class).setup().get();
        assertEquals("关于元旦放假安排的通知", heading(tab(again, 1), 0));
        Robolectric.buildActivity(Info_Details_Activity.class, new Intent(opened).putExtra("id", "999")).setup();
        Await.until(() -> ShadowToast.showedToast("网络异常"));
    }
}
