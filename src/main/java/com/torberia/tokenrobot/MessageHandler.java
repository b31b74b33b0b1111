/*
 * Runs on the activity's main-thread handler and adds each posted ChatReply to the chat, then
 * refreshes the list and scrolls to it.
 */
package com.torberia.tokenrobot;

import android.os.Handler;
import android.os.Message;

import com.torberia.tokenrobot.model.ChatReply;

 class MessageHandler extends Handler {

    final RobotHomeActivity activity;

    MessageHandler(RobotHomeActivity robotHomeActivity) {
        activity=robotHomeActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // ReplyThread puts a ChatReply in obj; any other object would fail this cast.
        ChatReply reply=(ChatReply)(msg.obj);
        activity.messages.add(reply);
        activity.adapter.notifyDataSetChanged();
        activity.chatList.setSelection(activity.messages.size()-1);
    }
}
