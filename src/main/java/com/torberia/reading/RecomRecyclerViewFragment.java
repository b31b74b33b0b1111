/*
 * Shows a vertical list of recommended news items under a swipe-to-refresh layout, with a carousel
 * banner as the list header and a load-more footer below it. On start it shows the list JSON
 * cached in ReadingPrefs, then starts a refresh that fetches page 1 and the carousel on worker
 * threads. Each worker thread reports back by sending a message code to UiHandler, which changes
 * the shared items list, the banner and the footer on the main thread. Load-more runs when the
 * footer is clicked or when scrolling stops at the end of the list, and it advances pageIndex.
 * Between onStart and onStop a scheduled executor moves the banner to its next page every four
 * seconds.
 */
package com.torberia.reading;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.reading.adapter.RecomAdapter;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;
import com.torberia.reading.imageloader.ImageLoader;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class RecomRecyclerViewFragment extends Fragment {
    private static final String LOG_TAG = "RecomFragment";
    /**
     * Message codes sent to the UI handler.
     * MSG_CACHE_LOADED  – cached list content loaded.
     * MSG_REFRESH_OK    – pull-to-refresh returned fresh data.
     * MSG_LOAD_MORE_OK  – footer load-more returned more data.
     * MSG_LOAD_FAILED   – loading failed.
     * MSG_NO_MORE       – the server reported no further data.
     * MSG_BANNER_REFRESH – fresh banner data.
     * MSG_REFRESH_FAILED – banner refresh failed.
     */
    private static final int MSG_CACHE_LOADED = 0;
    private static final int MSG_REFRESH_OK = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    private static final int MSG_LOAD_FAILED = 4;
    private static final int MSG_NO_MORE = 5;
    private static final int MSG_BANNER_REFRESH = 6;
    private static final int MSG_REFRESH_FAILED = 7;
    /**recycler中的数据*/
    private List<NewsItem> items = new ArrayList<>();
    /**
     * Created in onActivityCreated on the main thread, so its messages are handled there. Every
     * background task uses it to hand its results to the UI.
     */
    private UiHandler handler;
    /**
     * Taken from getActivity in onCreate. Used for toasts and passed to ReadingApi calls from
     * worker threads.
     */
    private Context context;
    View rootView;

    RecomAdapter adapter;

    /**recyclerview*/
    RecyclerView recyclerView;
    /**recyclerview 头部自定义布局*/
    BannerHolder banner;
    /**recyclerview 底部自定义布局*/
    FooterHolder footer;
    /**recyclerview 布局管理器*/
    LinearLayoutManager layoutManager;
    /**最后一个可见的item的位置*/
    private int lastVisiblePosition = 0;
    /**当前页面*/
    int pageIndex = 1;
    /**
     * Set on the main thread by loadMore and cleared by LoadMoreTask on its worker thread, so it
     * is volatile for both threads to see the current value.
     */
    private volatile boolean loadingMore = false;

    private SwipeRefreshLayout refreshLayout;
    private ArrayList<HashMap<String, Object>> cachedEntries = new ArrayList<>();
    private ScheduledExecutorService scheduler;
    /**
     * True only when no list cache existed at startup. In that case the footer stays hidden until
     * the first refresh succeeds or fails.
     */
    private boolean awaitingFirstLoad = false;
    /**
     * 返回创建的fragment
     */
    public static Fragment newInstance() {
        return new RecomRecyclerViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_reading_recom_recylerview, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before loadCachedData runs at the end of this method, because that call sends
        // MSG_CACHE_LOADED through it.
        handler = new UiHandler(this);
        //初始化recyclerView，refreshLayout，layoutManager，adapter
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerview_vertical);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        //头部
        View headview = View.inflate(getActivity(),
                R.layout.reading_recom_headview, null);

        headview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        banner = new BannerHolder(headview,
                getActivity());
        //尾部
        View footerview = View.inflate(getActivity(),
                R.layout.common_pulldown_footer, null);
        footerview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer = new FooterHolder(footerview,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                });
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager
                .setOrientation(LinearLayoutManager.VERTICAL);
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
                // Adds 10 px above and below every row, so two adjacent rows end up 20 px apart.
                outRect.top=10;
                outRect.bottom=10;
            }
        });

        // Shown by default. loadCachedData hides it again when there is no cached list.
        footer.setFooterVisibility(View.VISIBLE);
        // The handler clears and refills this same items list, then calls notifyDataSetChanged on
        // this adapter.
        adapter = new RecomAdapter(items, banner, footer,
                getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滑动且最后一个可见item是列表末尾时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // For example, if the adapter reports 12 rows and the last visible position is
                    // 11, the list has reached its end and a load starts. Repeated triggers are
                    // dropped by the loadingMore guard.
                    loadMore();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step. This is the only value onScrollStateChanged
                // checks when scrolling stops.
                lastVisiblePosition = layoutManager
                        .findLastVisibleItemPosition();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull refreshes both the list and the banner.
                        startRefresh();
                    }
                });
        // 加载缓存
        loadCachedData();
    }

    @Override
    public void onStart() {
        // A new executor is needed on each start because onStop shuts the previous one down, and a
        // shut-down executor cannot run tasks again.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first banner advance comes 2 seconds after start, then one every 4 seconds.
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 2, 4, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops further auto-scroll ticks while the fragment is not visible.
        scheduler.shutdown();
        super.onStop();
    }

    private void loadMore() {
        // Prevents overlapping page loads when a footer click and an end-of-list scroll happen
        // close together. The flag is cleared by LoadMoreTask once its request finishes.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        showLoadingFooter();
    }


    private void startRefresh() {
        // The list fetch and the carousel fetch run on two separate threads, so their result
        // messages can reach the handler in either order.
        RefreshTask refreshTask = new RefreshTask();
        new Thread(refreshTask).start();
        BannerRefreshTask bannerRefreshTask = new BannerRefreshTask();
        new Thread(bannerRefreshTask).start();
    }

    private void loadCachedData() {
        // Reads the cached list JSON. If it is present it is shown at once and a network refresh
        // follows; if it is absent the refresh starts with the spinner and no footer.
        ReadingPrefs cache = new ReadingPrefs(getActivity());
        String json1 = cache.getRecommendList();
        if (null != json1 && !json1.equals("")) {
            // 有缓存数据就加载缓存
            JSONArray array1 = null;
            NewsListResponse result = null;
            try {
                array1 = new JSONArray(json1);
                // A JSON parse failure leaves result null. In that case nothing is shown from the
                // cache, but the refresh below still runs.
                result = new NewsListResponse(getActivity(), array1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != result) {
                // The message is queued and handled after this method returns, once the adapter is
                // attached.
                Message msg = handler.obtainMessage();
                msg.what = MSG_CACHE_LOADED;
                msg.obj = result;
                handler.sendMessage(msg);
            }
            // The MSG_CACHE_LOADED handler turns the spinner off again, which is why the delayed
            // runnable below sets it back on before refreshing.
            refreshLayout.setRefreshing(true);
            // Waits 100 ms before showing the spinner and starting the network refresh.
            new Handler().postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               refreshLayout.setRefreshing(true);
                                               startRefresh();
                                           }
                                       }
                    , 100);

        } else {
            // No cache: the footer stays hidden so an empty list does not show a load-more control
            // before any data exists.
            awaitingFirstLoad = true;
            footer.setFooterVisibility(View.INVISIBLE);
            // 没有缓存数据的话就刷新数据，但是开始显示刷新view
            new Handler().postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               refreshLayout.setRefreshing(true);
                                               startRefresh();
                                           }
                                       }
                    , 100);

        }
    }

    /**
     * 将NewsListResponse中的NewsItem转化为List
     */
    public static List<NewsItem> toItemList(
            NewsListResponse results) {
        // Builds a new list holding the same NewsItem objects as the response.
        List<NewsItem> items = new ArrayList<>();
        for (NewsItem item : results.getItems()) {
            items.add(item);
        }
        return items;
    }

    /**
     * 底部加载item
     */
    private void showLoadingFooter() {
        // Switches the footer to its loading state, then fetches the next page off the main
        // thread. The UiHandler resets the footer when the result arrives.
        footer.loadingBar.setVisibility(View.VISIBLE);
        footer.footerText.setText("正在加载...");
        LoadMoreTask loadMoreTask = new LoadMoreTask();
        new Thread(loadMoreTask).start();
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    /**
     * Refreshes the adapter whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Holds the fragment only weakly, so messages still queued do not keep a discarded fragment in
     * memory. Every case touches views and so runs on the main thread.
     */
    private static class UiHandler extends Handler {
        WeakReference<RecomRecyclerViewFragment> fragment;

        UiHandler(RecomRecyclerViewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecomRecyclerViewFragment f = fragment.get();
            switch (msg.what) {
                case MSG_CACHE_LOADED:
                    // Cache content received — repopulate the list and stop the spinner.
                    NewsListResponse cacheResult = (NewsListResponse) msg.obj;
                    // Replaces the list contents rather than appending to them.
                    f.items.clear();
                    f.items.addAll(RecomRecyclerViewFragment.toItemList(cacheResult));
                    f.adapter.notifyDataSetChanged();
                    f.refreshLayout.setRefreshing(false);
                    break;
                case MSG_REFRESH_OK:
                    // Fresh data arrived from a pull-to-refresh — replace the entire list.
                    f.items.clear();
                    NewsListResponse refreshResult = (NewsListResponse) msg.obj;
                    f.items.addAll(RecomRecyclerViewFragment.toItemList(refreshResult));
                    f.adapter.notifyDataSetChanged();
                    f.refreshLayout.setRefreshing(false);
                    // Only the first successful load after an empty cache reveals the footer.
                    // Later refreshes leave its visibility as it is.
                    if(f.awaitingFirstLoad) {
                        // First successful load without cached data — reveal the footer load-more.
                        f.awaitingFirstLoad=false;
                        f.footer.setFooterVisibility(View.VISIBLE);
                    }
                    // Resets the footer label and hides its progress bar, undoing a MSG_NO_MORE
                    // state from an earlier load.
                    f.footer.footerText.setText("加载更多");
                    f.footer.loadingBar.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_MORE_OK:
                    // More items for the "load more" footer action — append to the list.
                    NewsListResponse moreResult = (NewsListResponse) msg.obj;
                    // Appends the new page after the existing rows. pageIndex was already advanced
                    // by LoadMoreTask.
                    f.items.addAll(RecomRecyclerViewFragment.toItemList(moreResult));
                    f.adapter.notifyDataSetChanged();
                    f.footer.footerText.setText("加载更多");
                    f.footer.loadingBar.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                    // Any loading failure (refresh or load-more) — reset the footer and notify user.
                default:
                    // MSG_LOAD_FAILED falls through to here, and so does any code without its own
                    // case. The list keeps what it had, and the spinner and footer return to idle.
                    f.adapter.notifyDataSetChanged();
                    f.refreshLayout.setRefreshing(false);
                    Toast.makeText(f.context, "连接失败,请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                    if(f.awaitingFirstLoad) {
                        // Nothing loaded yet; show the footer so loading can be retried.
                        f.footer.setFooterVisibility(View.VISIBLE);
                    }
                    //恢复底部加载状态
                    f.footer.loadingBar.setVisibility(View.GONE);
                    f.footer.footerText.setText("加载更多");
                    break;
                // Sent by both RefreshTask and LoadMoreTask when the status is "empty". The footer
                // keeps its no-more label until a later successful refresh or load-more resets it.
                case MSG_NO_MORE:
                    // API responded but the requested page contains no items.
                    Toast.makeText(f.context, "没有更多了", Toast.LENGTH_SHORT).show();
                    f.adapter.notifyDataSetChanged();
                    f.refreshLayout.setRefreshing(false);
                    f.footer.loadingBar.setVisibility((View.GONE));
                    f.footer.footerText.setText("没有更多了");
                    break;
                case MSG_BANNER_REFRESH:
                    // Fresh banner data — rebuild the banner pages.
                    NewsListResponse banneritems = (NewsListResponse) msg.obj;
                    RecomRecyclerViewFragment.toItemList(banneritems);
                    // Passing false makes setItems notify the pager adapter so that the pages are
                    // rebuilt.
                    f.banner.setItems(RecomRecyclerViewFragment.toItemList(banneritems),false);
                    break;
                // A failed banner fetch keeps the banner pages already shown.
                case MSG_REFRESH_FAILED:
                    break;
            }
        }
    }

    /**
     * Holds the footer row views. The fragment and UiHandler change the progress bar and label
     * directly, since they are in the same outer class.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView footerText;
        /**
         * recyclerView尾部自定义布局
         */
        private LinearLayout footerLayout;

        public FooterHolder(View itemView,
                            View.OnClickListener onclickListener) {
            super(itemView);
            this.loadingBar = (ProgressBar) itemView
                    .findViewById(R.id.pulldown_footer_loading);
            this.footerText = (TextView) itemView
                    .findViewById(R.id.pulldown_footer_text);
            this.footerLayout = (LinearLayout) itemView
                    .findViewById(R.id.footer_layout);
            // Any click on the footer layout runs the listener given by the fragment, which starts
            // loadMore.
            this.footerLayout.setOnClickListener(onclickListener);
        }

        /**
         * Does nothing when the layout has no footer_layout view.
         */
        public void setFooterVisibility(int visibility) {
            if (footerLayout != null) {
                footerLayout.setVisibility(visibility);
            }
        }

    }

    /**
     * Banner header: a ViewPager of at most five image pages, a title for the current page and up
     * to five indicator dots. It starts from the cached carousel or built-in items and is rebuilt
     * through setItems.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ViewPager viewPager;
        private  List<NewsItem> items;
        private List<ImageView> imageViews;
        private  List<View> dotViews;
        private BannerPagerAdapter pagerAdapter;
        /**
         * The page index written by showNextItem on the scheduler thread and by onPageSelected on
         * the main thread. autoScrollHandler reads it when it moves the pager.
         */
        private int currentPosition = 0;
        private Context context;
        private View rootView;

        private ImageLoader imageLoader = new ImageLoader();
        // Moves the pager to the current position on the main thread
        private Handler autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(currentPosition);
            }
        };

        public BannerHolder(View view,
                            Context context){
            super(view);
            this.rootView=view;
            this.context=context;
            this.viewPager = (ViewPager) view
                    .findViewById(R.id.vp);
            this.titleView = (TextView) view
                    .findViewById(R.id.tv_title);
            // Runs before pagerAdapter is assigned, so loadItems passes setup_flag true to skip
            // notifying an adapter that does not exist yet.
            this.loadItems(view, context);
            this.pagerAdapter = new BannerPagerAdapter();
            this.setupPager();
         }

        /**
         * Uses the cached carousel JSON when it is non-empty and parses. Otherwise, including on a
         * parse failure, it uses the five built-in items.
         */
        public void loadItems(View view,Context context) {
            List<NewsItem> items = null;
            ReadingPrefs cache = new ReadingPrefs(context);
            String json = cache.getCarouselList();
            // If there's a local cache, use the cached content
            if (json != null && !json.equals("")) {
                try {
                    JSONArray array = new JSONArray(json);
                    NewsListResponse readingresult=new NewsListResponse(context,array,true);
                    items = toItemList(readingresult);// convert to List<>
                } catch (JSONException e) {
                    e.printStackTrace();
                    items = defaultItems(context);
                }
            } else {
                //Otherwise use the built-in items.
               items = defaultItems(context);
            }
            Log.d(LOG_TAG, "wwww" + items.size());
            this.setItems(items,true);

        }

        /**
         * Built-in carousel items. Their image URLs name local drawables, and setItems resolves
         * those through drawableIdFor instead of loading them.
         */
        private List<NewsItem> defaultItems(Context context) {
            NewsItem item1 = new NewsItem(context);
            item1.setTitle("女生节：你许愿了吗");
            item1.setImageUrl("R.drawable.reading_image_a");
            item1.setLink("http://news.example/news/71616.html");
            NewsItem item2 = new NewsItem(context);
            item2.setTitle("物行千里暖人心　殊途同归送爱心");
            item2.setImageUrl("R.drawable.reading_image_b");
            item2.setLink("http://news.example/news/71685.html");
            NewsItem item3 = new NewsItem(context);
            item3.setTitle("梅开遍岭　理工静好");
            item3.setImageUrl("R.drawable.reading_image_c");
            item3.setLink("http://news.example/news/71584.html");
            NewsItem item4 = new NewsItem(context);
            item4.setTitle("浪漫女生节　歌舞缤纷夜");
            item4.setImageUrl("R.drawable.reading_image_d");
            item4.setLink("http://news.example/news/71631.html");
            NewsItem item5 = new NewsItem(context);
            item5.setTitle("雪中理工　年华里不要错过");
            item5.setImageUrl("R.drawable.reading_image_e");
            item5.setLink("http://news.example/news/71519.html");
            List<NewsItem> newitems = new ArrayList<>(5);
            newitems.add(item1);
            newitems.add(item2);
            newitems.add(item3);
            newitems.add(item4);
            newitems.add(item5);
            return newitems;
        }
        /**
         * Replaces the banner contents, rebuilds one ImageView per item for at most five items,
         * and updates the dots and the title. The first call adopts the given list itself; later
         * calls copy its contents into the list already held.
         */
        public void setItems(List<NewsItem> items, boolean setup_flag) {
            if(this.items==null)
            {
                this.items = items;
            }else {
                this.items.clear();
                this.items.addAll(items);
            }

            if(this.imageViews==null) {
                this.imageViews = new ArrayList<>();
            }else {
                this.imageViews.clear();
            }
            if(this.dotViews==null) {
                this.dotViews = new ArrayList<>();
            } else{
                this.dotViews.clear();
            }
            // Only the first five items become pages. For example, 7 items give 5 pages and 5
            // dots.
            int total = items.size();
            Log.d(LOG_TAG, "total="+total);
            for (int i = 0; i < total; i++) {
                Log.d(LOG_TAG, "i="+i);
                if (i >= 5) {
                    break;
                }
                NewsItem item = items.get(i);
                ImageView imageView = new ImageView(this.context);
                imageView.setTag(item.getImageUrl());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.imageViews.add(imageView);
                // A value with the local drawable prefix is mapped to a resource id; any other
                // value is loaded through ImageLoader.
                if (item.getImageUrl().startsWith("R.drawable")) {
                    imageView.setImageResource(drawableIdFor(item.getImageUrl()));
                } else {
                    // A drawable returned at once is set immediately. Otherwise, if the callback
                    // fires, it finds the view whose tag matches the URL and sets the image then.
                    Drawable image = imageLoader.loadBigImage(item.getImageUrl(), this.context,
                            new ImageLoader.ImageCallback() {
                                @Override
                                public void onImageLoaded(Drawable image, String tag) {
                                    ImageView v = findImageViewByTag(imageViews, tag);
                                    if (null != v) {
                                        v.setImageDrawable(image);
                                        // After its image is set, the tag no longer matches the
                                        // URL, so a later callback for the same URL will not find
                                        // this view.
                                        v.setTag("");//clear the tag
                                    }
                                }
                            });
                    if (null != image) {
                        imageView.setImageDrawable(image);
                    }
                }

                // Copied into final locals so that the click listener can pass them to
                // ReadingDetailActivity as the "link" and "title" extras.
                final String link = item.getLink();
                final String title = item.getTitle();
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                ReadingDetailActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("title", title);
                        context.startActivity(intent);
                    }
                });
            }
            // Receives the full item count, not the capped page count. Counts of five or more all
            // fall into the five-dot default case.
            updateDots(this.dotViews, items.size(),rootView);
            if (items.size() > 0) {
                this.titleView.setText(items.get(0).getTitle());
            }
            // Passing false, as the refresh path does, rebuilds the pages. Passing true skips this
            // during construction, when pagerAdapter is still null.
            if(!setup_flag)
                this.pagerAdapter.notifyDataSetChanged();
        }

        /**
         * Shows the first dot_num of the five layout dots and hides the others. It also appends
         * the visible dots to dot_views in order so that onPageSelected can index them by page.
         */
        public void updateDots(List<View> dot_views, int dot_num,View rootView) {
            if (dot_views == null) {
                dot_views = new ArrayList<>();
            }
            View v_dot0 = rootView.findViewById(R.id.v_dot0);
            View v_dot1 = rootView.findViewById(R.id.v_dot1);
            View v_dot2 = rootView.findViewById(R.id.v_dot2);
            View v_dot3 = rootView.findViewById(R.id.v_dot3);
            View v_dot4 = rootView.findViewById(R.id.v_dot4);
            // For example, dot_num 3 shows dots 0 to 2, hides dots 3 and 4, and adds three views
            // to the list. A count of 0 hides all five.
            switch (dot_num) {
                case 0:
                    v_dot0.setVisibility(View.GONE);
                    v_dot1.setVisibility(View.GONE);
                    v_dot2.setVisibility(View.GONE);
                    v_dot3.setVisibility(View.GONE);
                    v_dot4.setVisibility(View.GONE);
                    break;
                case 1:
                    v_dot0.setVisibility(View.VISIBLE);
                    v_dot1.setVisibility(View.GONE);
                    v_dot2.setVisibility(View.GONE);
                    v_dot3.setVisibility(View.GONE);
                    v_dot4.setVisibility(View.GONE);
                    dot_views.add(v_dot0);
                    break;
                case 2:
                    v_dot0.setVisibility(View.VISIBLE);
                    v_dot1.setVisibility(View.VISIBLE);
                    v_dot2.setVisibility(View.GONE);
                    v_dot3.setVisibility(View.GONE);
                    v_dot4.setVisibility(View.GONE);
                    dot_views.add(v_dot0);
                    dot_views.add(v_dot1);
                    break;
                case 3:
                    v_dot0.setVisibility(View.VISIBLE);
                    v_dot1.setVisibility(View.VISIBLE);
                    v_dot2.setVisibility(View.VISIBLE);
                    v_dot3.setVisibility(View.GONE);
                    v_dot4.setVisibility(View.GONE);
                    dot_views.add(v_dot0);
                    dot_views.add(v_dot1);
                    dot_views.add(v_dot2);
                    break;
                case 4:
                    v_dot0.setVisibility(View.VISIBLE);
                    v_dot1.setVisibility(View.VISIBLE);
                    v_dot2.setVisibility(View.VISIBLE);
                    v_dot3.setVisibility(View.VISIBLE);
                    v_dot4.setVisibility(View.GONE);
                    dot_views.add(v_dot0);
                    dot_views.add(v_dot1);
                    dot_views.add(v_dot2);
                    dot_views.add(v_dot3);
                    break;
                // Any count above 4 shows all five dots.
                default:
                    v_dot0.setVisibility(View.VISIBLE);
                    v_dot1.setVisibility(View.VISIBLE);
                    v_dot2.setVisibility(View.VISIBLE);
                    v_dot3.setVisibility(View.VISIBLE);
                    v_dot4.setVisibility(View.VISIBLE);
                    dot_views.add(v_dot0);
                    dot_views.add(v_dot1);
                    dot_views.add(v_dot2);
                    dot_views.add(v_dot3);
                    dot_views.add(v_dot4);
                    break;
            }
        }

        /**
         * Scan the image view list to find the image view with a specific tag
         */
        public static ImageView findImageViewByTag(List<ImageView> image_views,
                                                   String tag) {
            // Returns the first view whose tag equals the given tag, or null when none does.
            ImageView image_view = null;
            for (ImageView imageView : image_views) {
                if (imageView.getTag().equals(tag)) {
                    image_view = imageView;
                    break;
                }
            }
            return image_view;
        }

        /**
         * Get the id of the image resources
         *
         * @param fieldName : the fieldName of R.drawable
         */
        private int drawableIdFor(String fieldName) {
            // Any name other than the first four built-in images maps to reading_image_e.
            int id;
            if (fieldName.equals("R.drawable.reading_image_a")) {
                id = R.drawable.reading_image_a;
            } else if (fieldName.equals("R.drawable.reading_image_b")) {
                id = R.drawable.reading_image_b;
            } else if (fieldName.equals("R.drawable.reading_image_c")) {
                id = R.drawable.reading_image_c;
            } else if (fieldName.equals("R.drawable.reading_image_d")) {
                id = R.drawable.reading_image_d;
            } else {
                id = R.drawable.reading_image_e;
            }
            return id;
        }

        private void setupPager() {
            // The page listener keeps the title, the dots and currentPosition in step with the
            // page shown.
            this.viewPager.setAdapter(pagerAdapter);
            this.viewPager.setOnPageChangeListener(new PageChangeListener());
        }

        /**
         * Advances the banner page; called outside the main thread
         */
        private void showNextItem() {
            // Advances currentPosition and wraps it around the page count. It returns early with
            // no pages, so the modulo below never divides by zero.
            System.out.println("currentItem: " + currentPosition);
            int count = imageViews.size();
            if (count == 0) {
                return;
            }
            this.currentPosition += 1;
            // With 5 pages, position 4 becomes 5 % 5 = 0, which wraps back to the first page.
            currentPosition = currentPosition % count;
            // Posts an empty message to the main-thread handler, which then moves the pager to
            // currentPosition.
            autoScrollHandler.obtainMessage().sendToTarget();
        }

        /**
         * Keeps the title, the dots and currentPosition matched to the selected page, whether the
         * user swiped or auto-scroll moved it.
         */
        private class PageChangeListener implements ViewPager.OnPageChangeListener {

            private int previousPosition = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Writes a manual swipe back into currentPosition, so auto-scroll continues from
                // the page the user chose.
                BannerHolder.this.currentPosition = arg0;
                NewsItem item = items.get(arg0);
                BannerHolder.this.titleView.setText(item.getTitle());
                // Bounds check, because setItems may have left fewer dots than before and the old
                // position may no longer exist.
                if (previousPosition < dotViews.size()) {
                    dotViews.get(previousPosition).setBackgroundResource(
                            R.drawable.dot_normal);
                }
                dotViews.get(arg0).setBackgroundResource(
                        R.drawable.dot_focused);
                previousPosition = arg0;
            }

        }

        private class BannerPagerAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                // Equals the number of built ImageViews, which is capped at five.
                return BannerHolder.this.imageViews.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Tells the ViewPager that every existing page is outdated, so
                // notifyDataSetChanged rebuilds all pages from the new imageViews.
                return POSITION_NONE;
            }

            /**
             * Adds the ImageView already built for this position and returns it as the page key.
             * isViewFromObject compares that key by identity.
             */
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(imageViews.get(position));
                return imageViews.get(position);
            }

            /**
             * Removes the page view that instantiateItem added.
             */
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {

            }

            /**
             * Returns no saved state, because the pages are always rebuilt from items.
             */
            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void startUpdate(View arg0) {

            }

            @Override
            public void finishUpdate(View arg0) {

            }
        }
    }


    /**
     * Fetches the next page on a worker thread. The page index is advanced before the request and
     * rolled back on failure, so a retry asks for the same page again.
     */
    private class LoadMoreTask implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // For example, with pageIndex 1 the request asks for page 2. If it fails, the index
            // returns to 1.
            pageIndex++;
            NewsListResponse results = ReadingApi
                    .fetchRecommendList(pageIndex, context);
            if (null != results) {
                if (results.getStatus().equals("ok")) {
                    msg.what = MSG_LOAD_MORE_OK;
                    msg.obj = results;
                    Log.i("RecomFragment", "ok");
                } else if (results.getStatus().equals("empty")) {
                    msg.what = MSG_NO_MORE;
                    msg.obj = results.getStatus();
                    Log.i("RecomFragment", "empty");
                } else {
                    msg.what = MSG_LOAD_FAILED;
                    msg.obj = results.getStatus();
                    Log.i("RecomFragment", "fail1");
                    // Rolled back on failure. On "empty" it stays advanced.
                    pageIndex--;
                }
            } else {
                msg.what = MSG_LOAD_FAILED;
                Log.i("RecomFragment", "fail2");
                pageIndex--;
            }
            // Cleared before the result is sent, so loads are allowed again by the time the
            // handler updates the footer.
            loadingMore = false;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches page 1 on a worker thread. On success it resets pagination and overwrites the cached
     * list JSON that loadCachedData reads on the next start.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            NewsListResponse results = ReadingApi.fetchRecommendList(
                    1, context);

            if (null != results) {
                if (results.getStatus().equals("ok")) {
                    // A successful refresh restarts pagination, so the next load-more asks for
                    // page 2.
                    pageIndex = 1;
                    msg.what = MSG_REFRESH_OK;
                    msg.obj = results;
                    // 覆盖本地缓存
                    ReadingPrefs cache = new ReadingPrefs(getActivity());
                    // Stores the raw list JSON, so the next launch can show this list before the
                    // network responds.
                    cache.setRecommendList(results.getListJson());
                } else if (results.getStatus().equals("empty")) {
                    msg.what = MSG_NO_MORE;
                    msg.obj = results.getStatus();
                } else {
                    msg.what = MSG_LOAD_FAILED;
                    msg.obj = results.getStatus();
                }
            } else {
                msg.what = MSG_LOAD_FAILED;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the carousel on a worker thread. On status "ok" it caches the carousel JSON for
     * loadItems and sends the items to the banner; any other outcome sends MSG_REFRESH_FAILED.
     */
    private class BannerRefreshTask implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            NewsListResponse results = ReadingApi.fetchCarousel( context);
            if (null != results) {
                if (results.getStatus().equals("ok")) {
                    pageIndex = 1;
                    msg.what = MSG_BANNER_REFRESH;
                    msg.obj = results;
                    // 覆盖本地缓存
                    ReadingPrefs cache = new ReadingPrefs(getActivity());
                    // The carousel JSON cached here is what BannerHolder.loadItems reads when the
                    // banner is built again.
                    cache.setCarouselList(results.getListJson());
                } else {
                    msg.what = MSG_REFRESH_FAILED;
                }
            } else {
                msg.what = MSG_REFRESH_FAILED;
            }
            handler.sendMessage(msg);
        }
    }
    /**
     * Runs on the scheduler thread. It only advances the banner position and leaves the pager
     * change to the banner's main-thread handler.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks the banner's pager object for the length of each advance.
            synchronized (banner.viewPager) {
                banner.showNextItem();
            }
        }
    }
}
