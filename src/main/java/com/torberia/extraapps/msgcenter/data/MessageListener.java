package com.torberia.extraapps.msgcenter.data;

import android.view.View;

import com.torberia.extraapps.msgcenter.data.bean.MessageItem;

/**
 * 消息列表的点击、长按和勾选
 */
public interface MessageListener {
    void onClicks(View v, int position);

    void onLongClicks(int position, View v);

    /** 条目的勾选状态变了（或重新显示时报告当前状态） */
    void onCheck(MessageItem item);

    MessageListener getListener();
}
