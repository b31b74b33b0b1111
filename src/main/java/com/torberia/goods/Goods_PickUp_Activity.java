/*
 * Shows a paged list of found item records, fetched page by page on a Goods_LostList_Thread with
 * id 5. The rows are appended when the result reaches this class's static handler on the main
 * thread. Init loads page 1 and sets the adapter. The scroll listener then asks for the next page
 * when the last row shows during a scroll. The handler sets isLoading, isLastPage and isEmpty,
 * which gate further fetches and the load-more footer. Tapping a row opens the detail screen with
 * the row's ID text.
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

public class Goods_PickUp_Activity extends Activity {
    ListView listView = null;
    private View moreView = null;
    Goods_SinglineTextList_Adapter sAdapter = null;
    protected int mscrollState = -1;
    /**
     * Page requested last; starts at 1 and rises by one per scroll fetch.
     */
    private int pageNo = 1;
    private boolean isEmpty = false;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private boolean isNetwork = false;
    ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    /**
     * Static so the worker thread can post to it; every onCreate points it at the newest instance.
     */
    public static Handler handler = null;
    private int lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_main);
        listView = (ListView) findViewById(R.id.listView);
        moreView = getLayoutInflater().inflate(R.layout.goods_load_more, null);
        // Created on the main thread before Init starts the thread, so the result message always
        // finds it.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<HashMap<String, String>> list;
                Bundle bundle = msg.getData();
                // Null when the result was empty, because the thread then adds no list key.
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
                    // Cleared only on a non-empty result; an empty one leaves isLoading true,
                    // which blocks later scroll fetches.
                    isLoading = false;

                    if (bundle.getBoolean("isLastPage")) {
                        Toast.makeText(Goods_PickUp_Activity.this, "已经到达最后一页！", Toast.LENGTH_LONG).show();
                        isLastPage = true;
                    }
                    loadMoreData(list);
                } else if (listView.getCount() == 1) {
                    Toast.makeText(Goods_PickUp_Activity.this, "对不起，没有丢失物品记录!", Toast.LENGTH_LONG).show();
                    HashMap<String, String> hMap = new HashMap<String, String>();
                    hMap.put("name", "没有丢失物品记录");
                    hMap.put("time", "");
                    hMap.put("id", "");
                    listView.removeFooterView(moreView);
                    sAdapter.addItem(hMap);
                } else if (pageNo > 1) {
                    Toast.makeText(Goods_PickUp_Activity.this, "已经到达最后一页！", Toast.LENGTH_LONG).show();
                    isLastPage = true;
                    listView.removeFooterView(moreView);
                    sAdapter.notifyDataSetChanged();
                }
            }
        };
        // Runs after the handler is created and before the listeners are set, because it starts
        // the first fetch and creates sAdapter.
        Init();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView info = (TextView) arg1.findViewById(R.id.ID);
                if (info == null) {
                    return;
                }
                String ID = info.getText().toString();
                Intent it = new Intent(Goods_PickUp_Activity.this, Goods_Detail_Activity.class);
                it.putExtra("ID", ID);
                startActivity(it);
            }
        });
        // 设置监听浏览事件
        listView.setOnScrollListener(mOnScrollListener);

    }

    /**
     * isNetwork is forced true, so isLoading alone decides whether page 1 is fetched. The footer
     * is added before setAdapter, which older ListView versions need. The result is handled only
     * after onCreate returns on this main thread, so sAdapter already exists by then.
     */
    private void Init() {
        isNetwork = true;
        if (isNetwork && !isLoading) {
            Thread thread = new Goods_LostList_Thread(5, pageNo);
            thread.start();
            isLoading = true;
            listView.addFooterView(moreView);
            updatelistview();
        }
    }

    private void loadMoreData(ArrayList<HashMap<String, String>> list) {
        // Every row is copied into a new map before it is handed to the adapter.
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
            // Last visible index; e.g. first 3 with 8 visible gives 10, equal to a total of 11
            // that includes the footer.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            Log.v("scroll_pageNo", "lastItem " + lastItem + "totalItemCount " + totalItemCount + "mscrollState " + mscrollState + "0");
            if (lastItem == totalItemCount - 1) {
                // Fetches the next page only while the list scrolls and no load is running or
                // paging has ended.
                if (mscrollState != SCROLL_STATE_IDLE && !isLoading && !isLastPage && !isEmpty) {
                    // mscrollState is -1 until the first state change, which is not
                    // SCROLL_STATE_IDLE, so onScroll before any scroll event may also start a
                    // fetch.
                    pageNo++;
                    Log.v("scroll_pageNo", "a " + pageNo);
                    isLoading = true;
                    Thread thread = new Goods_LostList_Thread(5, pageNo);
                    thread.start();
                }
            }

            // Re-adds the footer after a result took it away, while more pages may still come.
            if (listView.getFooterViewsCount() == 0) {
                if (!isLastPage && !isEmpty) {
                    listView.addFooterView(moreView);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Saved for onScroll, which fetches only while this is not SCROLL_STATE_IDLE.
            mscrollState = scrollState;
        }
    };

    /**
     * 测试网络联接
     */
    public boolean netWorkCheck() {
        // Returns network availability and shows a short toast when there is none.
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
        // Creates a new adapter over listData with the found-item label and attaches it, replacing
        // any earlier one.
        sAdapter = new Goods_SinglineTextList_Adapter(this, listData, "【捡到】");
        listView.setAdapter(sAdapter);
    }

}
