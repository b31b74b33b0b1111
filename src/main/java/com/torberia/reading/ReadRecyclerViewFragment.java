/*
 * Shows a paged news list in a RecyclerView with swipe-to-refresh and a tap-or-scroll load-more
 * footer. Once the activity is created, it wires up the list, footer and listeners, shows any
 * cached JSON list, and then starts a refresh of page 1. Fetches run on plain threads
 * (RefreshTask, LoadMoreTask) and report back through FragmentHandler messages on the main thread,
 * which is where items and currentPage are changed. A successful refresh replaces the list, resets
 * currentPage to 1 and stores page 1's JSON as the cache. A load-more reply is merged only if its
 * page is still the one after currentPage. The loadingMore flag keeps a second load-more from
 * starting while one is in flight.
 */
package com.torberia.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.reading.adapter.NewsAdapter;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadRecyclerViewFragment extends Fragment {
    private static final String TAG = "NewsRecyleViewFragment";
    private static final int MSG_CACHE_LOADED = 0;
    private static final int MSG_REFRESHED = 1;
    private static final int MSG_MORE_LOADED = 2;
    private static final int MSG_FAILED = 4;
    private static final int MSG_EMPTY = 5;


    /**
     * Handed to NewsAdapter by reference, so the handler edits it in place and then calls
     * notifyDataSetChanged instead of swapping in a new list.
     */
    private List<NewsItem> items = new ArrayList<>(); //新闻列表
    NewsAdapter adapter;
    FooterHolder footer;
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private FragmentHandler handler;

    /**
     * Refreshed on every scroll callback; when scrolling stops, the idle check compares it with
     * the adapter's item count to detect that the last row is on screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * Last page merged into items, and 1 after a successful refresh; LoadMoreTask asks for
     * currentPage + 1.
     */
    int currentPage = 1;
    /**
     * Set only when there is no cache, so the footer stays hidden until the first refresh reports
     * back.
     */
    private boolean awaitingFirstLoad = false;
    /**
     * Set in showLoadingFooter and cleared by the handler for any reply whose arg1 is 1, whatever
     * its outcome.
     */
    private boolean loadingMore = false;
    private Context context;
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance() {
        return new ReadRecyclerViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the worker threads, which pass it to fetchReadList, and for the handler's
        // toasts.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reading_news_recyclerview, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before loadCache, which may post MSG_CACHE_LOADED; the no-argument Handler binds
        // to the main thread's looper because this method runs there.
        handler = new FragmentHandler(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_vertical);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // Inflated without a parent, so layout params are set by hand; a click on the footer
        // layout starts a load-more.
        View footerView = View.inflate(getActivity(), R.layout.common_pulldown_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer = new FooterHolder(footerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // outRect values are pixels, so each item gets 10 px of space above and below.
                outRect.top = 10;
                outRect.bottom = 10;
            }
        });

        footer.setFooterVisibility(View.VISIBLE);
        adapter = new NewsAdapter(items, footer, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with getItemCount 21, load-more starts when scrolling stops with
                // position 20 as the last visible one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });


        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        loadCache();
    }

    private void loadMore() {
        showLoadingFooter();
    }

    private void refresh() {
        // Each swipe starts a new thread; the result comes back to the main thread only through
        // the handler.
        RefreshTask refreshTask = new RefreshTask();
        new Thread(refreshTask).start();
    }

    /**
     * 获取缓存,更新UI,并开始刷新新闻
     */
    private void loadCache() {
        // Holds the JSON array that RefreshTask saved after the last page-1 fetch that came back
        // "ok".
        ReadingPrefs cache = new ReadingPrefs(getActivity());
        String cacheString = cache.getReadList();
        if (cacheString != null && !cacheString.equals("")) {
            NewsListResponse cacheResult = null;
            try {
                JSONArray cacheArray = new JSONArray(cacheString);
                cacheResult = new NewsListResponse(getActivity(), cacheArray);
            } catch (JSONException e) {
                e.printStackTrace();

            }

            // If parsing throws, cacheResult stays null and no message is sent, so the list stays
            // empty until the refresh below replies.
            Message message = handler.obtainMessage();
            message.what = MSG_CACHE_LOADED;
            message.obj = cacheResult;
            if (cacheResult != null) {
                handler.sendMessage(message);
            }

            refreshLayout.setRefreshing(true);
            // The refresh starts 100 ms later, after the current main-thread work finishes; the
            // spinner is already showing over the cached list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            }, 100);

        } else {
            awaitingFirstLoad = true;
            // Hides the footer so an empty list shows no "load more" row before any data has
            // arrived.
            footer.setFooterVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            }, 100);
        }
    }

    /**
     * Copies the result's items into a new list, so the adapter's list does not share the
     * NewsListResponse's collection.
     */
    public static List<NewsItem> toNewsList(NewsListResponse r) {
        List<NewsItem> newsList = new ArrayList<NewsItem>();

        for (NewsItem item : r.getItems()) {
            newsList.add(item);
        }
        return newsList;
    }

    private void showLoadingFooter() {
        // Drops repeat requests, for example a footer tap while a scroll-triggered fetch is still
        // running.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // The footer switches to its loading state before the worker thread starts.
        footer.loadingBar.setVisibility(View.VISIBLE);
        footer.footerText.setText("正在加载...");
        LoadMoreTask loadMoreTask = new LoadMoreTask();
        new Thread(loadMoreTask).start();
    }

    @Override
    public void onResume() {
        // Rebinds the shared list when the fragment comes back to the foreground.
        adapter.notifyDataSetChanged();
        super.onResume();
    }


    /**
     * 加载更多
     */
    private class LoadMoreTask implements Runnable {
        // Taken on the main thread when the task is created.
        private final int page = currentPage + 1;

        @Override
        public void run() {
            // Obtained from the handler, so sendMessage delivers it to FragmentHandler on the main
            // thread.
            Message msg = handler.obtainMessage();
            NewsListResponse result;
            // Marks the reply as coming from load-more; RefreshTask leaves arg1 at 0, so only
            // load-more replies clear loadingMore.
            msg.arg1 = 1;

            // The request asks for the next page; the counter advances only once that page comes
            // back "ok". The first load-more after a refresh asks for page 2.
            result = ReadingApi.fetchReadList(page, context);

            if (result == null) {
                msg.what = MSG_FAILED;
                Log.i("NewsRecyleViewFragment", "fail2");
            } else {
                // Only "ok" carries items; "empty" means no more pages, and any other status is
                // handled as a failure.
                if (result.getStatus().equals("ok")) {
                    msg.what = MSG_MORE_LOADED;
                    msg.obj = result;
                    // The handler compares this page with its own currentPage before merging.
                    msg.arg2 = page;
                    Log.i("NewsRecyleViewFragment", "ok");
                } else if (result.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    msg.obj = result.getStatus();
                    Log.i("NewsRecyleViewFragment", "empty");
                } else {
                    msg.what = MSG_FAILED;
                    msg.obj = result.getStatus();
                    Log.i("NewsRecyleViewFragment", "fail1");
                }
            }

            handler.sendMessage(msg);
        }
    }

    /**
     * 刷新最新
     */
    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            NewsListResponse result = null;


            // A refresh always asks for page 1, whatever currentPage holds.
            result = ReadingApi.fetchReadList(1, context);
            if (result == null) {
                msg.what = MSG_FAILED;
            } else {


                if (result.getStatus().equals("ok")) {
                    // The page counter is reset, by the handler, only when page 1 comes back "ok".
                    // After an empty or failed refresh, load-more carries on from the old page.
                    msg.what = MSG_REFRESHED;
                    msg.obj = result;
                    // Written on the worker thread before the message is sent, so the next
                    // loadCache reads this page-1 list.
                    ReadingPrefs cache = new ReadingPrefs(getActivity());
                    cache.setReadList(result.getListJson());

                } else if (result.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    msg.obj = result.getStatus();
                } else {
                    msg.what = MSG_FAILED;
                    msg.obj = result.getStatus();
                }
            }

            handler.sendMessage(msg);


        }
    }

    /**
     * 供子线程与UI线程交互
     */
    private static class FragmentHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are still queued;
         * messages that arrive after that are ignored.
         */
        WeakReference<ReadRecyclerViewFragment> fragmentRef;

        FragmentHandler(ReadRecyclerViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadRecyclerViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Runs before the switch, so a failed or empty load-more also releases the guard and a
            // retry can start.
            if (msg.arg1 == 1) {
                fragment.loadingMore = false;
            }
            NewsListResponse result = null;
            switch (msg.what) {
                case MSG_CACHE_LOADED: {
                    result = (NewsListResponse) msg.obj;
                    // The cached page replaces the whole list rather than being appended.
                    fragment.items.clear();
                    fragment.items.addAll(toNewsList(result));
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    break;
                }

                case MSG_REFRESHED: {
                    fragment.items.clear();
                    // Reset with the list, so the next load-more asks for page 2.
                    fragment.currentPage = 1;
                    result = (NewsListResponse) msg.obj;


                    fragment.items.addAll(toNewsList(result));
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);


                    // Clears the flag and shows the footer again once real items are in place.
                    if (fragment.awaitingFirstLoad) {
                        fragment.awaitingFirstLoad = false;
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }

                    // Resets the footer in case a load-more was in flight when the refresh
                    // replied.
                    fragment.footer.footerText.setText("加载更多");
                    fragment.footer.loadingBar.setVisibility(View.GONE);
                    break;
                }
                case MSG_MORE_LOADED: {
                    result = (NewsListResponse) msg.obj;

                    // A page asked for before a refresh reset the list is dropped.
                    if (msg.arg2 != fragment.currentPage + 1) {
                        break;
                    }
                    // For example, with currentPage 3 a task asks for page 4; if a refresh then
                    // resets currentPage to 1, page 4 arrives with 4 != 2 and is dropped.
                    fragment.currentPage = msg.arg2;
                    fragment.items.addAll(toNewsList(result));
                    fragment.adapter.notifyDataSetChanged();

                    fragment.footer.footerText.setText("加载更多");
                    fragment.footer.loadingBar.setVisibility(View.GONE);
                    break;
                }
                // Reached from either task, so the spinner is stopped for a refresh and the footer
                // text is set for a load-more.
                case MSG_EMPTY:
                    Toast.makeText(fragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    if (fragment.awaitingFirstLoad) {
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }

                    fragment.footer.loadingBar.setVisibility(View.GONE);
                    fragment.footer.footerText.setText("没有更多了");
                    break;

                // Handles MSG_FAILED and any other code; the footer goes back to "load more", so a
                // tap on it tries again.
                default:
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);


                    Toast.makeText(fragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    if (fragment.awaitingFirstLoad) {
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }

                    fragment.footer.loadingBar.setVisibility(View.GONE);
                    fragment.footer.footerText.setText("加载更多");
                    break;
            }
        }
    }


    /**
     * Looks up the footer's views once in the constructor and gives the footer layout the click
     * listener passed in.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView footerText;
        private LinearLayout footerLayout;

        public FooterHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.pulldown_footer_loading);
            footerText = (TextView) itemView.findViewById(R.id.pulldown_footer_text);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.footer_layout);
            footerLayout.setOnClickListener(onClickListener);
        }

        /**
         * Changes only the inner footer layout; the holder's itemView keeps its own visibility,
         * and INVISIBLE still takes up space while GONE does not.
         */
        public void setFooterVisibility(int visibility) {
            if (footerLayout != null) {
                footerLayout.setVisibility(visibility);
            }

        }
    }

}
