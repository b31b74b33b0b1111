/*
 * Background thread that asks ChatApi for a reply to one user message and posts the resulting
 * ChatReply to the activity's handler for display.
 */
package com.torberia.tokenrobot;

import android.os.Message;

import com.torberia.tokenrobot.api.ChatApi;
import com.torberia.tokenrobot.model.ChatReply;

class ReplyThread extends Thread {

    final RobotHomeActivity activity;
    final String text;

    ReplyThread(RobotHomeActivity robotHomeActivity,String text) {
        activity=robotHomeActivity;
        this.text=text;
    }

    @Override
    public void run() {
        ChatReply message;
        try {
            message = ChatApi.ask(text);
        } catch (Exception e) {
            e.printStackTrace();
            message=new ChatReply(ChatReply.MessageDirection.INPUT,"你没有发现网络不顺畅吗？没有网我怎么和你聊天...",100000);
        }
        // Message.obtain takes a Message from the shared pool.
        Message msg=Message.obtain();
        msg.obj=message;
        activity.handler.sendMessage(msg);
    }
}
