/*
 * Chat screen where the user types messages and gets replies from a robot. onCreate sets the
 * static ChatApi.userId, puts a greeting into the shared messages list and binds ChatAdapter to
 * the list view. Each send adds the outgoing ChatReply and starts a ReplyThread. That thread posts
 * its answer through the handler field to MessageHandler, which adds it on the main thread. The
 * messages list, adapter and chatList are package-visible so that those helper classes can change
 * them.
 */
package com.torberia.tokenrobot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.AppConstants;
import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.AvatarUtils;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.tokenrobot.api.ChatApi;
import com.torberia.tokenrobot.chat.ChatAdapter;
import com.torberia.tokenrobot.model.ChatReply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RobotHomeActivity extends AppCompatActivity {

    /**
     * Created while the activity is built on the main thread, so this Handler is bound to the main
     * looper and reply updates run there.
     */
    Handler handler = new MessageHandler(this);
    ListView chatList;
    ChatAdapter adapter;
    /**
     * Backing list of the adapter; change it only on the main thread and follow each change with
     * notifyDataSetChanged.
     */
    List<ChatReply> messages = new ArrayList<>();
    private Button sendButton;
    private EditText inputBox;
    private ImageInfo userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_home);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The field is static, so the id stays set for the whole process until another activity
        // instance overwrites it.
        ChatApi.userId=getUserId(this);
        Log.d("robot", "userId:" + ChatApi.userId);
        // initView must run before the adapter is built: it assigns chatList and puts the greeting
        // into messages so that it shows on the first draw.
        initView();
        userProfile= AvatarUtils.loadLocalAvatar(this);
        adapter=new ChatAdapter(this,messages,userProfile);
        chatList.setAdapter(adapter);
    }

    public String getUserId(Context context){
        StuInfoStore stuInfoStore = new StuInfoStore(context);
        StuInfo stuInfo = stuInfoStore.getStuInfo();
        // Falls back to the device IMEI constant when no student info is stored.
        return stuInfo==null? AppConstants.imei:stuInfo.getSno();
    }

    public void initView() {
        chatList = (ListView) findViewById(R.id.id_chat_listView);
        inputBox = (EditText) findViewById(R.id.id_chat_msg);
        messages.add(new ChatReply(ChatReply.MessageDirection.INPUT, getFirstMessage(),100000));
        sendButton = (Button) findViewById(R.id.id_chat_send);
        sendButton.setOnClickListener(new SendClickListener(this));
    }

    public void sendMessage(View view) {
        String msg = inputBox.getText().toString();
        // Empty input only shows a toast; nothing is stored and no thread starts.
        if (TextUtils.isEmpty(msg))
            Toast.makeText(this, "您还没有填写信息呢...", Toast.LENGTH_SHORT).show();
        else {
            ChatReply message = new ChatReply(ChatReply.MessageDirection.OUTPUT, msg,111111);
            message.setSentAt(new Date());
            messages.add(message);
            adapter.notifyDataSetChanged();
            // Scrolls to the newest item, which is the message just sent.
            chatList.setSelection(messages.size() - 1);
            inputBox.setText("");

            // The reply is fetched off the main thread; its result comes back through handler.
            ReplyThread thread = new ReplyThread(this, msg);
            thread.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_robot_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen; every item still goes on to super.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public String getFirstMessage() {
        AppPreferences appPreferences = new AppPreferences(this);
        // The flag is cleared at once, so the welcome line shows only on the first visit; later
        // visits pick a random robot_messages entry.
        boolean isFirstMeetRobot = appPreferences.isFirstMeetRobot();
        String firstMessage = "";
        if (isFirstMeetRobot) {
            appPreferences.setFirstMeetRobot(false);
            firstMessage = "你好，这是你首次和小纬邂逅，很高兴认识你";
        } else {
            String[] messages = getResources().getStringArray(R.array.robot_messages);
            Random random = new Random();
            // nextInt needs a non-empty array; with 3 entries the index is 0, 1 or 2.
            int index = random.nextInt(messages.length);
            firstMessage = messages[index];
        }
        return firstMessage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so that MobclickAgent sees each foreground session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
