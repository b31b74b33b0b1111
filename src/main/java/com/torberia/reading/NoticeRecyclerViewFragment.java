/*
 * Shows a paged, pull-to-refresh list of notices. On start it shows the cached JSON list if there
 * is one, then refreshes from the network 100 ms later; with no cache it hides the footer and
 * refreshes directly. Refresh and load-more each run ReadingApi.fetchNotices on a new background
 * thread and post the outcome as a Message to NoticeHandler, the only place that changes items and
 * page. A refresh fetches page 1 and resets page. Load-more, started by a footer tap or by
 * scrolling to the end, asks for page + 1 and advances page only if that result still follows the
 * current page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.reading.adapter.InfoAdapter;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeRecyclerViewFragment extends Fragment {


    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * cache loaded
     */
    private static final int MSG_CACHE_LOADED = 0;
    /**
     * refresh ok
     */
    private static final int MSG_REFRESH_OK = 1;
    /**
     * load more ok
     */
    private static final int MSG_LOAD_MORE_OK = 2;

    /**
     * MSG_ERROR shares the default branch in NoticeHandler, so any unmatched code is also handled
     * as an error.
     */
    private static final int MSG_ERROR = 4;
    private static final int MSG_EMPTY = 5;

    LinearLayoutManager layoutManager;
    InfoAdapter noticeAdapter;
    View rootView;
    private Context context;
    private NoticeHandler handler;

    /**
     * Handed to InfoAdapter and afterwards only cleared or appended in place, never replaced.
     */
    private List<NewsItem> items = new ArrayList<>();
    FooterHolder footerHolder;
    //当前页码
    int page = 1;

    //最后一个可以视item的index,用于检查加载更多
    private int lastVisiblePosition = 0;

    //首次加载失败的loadingFooter
    private boolean footerPending = false;

    public static Fragment newInstance() {
        return new NoticeRecyclerViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reading_info_recyclerview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init data

        handler = new NoticeHandler(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_vertical);

        //init swipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // The footer row is built here and passed into InfoAdapter; tapping it calls loadMore, the
        // same path as scrolling to the end.
        View footerView = View.inflate(getActivity(), R.layout.common_pulldown_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerHolder = new FooterHolder(footerView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // Adds 10 px above and below every item, so neighbouring items end up 20 px apart.
        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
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
                        outRect.top = 10;
                        outRect.bottom = 10;
                    }
                }
        );

        // The footer starts visible; loadCachedNotices hides it again when there is no cache.
        footerHolder.setFooterVisibility(View.VISIBLE);
        noticeAdapter = new InfoAdapter(items, footerHolder, getActivity(), recyclerView);
        recyclerView.setAdapter(noticeAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more when scrolling stops with the last adapter position on screen. For
                // example, with getItemCount() at 21 it triggers when position 20 was last
                // visible. lastVisiblePosition only updates in onScrolled, so before any scroll it
                // stays 0 and matches only a one-item adapter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == noticeAdapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });


        // Runs last because it uses handler, refreshLayout and footerHolder, which must all exist
        // by then.
        loadCachedNotices();
    }

    private void loadMore() {
        //listener加载更多时的操作
        startLoadMore();
    }

    /**
     * Created in onActivityCreated on the main thread, so handleMessage runs there even though the
     * tasks send from worker threads. The WeakReference lets the fragment be collected while
     * messages wait, and messages that arrive after that do nothing.
     */
    private static class NoticeHandler extends Handler {
        WeakReference<NoticeRecyclerViewFragment> fragmentRef;

        NoticeHandler(NoticeRecyclerViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeRecyclerViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CACHE_LOADED:
                    // Cached rows replace the list but page is left alone, because the refresh
                    // scheduled right after reloads page 1.
                    NewsListResponse cacheResult = (NewsListResponse) msg.obj;
                    fragment.items.clear();
                    fragment.items.addAll(toItemList(cacheResult));
                    fragment.noticeAdapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    break;
                //refresh
                case MSG_REFRESH_OK:
                    // A successful refresh restarts paging, so the next load-more asks for page 2.
                    fragment.page = 1;
                    fragment.items.clear();
                    NewsListResponse result = (NewsListResponse) msg.obj;
                    fragment.items.addAll(toItemList(result));
                    fragment.noticeAdapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    // The first success after a start without cache reveals the footer that
                    // loadCachedNotices hid, and clears the flag so this happens once.
                    if (fragment.footerPending) {
                        fragment.footerPending = false;
                        fragment.footerHolder.setFooterVisibility(View.VISIBLE);
                    }
                    fragment.footerHolder.footerText.setText("加载更多");
                    fragment.footerHolder.loadingBar.setVisibility(View.GONE);
                    break;

                //load more
                case MSG_LOAD_MORE_OK:
                    NewsListResponse rs = (NewsListResponse) msg.obj;
                    // Drops results that are not for the page right after the current one. For
                    // example, two quick load-more starts both ask for page 2: the first sets page
                    // to 2, and the second has arg1 2, not 3, so it is ignored.
                    if (msg.arg1 != fragment.page + 1) {
                        break;
                    }
                    fragment.page = msg.arg1;
                    fragment.items.addAll(toItemList(rs));
                    fragment.noticeAdapter.notifyDataSetChanged();
                    fragment.footerHolder.footerText.setText("加载更多");
                    fragment.footerHolder.loadingBar.setVisibility(View.GONE);
                    break;

                //error
                case MSG_ERROR:
                // footerPending stays set here, so the footer is shown but a later successful
                // refresh still runs its reveal step.
                default:
                    fragment.noticeAdapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    Toast.makeText(fragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    if (fragment.footerPending) {
                        fragment.footerHolder.setFooterVisibility(View.VISIBLE);
                    }
                    fragment.footerHolder.loadingBar.setVisibility(View.GONE);
                    fragment.footerHolder.footerText.setText("加载更多");
                    break;

                // Unlike the error branch, this leaves a hidden footer hidden and switches the
                // footer text to the no-more message.
                case MSG_EMPTY:
                    Toast.makeText(fragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.noticeAdapter.notifyDataSetChanged();
                    fragment.footerHolder.loadingBar.setVisibility(View.GONE);
                    fragment.footerHolder.footerText.setText("没有更多了");
            }

        }
    }


    /**
     * Each call starts its own thread; overlapping refreshes each post their own message, and
     * these are applied in arrival order.
     */
    private void startRefresh() {
        Thread thread = new Thread(new RefreshTask());
        thread.start();
    }

    private void loadCachedNotices() {

        NewsListResponse result = null;
        String read = new ReadingPrefs(getActivity()).getNoticeList();
        // Null and empty stored strings both count as no cache.
        if (read != null && !read.equals("")) {
            JSONArray recentJsonArray;
            try {
                recentJsonArray = new JSONArray(read);
                result = new NewsListResponse(getActivity(), recentJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message message = handler.obtainMessage();
            message.what = MSG_CACHE_LOADED;
            message.obj = result;
            handler.sendMessage(message);
            refreshLayout.setRefreshing(true);

            // The delay runs on the main looper after the cache message posted above, so the
            // cached rows show first and the network result then replaces them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    startRefresh();
                }
            }, 100);

        } else {
            // footerPending records that the footer is hidden until a refresh result arrives.
            footerPending = true;
            footerHolder.setFooterVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    startRefresh();
                }
            }, 100);
        }
    }

    /**
     * Copies the response's items into a new list, so the fragment's list is separate from the
     * response's; a null result throws here.
     */
    public static List<NewsItem> toItemList(NewsListResponse result) {
        List<NewsItem> objs = new ArrayList<>();
        for (NewsItem obj : result.getItems()) {
            objs.add(obj);
        }
        return objs;
    }

    private void startLoadMore() {
        // The loading state is set before the thread starts; NoticeHandler resets spinner and text
        // for ok, error and empty alike.
        footerHolder.loadingBar.setVisibility(View.VISIBLE);
        footerHolder.footerText.setText("正在加载...");
        // page is read now on the main thread and fixed in the task, so NoticeHandler can compare
        // it with page when the result comes back.
        Thread thread = new Thread(new LoadMoreTask(page + 1));
        thread.start();
    }

    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // Always fetches page 1. Status "ok", "empty" or anything else maps to MSG_REFRESH_OK,
            // MSG_EMPTY or MSG_ERROR, and a null response maps to MSG_ERROR.
            NewsListResponse result = ReadingApi.fetchNotices(1, context);
            if (result != null) {
                if (result.getStatus().equals("ok")) {
                    // The page resets to 1 on the main thread only on success. The cache is
                    // overwritten only with an "ok" result, so a failed refresh keeps the old cache.
                    msg.what = MSG_REFRESH_OK;
                    msg.obj = result;

                    //缓存更新
                    ReadingPrefs cache = new ReadingPrefs(getActivity());
                    cache.setNoticeList(result.getListJson());
                } else if (result.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    // obj carries the status string, but NoticeHandler does not read obj for
                    // MSG_EMPTY or MSG_ERROR.
                    msg.obj = result.getStatus();
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = result.getStatus();
                }
            } else {
                msg.what = MSG_ERROR;
            }

            handler.sendMessage(msg);
        }
    }

    private class LoadMoreTask implements Runnable {
        private final int requestPage;

        LoadMoreTask(int requestPage) {
            this.requestPage = requestPage;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // Requests the page after the current one, so page 2 is the first one requested after
            // a refresh. The page advances on the main thread only when the load succeeds.
            msg.arg1 = requestPage;
            // Uses the same status mapping as RefreshTask; arg1 is set before the fetch, so error
            // and empty messages also carry the requested page.
            NewsListResponse result = ReadingApi.fetchNotices(requestPage, context);
            if (result != null) {
                if (result.getStatus().equals("ok")) {
                    msg.what = MSG_LOAD_MORE_OK;
                    msg.obj = result;
                } else if (result.getStatus().equals("empty")) {
                    msg.what = MSG_EMPTY;
                    msg.obj = result.getStatus();
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = result.getStatus();
                }
            } else {
                msg.what = MSG_ERROR;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        // Rebinds the rows each time the fragment comes back; noticeAdapter exists by then because
        // onActivityCreated runs before onResume.
        noticeAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Holds the footer row; the fragment and NoticeHandler set its spinner and text directly to
     * switch between the idle, loading and no-more states.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView footerText;
        private LinearLayout footerLayout;

        public FooterHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.pulldown_footer_loading);
            footerText = (TextView) itemView.findViewById(R.id.pulldown_footer_text);
            footerLayout = ((LinearLayout) itemView.findViewById(R.id.footer_layout));
            // Only the inner footer_layout takes the click, not the whole row.
            footerLayout.setOnClickListener(listener);
        }

        public void setFooterVisibility(int visibility) {
            if (footerLayout != null) {
                footerLayout.setVisibility(visibility);
            }
        }
    }
}
