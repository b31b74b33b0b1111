package com.torberia.tokenrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torberia.Await;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.campus_md.BusSquare;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** The robot chat (RobotHomeActivity, opened from the drawer's token stamp) against the stand-in's chat API. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        new StuInfoStore(RuntimeEnvironment.getApplication()).saveStuInfo(new StuInfo(
                new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\"}"), StuInfo.MODE_WEB));
    }

    /** The chat as the home drawer's token stamp opens it. */
    private static RobotHomeActivity open(BusSquare home) {
        home.findViewById(R.id.token_stamp_image).performClick();
        return Robolectric.buildActivity(RobotHomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Sends a message through the input box and the send button; returns the reply's row, once it has come. */
    private static View send(RobotHomeActivity robot, String message) throws InterruptedException {
        int before = robot.messages.size();
        ((EditText) robot.findViewById(R.id.id_chat_msg)).setText(message);
        robot.findViewById(R.id.id_chat_send).performClick();
        Await.until(() -> robot.messages.size() == before + 2);
        return robot.adapter.getView(before + 1, null, robot.chatList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachMessageGetsTheReplyCardOfItsType() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        RobotHomeActivity first = open(home);
        assertEquals("你好，这是你首次和小纬邂逅，很高兴认识你", first.messages.get(0).getText());

        View train = send(first, "明天去北京的火车");
        assertEquals("亲，已经帮您找到列车信息！", text(train, R.id.tv_message));
        assertEquals("武汉->北京西", text(train, R.id.News_Title11));
        assertEquals("21:10--07:02  [Z38]", text(train, R.id.News_Title22));
        assertEquals(View.GONE, train.findViewById(R.id.child_layout3).getVisibility());
        train.findViewById(R.id.child_layout2).performClick();
        Intent opened = shadowOf(first).getNextStartedActivity();
        assertEquals(ProgressWebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://train.example/info?no=Z38&from=wc", opened.getStringExtra("link"));

        View recipe = send(first, "热干面怎么做");
        assertEquals("碱面、芝麻酱、萝卜丁、葱花", text(recipe, R.id.News_Title12));
        View link = send(first, "搜索理工大");
        link.findViewById(R.id.tv_message).performClick();
        assertEquals("http://www.search.example/s?wd=%E6%90%9C%E7%B4%A2%E7%90%86%E5%B7%A5%E5%A4%A7",
                shadowOf(first).getNextStartedActivity().getStringExtra("link"));
        assertEquals("小纬还不太明白“再见”，换个说法试试？", text(send(first, "再见"), R.id.tv_message));

        // an empty message is not sent
        first.findViewById(R.id.id_chat_send).performClick();
        assertEquals("您还没有填写信息呢...", ShadowToast.getTextOfLatestToast());
        assertEquals(9, first.messages.size());

        // later visits greet with one of the robot's messages
        RobotHomeActivity again = open(home);
        assertTrue(Arrays.asList(again.getResources().getStringArray(R.array.robot_messages))
                .contains(again.messages.get(0).getText()));
    }
}
