/*
 * Shows a paged list of news items with swipe-to-refresh and a footer that loads the next page. On
 * start it shows any list saved in preferences, then refreshes page 1 after a short delay. Refresh
 * and load-more each fetch on a new thread and post the result as a message to WeakHandler, which
 * is the only place that changes items, page, the adapter and the footer, all on the main thread.
 * page is the last page loaded, and loadingMore allows at most one load-more request at a time.
 * Each successful refresh is saved back to preferences as the cache for the next start.
 */
package com.torberia.reading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.reading.adapter.InfoAdapter;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadingListFragment extends Fragment {

    RecyclerView recyclerView;
    InfoAdapter adapter;
    private List<NewsItem> items = new ArrayList<>();
    private Context context;

    /**
     * Last page whose items are in the list: set to 1 by a refresh, and raised to the fetched page
     * only when a load-more succeeds.
     */
    int page = 1;
    View rootView;
    SwipeRefreshLayout refreshLayout;
    FooterViewHolder footerHolder;
    LinearLayoutManager layoutManager;
    /**
     * Written by the scroll listener and compared with the item count to detect that the bottom
     * has been reached.
     */
    int lastVisiblePosition = 0;
    /**
     * Created in onActivityCreated on the main thread, so its messages are handled there; it holds
     * the fragment only weakly.
     */
    private WeakHandler handler;
    /**
     * True while the first refresh runs without a cache; the footer stays hidden until that
     * refresh succeeds.
     */
    private boolean emptyCacheShown = false;
    /** True while a load-more request is out; page only moves on when its result arrives. */
    private boolean loadingMore = false;

    /**
     * Message codes sent by the background tasks; any other code is handled like an error by the
     * default branch.
     */
    private static final int MSG_CACHE_LOADED = 0;
    private static final int MSG_REFRESH_OK = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    private static final int MSG_ERROR = 4;
    private static final int MSG_EMPTY = 5;

    /**
     * 产生新的实例
     *
     * @return newInstance
     */
    public static Fragment newInstance() {
        return new ReadingListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reading_info_recyclerview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before loadCache, which posts the cached list to it.
        handler = new WeakHandler(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_vertical);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // header_footer
        View footView = View.inflate(getActivity(), R.layout.common_pulldown_footer, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerHolder = new FooterViewHolder(footView, new LoadMoreClickListener(ReadingListFragment.this));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //分割线
        recyclerView.addItemDecoration(new SpacingItemDecoration(ReadingListFragment.this));
        footerHolder.setFooterVisibility(View.VISIBLE);
        adapter = new InfoAdapter(items, footerHolder, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        //listener
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ReadingListFragment.this));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new RefreshListener(ReadingListFragment.this));
        //初始化数据
        loadCache();
    }

    /**
     * Returns at once while a request is in progress, so a scroll and a tap together start only
     * one fetch. The handler clears the flag on load-more success, on error and on empty.
     */
    final void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        showLoadingFooter();
    }

    /**
     * Always fetches page 1 on a new thread; the handler then resets page and replaces the whole
     * list.
     */
    final void refresh() {
        RefreshTask refreshTask = new RefreshTask();
        new Thread(refreshTask).start();
    }

    /**
     * The cache is the JSON array text saved by RefreshTask. When it is present it is parsed and
     * posted as MSG_CACHE_LOADED so the list fills at once, and a refresh follows 100 ms later.
     * When it is missing, the footer is hidden and only the delayed refresh runs.
     */
    private void loadCache() {
        ReadingPrefs readingPrefs = new ReadingPrefs(getActivity());
        String cachaString = readingPrefs.getNoticeList();
        NewsListResponse resp = null;
        if (cachaString != null && !cachaString.equals("")) {
            JSONArray jArray;
            try {
                jArray = new JSONArray(cachaString);
                resp = new NewsListResponse(getActivity(), jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_CACHE_LOADED;
            msg.obj = resp;
            handler.sendMessage(msg);

            // Turned on now, turned off when the cache message is handled, and turned on again by
            // DelayedRefreshTask when the refresh starts.
            refreshLayout.setRefreshing(true);
            new Handler().postDelayed(new DelayedRefreshTask(ReadingListFragment.this), 100);
        } else {
            // the first time only refresh
            emptyCacheShown = true;
            footerHolder.setFooterVisibility(View.INVISIBLE);
            new Handler().postDelayed(new EmptyCacheRefreshTask(ReadingListFragment.this), 100);
        }
    }


    /**
     * Copies the response's items one by one into a new ArrayList for the handler to add to the
     * shared list.
     */
    public static List<NewsItem> parseItems(NewsListResponse resp) {
        List<NewsItem> itemList = new ArrayList<>();
        for (NewsItem item : resp.getItems()) {
            itemList.add(item);
        }

        return itemList;
    }


    /**
     * Puts the footer into its loading state, then fetches the next page on a new thread.
     */
    private void showLoadingFooter() {
        footerHolder.progressBar.setVisibility(View.VISIBLE);
        footerHolder.footerText.setText("正在加载...");
        LoadMoreTask loadMoreTask = new LoadMoreTask();
        new Thread(loadMoreTask).start();
    }


    private static class WeakHandler extends Handler {
        WeakReference<ReadingListFragment> fragment;

        WeakHandler(ReadingListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ReadingListFragment listFragment = fragment.get();
            switch (msg.what) {
                case MSG_REFRESH_OK: {
                    // arg1 is 1 from RefreshTask, so a refresh resets paging; the old items are
                    // dropped before page 1 is added.
                    listFragment.page = msg.arg1;
                    listFragment.items.clear();
                    NewsListResponse tempResp;
                    tempResp = (NewsListResponse) msg.obj;
                    listFragment.items.addAll(parseItems(tempResp));
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.refreshLayout.setRefreshing(false);
                    // The footer that was hidden for a first load without a cache is shown again
                    // once data has arrived.
                    if (listFragment.emptyCacheShown) {
                        listFragment.emptyCacheShown = false;
                        listFragment.footerHolder.setFooterVisibility(View.VISIBLE);
                    }
                    listFragment.footerHolder.footerText.setText("加载更多");
                    listFragment.footerHolder.progressBar.setVisibility(View.GONE);
                    break;
                }
                case MSG_LOAD_MORE_OK: {
                    // arg1 is the page just fetched. For example, with page 3 the task asks for 4,
                    // and page becomes 4 only here, so a failed fetch asks for 4 again next time.
                    listFragment.page = msg.arg1;
                    listFragment.loadingMore = false;
                    NewsListResponse tempResp;
                    tempResp = (NewsListResponse) msg.obj;
                    listFragment.items.addAll(parseItems(tempResp));
                    listFragment.adapter.notifyDataSetChanged();

                    listFragment.footerHolder.footerText.setText("加载更多");
                    listFragment.footerHolder.progressBar.setVisibility(View.GONE);
                    break;
                }
                // Shared by refresh and load-more failures: ends both loading states and restores
                // the footer's normal label.
                case MSG_ERROR: {
                    listFragment.loadingMore = false;
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.refreshLayout.setRefreshing(false);
                    Toast.makeText(listFragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    if (listFragment.emptyCacheShown) {
                        listFragment.footerHolder.setFooterVisibility(View.VISIBLE);
                    }
                    listFragment.footerHolder.progressBar.setVisibility(View.GONE);
                    listFragment.footerHolder.footerText.setText("加载更多");
                    break;
                }
                // Replaces the list with the cached items; page stays at 1, which matches the
                // page-1 list that RefreshTask saves.
                case MSG_CACHE_LOADED: {
                    NewsListResponse tempResp;
                    tempResp = (NewsListResponse) msg.obj;
                    listFragment.items.clear();
                    listFragment.items.addAll(parseItems(tempResp));
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.refreshLayout.setRefreshing(false);
                    break;
                }
                // Reached from either task when the server reports the status empty; the footer
                // keeps the no-more text until a later refresh or load-more resets it.
                case MSG_EMPTY: {
                    Toast.makeText(listFragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
                    listFragment.loadingMore = false;
                    listFragment.refreshLayout.setRefreshing(false);
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.footerHolder.progressBar.setVisibility(View.GONE);
                    listFragment.footerHolder.footerText.setText("没有更多了");
                    break;
                }

                default: {
                    listFragment.loadingMore = false;
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.refreshLayout.setRefreshing(false);
                    Toast.makeText(listFragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    if (listFragment.emptyCacheShown) {
                        listFragment.footerHolder.setFooterVisibility(View.VISIBLE);
                    }
                    listFragment.footerHolder.progressBar.setVisibility(View.GONE);
                    listFragment.footerHolder.footerText.setText("加载更多");
                    break;
                }
            }

        }
    }


    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // The network call runs on this worker thread, and the result reaches the main thread
            // only through the handler's message.
            Message msg = handler.obtainMessage();
            NewsListResponse reNewsListResponse = ReadingApi.fetchNotices(1, context);
            if (reNewsListResponse != null) {
                // A status of ok maps to MSG_REFRESH_OK, empty maps to MSG_EMPTY, and any other
                // status maps to MSG_ERROR; a null response is also an error.
                if (reNewsListResponse.getStatus().equals("ok")) {
                    msg.arg1 = 1;
                    msg.what = MSG_REFRESH_OK;
                    msg.obj = reNewsListResponse;
                    // save_cache
                    ReadingPrefs readingPrefs = new ReadingPrefs(getActivity());
                    readingPrefs.setNoticeList(reNewsListResponse.getListJson());

                } else if (reNewsListResponse.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    msg.obj = reNewsListResponse.getStatus();
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = reNewsListResponse.getStatus();
                }
            } else {
                msg.what = MSG_ERROR;
            }
            handler.sendMessage(msg);
        }
    }

    private class LoadMoreTask implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // Reads page without changing it; page moves on only when the handler receives
            // MSG_LOAD_MORE_OK with this value.
            int nextPage = page + 1;
            NewsListResponse moreNewsListResponse = ReadingApi.fetchNotices(nextPage, context);
            if (moreNewsListResponse != null) {
                if (moreNewsListResponse.getStatus().equals("ok")) {
                    msg.what = MSG_LOAD_MORE_OK;
                    msg.obj = moreNewsListResponse;
                    msg.arg1 = nextPage;
                } else if (moreNewsListResponse.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    msg.obj = moreNewsListResponse.getStatus();
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = moreNewsListResponse.getStatus();
                }
            } else {
                msg.what = MSG_ERROR;
            }
            handler.sendMessage(msg);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView footerText;
        private LinearLayout footerLayout;

        public FooterViewHolder(View v, View.OnClickListener footerClick) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.pulldown_footer_loading);
            footerText = (TextView) v.findViewById(R.id.pulldown_footer_text);
            footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout);
            footerLayout.setOnClickListener(footerClick);
        }

        /**
         * Changes the visibility of the footer_layout view only.
         */
        public void setFooterVisibility(int state) {
            if (footerLayout != null) {
                footerLayout.setVisibility(state);
            }
        }
    }

    @Override
    public void onResume() {
        // Redraws the list when the fragment comes back, before the base resume runs.
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
