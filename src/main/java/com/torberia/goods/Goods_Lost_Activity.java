/*
 * Shows a paged list of lost item records. Each page is loaded on a Goods_LostList_Thread with id
 * 4, and the rows are appended when the result reaches the static handler on the main thread. Init
 * starts page 1 and installs the adapter, and the scroll listener asks for the next page once the
 * last row is visible during a scroll. isLoading, isLastPage and isEmpty, set by the handler,
 * decide whether another fetch may start and whether the load-more footer shows. Tapping a row
 * opens the detail screen with that row's ID text.
 */
package com.torberia.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.adapter.Goods_SinglineTextList_Adapter;
import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Goods_Lost_Activity extends Activity {

    /**
     * Static so the worker thread can reach it; each onCreate replaces it with a handler bound to
     * the newest instance.
     */
    public static Handler handler = null;
    ListView listView = null;
    private View moreView = null;
    Goods_SinglineTextList_Adapter sAdapter = null;
    protected int mscrollState = -1;
    /**
     * Page requested last; starts at 1 and grows by one for each scroll fetch started.
     */
    private int pageNo = 1;
    private boolean isEmpty = false;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private boolean isNetwork = false;
    ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    private int lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_main);
        listView = (ListView) findViewById(R.id.listView);
        moreView = getLayoutInflater().inflate(R.layout.goods_load_more, null);
        // The handler is created on the main thread before Init starts the worker thread, so the
        // result message always finds it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<HashMap<String, String>> list;
                Bundle bundle = msg.getData();
                // Null when the fetch was empty, since the thread then puts no list key.
                list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("arraytList");
                isEmpty = bundle.getBoolean("isEmpty");
                Log.v("list_after1", "aa   " + isEmpty + "bb  " + listView.getCount());
                if (!isEmpty) {
                    Log.v("list_after2", "aa   " + isEmpty + "bb  " + listView.getCount());
                    sAdapter.notifyDataSetChanged();
                    handler.removeMessages(msg.what);
                    listView.removeFooterView(moreView);
                    listView.setFocusable(true);
                    listView.setFocusableInTouchMode(true);
                    listView.requestFocus();
                    // Only a non-empty result clears isLoading; after an empty one it stays true,
                    // so no further scroll fetch starts.
                    isLoading = false;

                    // 判断是否为末页
                    if (bundle.getBoolean("isLastPage")) {
                        Toast.makeText(Goods_Lost_Activity.this, "已经到达最后一页！", Toast.LENGTH_LONG).show();
                        isLastPage = true;
                    }
                    loadMoreData(list);
                } else if (listView.getCount() == 1) {
                    Toast.makeText(Goods_Lost_Activity.this, "对不起，没有丢失物品记录!", Toast.LENGTH_LONG).show();
                    HashMap<String, String> hMap = new HashMap<String, String>();
                    hMap.put("name", "没有丢失物品记录");
                    hMap.put("time", "");
                    hMap.put("id", "");
                    listView.removeFooterView(moreView);
                    sAdapter.addItem(hMap);
                } else if (pageNo > 1) {
                    Toast.makeText(Goods_Lost_Activity.this, "已经到达最后一页！", Toast.LENGTH_LONG).show();
                    isLastPage = true;

                    // 去掉“加载更多”
                    listView.removeFooterView(moreView);
                    sAdapter.notifyDataSetChanged();
                }
            }
        };
        // Init must run before the scroll listener setup because it creates sAdapter and starts
        // the first fetch.
        Init();
        listView.setOnScrollListener(mOnScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView info = (TextView) arg1.findViewById(R.id.ID);
                if (info == null) {
                    return;
                }
                String ID = info.getText().toString();
                Intent it = new Intent(Goods_Lost_Activity.this, Goods_Detail_Activity.class);
                it.putExtra("ID", ID);
                startActivity(it);
            }
        });
    }

    /**
     * isNetwork is set true directly, so only isLoading gates the first fetch. The footer is added
     * before setAdapter, which older ListView versions require. The result cannot be handled
     * before sAdapter exists, because the handler runs on this main thread only after onCreate
     * returns.
     */
    private void Init() {
        isNetwork = true;
        if (isNetwork && !isLoading) {
            Thread thread = new Goods_LostList_Thread(4, pageNo);
            thread.start();
            isLoading = true;
            listView.addFooterView(moreView);
            updatelistview();
        }
    }

    private void loadMoreData(ArrayList<HashMap<String, String>> list) {
        // Each row is copied into a new map before it goes to the adapter.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hMap = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : list.get(i).entrySet()) {
                hMap.put(entry.getKey(), entry.getValue());
            }
            sAdapter.addItem(hMap);
        }
        Log.v("list_after3", "aa   " + listData.toString() + "bb  " + listView.getCount());
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index of the last visible row; e.g. first 5 with 6 visible gives 10, which matches a
            // total of 11 that counts the footer.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            Log.v("scroll_pageNo", "lastItem " + lastItem + "totalItemCount " + totalItemCount + "mscrollState " + mscrollState + "0");
            if (lastItem == totalItemCount - 1) {
                // A fetch starts only while the user scrolls, with no load running and more pages
                // left.
                if (mscrollState != SCROLL_STATE_IDLE && !isLoading && !isLastPage && !isEmpty) {
                    // mscrollState starts at -1, which is not SCROLL_STATE_IDLE, so an onScroll
                    // call before any scroll event can also start a fetch.
                    pageNo++;
                    Log.v("scroll_pageNo", "a " + pageNo);
                    isLoading = true;
                    Thread thread = new Goods_LostList_Thread(4, pageNo);
                    thread.start();
                }
            }

            // Puts the footer back after a result removed it, as long as more pages may remain.
            if (listView.getFooterViewsCount() == 0) {
                if (!isLastPage && !isEmpty) {
                    listView.addFooterView(moreView);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Stored for onScroll, which fetches only while this is not SCROLL_STATE_IDLE.
            mscrollState = scrollState;
        }
    };

    /**
     * 测试网络联接
     */
    public boolean netWorkCheck() {
        // Returns whether a network is available and shows a short toast when it is not.
        isNetwork = ConnectServer.isNetworkAvailable(this);
        if (!isNetwork) {
            Toast.makeText(this, "无网络连接,无法获取在线数据！", Toast.LENGTH_SHORT).show();
        }
        return isNetwork;
    }

    /**
     * ListView的Adapter更新
     */
    public void updatelistview() {
        // Builds a fresh adapter over listData with the lost-item label and attaches it, replacing
        // any earlier adapter.
        sAdapter = new Goods_SinglineTextList_Adapter(this, listData, "【丢失】");
        listView.setAdapter(sAdapter);
    }

}
