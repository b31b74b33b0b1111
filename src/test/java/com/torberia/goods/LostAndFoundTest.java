package com.torberia.goods;

import static com.torberia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torberia.bus.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The old lost and found (goods.*) against the stand-in's items and replies (stubs/server/data/goods_*.tsv). */
@RunWith(RobolectricTestRunner.class)
public class LostAndFoundTest {
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** The screen of a tab, started from the tab's intent as the TabHost does. */
    private static <T extends Activity> T tab(int index, Class<T> screen) {
        TabHost tabs = Robolectric.buildActivity(Goods_LostMain_Activity.class).setup().get().getTabHost();
        tabs.setCurrentTab(index);
        Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A list once its first page is in. */
    private static ListView listed(Activity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        await(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The button at the end of the row or form that holds view. */
    private static View lastBeside(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    private static Goods_Detail_Activity open(ListView list, int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, row);
        Activity screen = (Activity) list.getContext();
        Goods_Detail_Activity detail = Robolectric.buildActivity(Goods_Detail_Activity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> !text(detail.getWindow().getDecorView(), R.id.tittle).isEmpty()
                && !text(detail.getWindow().getDecorView(), R.id.replyFlag).equals(detail.getString(R.string.old_goods_replies)));
        return detail;
    }

    private static void choose(View field, int item) {
        field.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theListsShowTheStandInsItemsNewestFirstAndAnItemOpensWithItsRepliesAndImage() throws Exception {
        ListView found = listed(tab(1, Goods_PickUp_Activity.class));
        assertEquals("《高等数学》上册", text(found.getChildAt(0), R.id.tittle));
        assertEquals("黑色折叠伞", text(found.getChildAt(1), R.id.tittle));
        ListView lost = listed(tab(0, Goods_Lost_Activity.class));
        assertEquals("校园卡一张", text(lost.getChildAt(lost.getChildCount() - 1), R.id.tittle));

        Goods_Detail_Activity umbrella = open(found, 1);
        View page = umbrella.getWindow().getDecorView();
        assertEquals("捡到 生活用品 余家头 2014-03-04 12:10:00.0", text(page, R.id.type) + " " + text(page, R.id.classify) + " "
                + text(page, R.id.place) + " " + text(page, R.id.time));
        ListView replies = (ListView) umbrella.findViewById(R.id.listDetail);
        shadowOf(replies).populateItems();
        assertEquals("是我的伞", text(replies.getChildAt(0), R.id.tittle));
        assertEquals("刘同学", text(replies.getChildAt(0), R.id.people));

        umbrella.findViewById(R.id.imageFlag).performClick();
        ImageView image = (ImageView) umbrella.findViewById(R.id.imageview);
        await(() -> image.getDrawable() != null);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());   // data/goods_umbrella.png
    }

    @Test
    public void aPostedItemShowsFirstInItsList() throws Exception {
        Goods_AddSW_Activity post = tab(2, Goods_AddSW_Activity.class);
        await(() -> post.listData != null);   // places and categories
        ((TextView) post.findViewById(R.id.tittle)).setText("蓝色水杯");
        ((TextView) post.findViewById(R.id.detail)).setText("落在南湖食堂一楼窗口边");
        ((TextView) post.findViewById(R.id.phone)).setText("13700000004");
        choose(post.findViewById(R.id.place), 3);
        choose(post.findViewById(R.id.classify), 3);
        assertEquals("南湖 生活用品", text(post.getWindow().getDecorView(), R.id.place) + " " + text(post.getWindow().getDecorView(), R.id.classify));
        lastBeside(post.findViewById(R.id.tittle)).performClick();
        await(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

        ListView lost = listed(tab(0, Goods_Lost_Activity.class));
        assertEquals("蓝色水杯", text(lost.getChildAt(0), R.id.tittle));
    }

    @Test
    public void aReplyShowsUnderItsItem() throws Exception {
        ListView lost = listed(tab(0, Goods_Lost_Activity.class));
        Goods_Detail_Activity card = open(lost, lost.getChildCount() - 1);
        assertEquals("校园卡一张", text(card.getWindow().getDecorView(), R.id.tittle));
        lastBeside(card.findViewById(R.id.replyFlag)).performClick();
        Intent replying = shadowOf(card).getNextStartedActivity();
        Goods_AddReply_Activity reply = Robolectric.buildActivity(Goods_AddReply_Activity.class, replying).setup().get();
        ((TextView) reply.findViewById(R.id.tittle)).setText("卡在我这");
        ((TextView) reply.findViewById(R.id.name)).setText("陈同学");
        ((TextView) reply.findViewById(R.id.detail)).setText("在东院食堂捡到的，晚上送到宿管处");
        lastBeside(reply.findViewById(R.id.tittle)).performClick();
        await(reply::isFinishing);

        shadowOf(card).receiveResult(replying, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        ListView replies = (ListView) card.findViewById(R.id.listDetail);
        await(() -> replies.getAdapter().getCount() > 1
                && ((java.util.Map<?, ?>) replies.getAdapter().getItem(replies.getAdapter().getCount() - 1)).get("reptitle").equals("卡在我这"));
    }

    @Test
    public void emptyFieldsAndMissingItemsAreReportedAsTheCodeSays() throws Exception {
        Goods_AddSW_Activity post = tab(2, Goods_AddSW_Activity.class);
        lastBeside(post.findViewById(R.id.tittle)).performClick();
        assertEquals("物品名称不能为空！", ShadowToast.getTextOfLatestToast());

        Goods_Detail_Activity gone = Robolectric.buildActivity(Goods_Detail_Activity.class,
                new Intent().putExtra("ID", "999")).setup().get();
        await(() -> "该信息已经删除！".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> text(gone.getWindow().getDecorView(), R.id.replyFlag).equals("该信息没有回复内容"));

        Goods_AddReply_Activity reply = Robolectric.buildActivity(Goods_AddReply_Activity.class,
                new Intent().putExtra("ID", 999)).setup().get();
        ((TextView) reply.findViewById(R.id.tittle)).setText("还在吗");
        ((TextView) reply.findViewById(R.id.name)).setText("周同学");
        ((TextView) reply.findViewById(R.id.detail)).setText("想问问");
        lastBeside(reply.findViewById(R.id.tittle)).performClick();
        await(() -> "与服务器通信失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
