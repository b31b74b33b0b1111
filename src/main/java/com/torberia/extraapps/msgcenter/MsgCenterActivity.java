/*
 * Lists push messages for the signed-in student and lets the user read or bulk-delete them. Every
 * server call goes through requestAction: a new thread runs fetchMessages, toggleMessage or
 * deleteMessages against one endpoint, updates MessageStore, then posts toasts and list updates to
 * the UI thread. A long press enters selection mode. In that mode, taps flip check marks, onCheck
 * and the select-all button keep selectedItems in step with the flags, and the delete menu sends
 * the chosen ids. exitSelectionMode is the single place that resets checkable and checked flags,
 * selectedItems, the menu and long-click.
 */
package com.torberia.extraapps.msgcenter;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torberia.bus.commen.SignUtils;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;
import com.torberia.extraapps.msgcenter.adapter.MessageAdapter;
import com.torberia.extraapps.msgcenter.data.MessageListener;
import com.torberia.extraapps.msgcenter.data.MessageStore;
import com.torberia.extraapps.msgcenter.data.bean.MessageItem;
import com.torberia.mainlogin.StuInfoStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends AppCompatActivity implements MessageListener {

    /**
     * All three actions (fetch, toggle, delete) post to this single endpoint.
     */
    static final String MESSAGE_URL = "https://push.campus.example/portal/message-box.php";

    private LinearLayout deleteMenu;

    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;

    /**
     * Copied when a delete starts; deleteMessages sends the copy on the worker thread and the copy
     * is removed from the store after a successful delete. It is emptied only by
     * exitSelectionMode and the select-all toggle.
     */
    private ArrayList<MessageItem> selectedItems; //全局ArrayList:选中的items;

    /**
     * These flags are static, so every instance of this activity shares them, and they outlive any
     * single instance.
     */
    private static boolean selectionMode = false;
    private static boolean allSelected = false;

    /**
     * When sno is null, every request method returns the "logout" sentinel without touching the
     * network.
     */
    private String sno; // 学号用于登录鉴权


    private MessageStore messageStore;
    private StuInfoStore userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_center_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon may be null, so it is tinted white only when present.
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        initViews();
    }

    private void initViews() {
        userManager = new StuInfoStore(this);
        // The student number is read once here. A login made afterwards is not seen until this
        // activity is created again.
        sno = userManager.getStuInfo().getSno();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        deleteMenu = (LinearLayout) findViewById(R.id.delete_menu);

        messageStore = new MessageStore(this);
        adapter = new MessageAdapter(messageStore.getMessages(), getApplicationContext(), getListener());
        recyclerView.setAdapter(adapter);

        selectedItems = new ArrayList<>();

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Selection mode is left first so that selectedItems is empty before the list is
                // replaced.
                if (selectionMode) {
                    exitSelectionMode();
                }
                requestAction("refresh", null, null);
                // Ends the pull-to-refresh indicator after 1000 ms whatever the request's outcome;
                // the request's own result arrives as a toast.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
            }
        });
        //请求消息列表
        requestAction("getMessage", null, null);
    }

    @Override
    public void onClicks(View v, int position) {
        // In normal mode a tap sends readMessage and passes the tapped row view, so its title can
        // be greyed on success.
        if (!selectionMode) {
            MessageItem messageItem = messageStore.getMessages().get(position);
            requestAction("readMessage", messageItem, v);
        } else {
            //判断当前item的选中状态
            MessageItem messageItem = messageStore.getMessages().get(position);
            // In selection mode a tap only flips the item's checked flag and redraws;
            // selectedItems is not changed here.
            if (messageItem.isChecked()) {
                messageItem.setChecked(false);
            } else {
                messageItem.setChecked(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLongClicks(int position, View v) {
        // Makes every item checkable, checks the pressed one, and shows the delete menu. List
        // long-click stays off until exitSelectionMode turns it back on.
        selectionMode = true;
        for (MessageItem messageItem : messageStore.getMessages()) {
            messageItem.setCheckable(true);
        }
        MessageItem messageItem = messageStore.getMessages().get(position);
        messageItem.setChecked(true);
        adapter.notifyDataSetChanged();
        showDeleteMenu();
        recyclerView.setLongClickable(false);
    }

    @Override
    public void onCheck(MessageItem item) {
        // Adds or removes the item so the list mirrors the checked flag with no duplicates;
        // reporting the same checked item twice adds it only once.
        if (item.isChecked() && !selectedItems.contains(item)) {
            selectedItems.add(item);
        } else if (!item.isChecked() && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    @Override
    public MessageListener getListener() {
        return MsgCenterActivity.this;
    }

    private void requestAction(final String action, final MessageItem selectedItem, final View v) {
        // A null result means the call failed or threw. "logout" means no student number. Any
        // other string is a server reply, which is persisted on this thread before the UI step
        // runs; a delete is persisted in the UI step.
        final ArrayList<MessageItem> deleting = new ArrayList<>(selectedItems);
        new Thread() {
            @Override
            public void run() {
                String result = null;
                switch (action) {
                    // refresh and getMessage make the same fetch; they differ only in whether a
                    // success toast is shown.
                    case "refresh":
                        result = fetchMessages();
                        break;
                    case "getMessage":
                        result = fetchMessages();
                        break;
                    case "readMessage":
                        // readMessage needs a non-null selectedItem; it is the only action that
                        // passes one.
                        int msgId = selectedItem.getId();
                        result = toggleMessage(msgId);
                        break;
                    case "deleteMessage":
                        result = deleteMessages(deleting);
                        break;
                }

                if (result != null && !result.equals("logout")) {
                    try {
                        switch (action) {
                            case "deleteMessage":
                                // Saved in the UI step, which shrinks the adapter's list.
                                break;
                            case "readMessage":
                                if (new JSONObject(result).getInt("error_code") == 0) {
                                    selectedItem.setRead(true);
                                    messageStore.saveMessages(messageStore.serialize(messageStore.getMessages()));
                                }
                                break;
                            // refresh and getMessage store the raw reply as is. Their error_code
                            // is not checked here; MessageStore keeps its list for a reply that
                            // is not a message list.
                            default:
                                messageStore.saveMessages(result);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stays empty except for readMessage, where it carries the message text shown in
                // the toast.
                String seleCon = "";
                if (selectedItem != null) {
                    seleCon = selectedItem.getContent();
                }
                final String finalResult = result;
                final String finalSeleCon = seleCon;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult == null) {
                            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                        } else if (finalResult.equals("logout")) {
                            Toast.makeText(getApplicationContext(), "未登录或未设置学号", Toast.LENGTH_SHORT).show();
                        } else {
                            if (action.equals("refresh")) {
                                int refreshCode = -1;
                                try {
                                    refreshCode = new JSONObject(finalResult).getInt("error_code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (refreshCode == 0) {
                                    Toast.makeText(getApplicationContext(), "刷新成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "出错了哦！", Toast.LENGTH_SHORT).show();
                                }
                            } else if (action.equals("getMessage")) {

                            } else {
                                // Starts at -1 so that a reply without a readable error_code is
                                // treated as an error, for example {"msg":"ok"} shows the error
                                // toast.
                                int errorCode = -1;
                                try {
                                    errorCode = new JSONObject(finalResult).getInt("error_code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (errorCode != 0) {
                                    Toast.makeText(getApplicationContext(), "出错了哦！", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (action.equals("readMessage")) {
                                        // On a successful read, the message text is shown as a
                                        // toast and the row title is set to grey 0xffaaaaaa.
                                        Toast.makeText(getApplicationContext(), finalSeleCon, Toast.LENGTH_SHORT).show();
                                        //已读消息变灰
                                        TextView title = (TextView) v.findViewById(R.id.title);
                                        title.setTextColor(0xffaaaaaa);
                                    } else {
                                        // A successful delete removes the sent items from the
                                        // store's list and saves the rest here on the UI thread;
                                        // then the list is redrawn and selection mode is left,
                                        // which also clears selectedItems.
                                        messageStore.getMessages().removeAll(deleting);
                                        messageStore.saveMessages(messageStore.serialize(messageStore.getMessages()));
                                        adapter.notifyDataSetChanged();
                                        exitSelectionMode();
                                    }
                                }

                            }

                        }
                        // Runs after every action, including failures, and rebinds the list to the
                        // adapter.
                        recyclerView.setAdapter(adapter);
                    }
                });

            }
        }.start();
    }

    /**
     * Requests the first page, offset 0 and length 20, with a token from RequestFactory and the
     * student number. The m-sign header carries the URL-encoded app signature. Any exception is
     * logged and yields null, which the UI step shows as a network error.
     */
    private String fetchMessages() {
        String result = null;
        if (sno == null) {
            result = "logout";
        } else {
            HashMap<String, String> content = new HashMap<>();
            content.put("action", "fetch");
            content.put("offset", "0");
            content.put("length", "20");
            content.put("token", RequestFactory.create("msgcenter", null, null));
            content.put("sno", sno);
            try {
                HashMap<String, String> head = new HashMap<>();
                String signStr = SignUtils.getSign(this.getApplication());
                head.put("m-sign", URLEncoder.encode(signStr, "utf-8"));
                result = HttpUtils.post(MESSAGE_URL, content, head);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends action "toggle" with toggle "true" for one message id, signed the same way as
     * fetchMessages.
     */
    private String toggleMessage(int msgId) {
        String result = null;
        if (sno == null) {
            result = "logout";
        } else {
            HashMap<String, String> content = new HashMap<>();
            content.put("action", "toggle");
            content.put("id", String.valueOf(msgId));
            content.put("toggle", "true");
            content.put("token", RequestFactory.create("msgcenter", null, null));
            content.put("sno", sno);
            try {
                HashMap<String, String> head = new HashMap<>();
                String signStr = SignUtils.getSign(this.getApplication());
                head.put("m-sign", URLEncoder.encode(signStr, "utf-8"));
                result = HttpUtils.post(MESSAGE_URL, content, head);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends a JSON body holding only the id list; ids 3 and 7 give {"msgIdList":[3,7]}. Here sno
     * only decides whether the "logout" sentinel is returned.
     */
    private String deleteMessages(ArrayList<MessageItem> selectedItems) {
        String result = null;
        if (sno == null) {
            result = "logout";
        } else {
            try {
                JSONArray msgIdList = new JSONArray();
                JSONObject json = new JSONObject();
                for (MessageItem item : selectedItems) {
                    msgIdList.put(item.getId());
                }
                json.put("msgIdList", msgIdList);
                HashMap<String, String> head = new HashMap<>();
                String signStr = SignUtils.getSign(this.getApplication());
                head.put("m-sign", URLEncoder.encode(signStr, "utf-8"));
                result = HttpUtils.postJson(MESSAGE_URL, json.toString(), head);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks up the two buttons and sets their listeners again each time selection mode starts,
     * replacing the previous listeners.
     */
    private void showDeleteMenu() {
        deleteMenu.setVisibility(View.VISIBLE);
        final TextView operate_delete = (TextView) findViewById(R.id.operate_delete);
        final TextView operate_select = (TextView) findViewById(R.id.operate_select);

        operate_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a prompt and sends no request.
                if (selectedItems != null && selectedItems.size() > 0) {
                    requestAction("deleteMessage", null, null);
                } else {
                    Toast.makeText(getApplication(), "请选择条目", Toast.LENGTH_SHORT).show();
                }

            }
        });

        operate_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static allSelected flag decides the direction: the first press checks every
                // item and adds any missing ones to selectedItems; the next press unchecks all and
                // empties selectedItems.
                if (!allSelected) {
                    for (MessageItem itemcurrent : messageStore.getMessages()) {
                        if (!itemcurrent.isChecked()) {
                            itemcurrent.setChecked(true);
                            if (!selectedItems.contains(itemcurrent))
                                selectedItems.add(itemcurrent);
                        }
                    }
                    allSelected = true;
                } else {
                    for (MessageItem itemcurrent : messageStore.getMessages()) {
                        itemcurrent.setChecked(false);
                        selectedItems.clear();
                    }
                    allSelected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Undoes everything onLongClicks set up: it clears selectedItems, all checked and checkable
     * flags and the mode flag, turns list long-click back on, and hides the menu.
     */
    private void exitSelectionMode() {
        selectedItems.clear();
        for (MessageItem tmp : messageStore.getMessages()) {
            tmp.setChecked(false);
            tmp.setCheckable(false);
        }
        adapter.notifyDataSetChanged();
        selectionMode = false;
        allSelected = false;
        recyclerView.setLongClickable(true);
        deleteMenu.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (selectionMode) {
                    exitSelectionMode();
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While selecting, back leaves selection mode instead of closing the activity.
        if (selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

}
