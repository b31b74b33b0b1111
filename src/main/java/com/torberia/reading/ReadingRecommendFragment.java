/*
 * Shows a recommended-news list headed by an auto-scrolling image banner and ended by a
 * tap-to-load footer. Worker threads run RefreshTask, LoadMoreTask and LocalCacheTask, fetch
 * through ReadingApi, store successful results in ReadingPrefs and post a Message to
 * ReadingHandler, which updates items, the adapter, the refresh spinner and the footer on the main
 * thread. At start a cached list is shown at once and a refresh follows; with no cache the footer
 * is hidden until the first refresh answers. Between onStart and onStop a single-thread scheduler
 * advances the banner every 4 seconds through BannerHandler. onActivityCreated creates the
 * handler, adapter and holders that the later callbacks use.
 */
package com.torberia.reading;

import android.content.Context;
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

public class ReadingRecommendFragment extends Fragment {
    private static final String LOG_TAG = "reading";
    private Context context;
    /**
     * Main-thread handler through which every worker task reports, so all view and list changes
     * happen on the main thread.
     */
    private ReadingHandler handler;
    /**
     * Passed to RecomAdapter; ReadingHandler clears or appends to this same list and then calls
     * notifyDataSetChanged.
     */
    private List<NewsItem> items = new ArrayList<>();
    /**
     * Message codes sent by the worker tasks; any code not matched below falls into the failure
     * branch of ReadingHandler.
     */
    private static final int MSG_INIT_DATA = 0;
    private static final int MSG_REFRESH_OK = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    private static final int MSG_FAILED = 4;
    private static final int MSG_EMPTY = 5;
    private static final int MSG_CACHE_OK = 6;
    private static final int MSG_CACHE_FAILED = 7;
    /**
     * Created in each onStart and shut down in onStop, so the banner only auto-scrolls while the
     * fragment is started.
     */
    private ScheduledExecutorService scheduler;

    RecyclerView recyclerView;
    RecomAdapter adapter;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;

    /**
     * Last list page fetched: reset to 1 by a successful refresh, raised before each load-more
     * request and lowered again when that request fails.
     */
    int page = 1;

    View rootView; // fragment的根视图
    BannerHolder banner;
    FooterHolder footer;
    /**
     * Written on every scroll by RecommendLoadMoreScrollListener and compared with the adapter's
     * item count to detect reaching the end of the list.
     */
    int lastVisiblePosition = 0;
    private ArrayList<HashMap<String, Object>> pageMaps = new ArrayList<HashMap<String, Object>>();
    /**
     * Set when no cached list exists; while set the footer is hidden, any refresh reply makes it
     * visible again, and only a successful refresh clears the flag.
     */
    private boolean initialLoading = false;

    public static Fragment newInstance() {
        ReadingRecommendFragment fragment = new ReadingRecommendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reading_recom_recylerview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before loadInitialData and the refresh listener, both of which end up posting
        // messages to it.
        handler = new ReadingHandler(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_vertical);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // Header and footer are inflated without a parent, which drops layout params, so
        // full-width params are set by hand.
        View headView = View.inflate(getActivity(), R.layout.reading_recom_headview, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Building the holder already loads cached or default carousel items and sets up the
        // pager.
        banner = new BannerHolder(headView, getActivity());

        View footerView = View.inflate(getActivity(), R.layout.common_pulldown_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer = new FooterHolder(footerView, new FooterClickListener(this));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecommendSpacingItemDecoration(this));
        // Footer starts visible; loadInitialData hides it again when there is no cached list.
        footer.setFooterVisibility(View.VISIBLE);
        // RecomAdapter gets the items list together with the prebuilt banner and footer holders
        // and the RecyclerView.
        adapter = new RecomAdapter(items, banner, footer, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Tracks the last visible row on each scroll and calls loadMore when scrolling stops at
        // the end.
        recyclerView.addOnScrollListener(new RecommendLoadMoreScrollListener(this));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new RecommendRefreshListener(this));

        // Runs last because it needs handler, refreshLayout and footer, all set up above.
        loadInitialData();
    }

    @Override
    public void onStart() {
        // A fresh executor each start because a shut-down executor cannot be reused; the first
        // banner advance comes 2 seconds later, then one every 4 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 每间隔4秒发送一条消息，以切换下一张图片
        scheduler.scheduleAtFixedRate(new AutoScrollTask(),2,4, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // shutdown stops future auto-scroll runs, though a run already in progress may still
        // finish.
        scheduler.shutdown();
        super.onStop();
    }

    /**
     * Shared entry point for the footer click and the scroll listener.
     */
    final void loadMore() {
        startLoadMore();
    }

    /**
     * Starts two independent threads: RefreshTask reloads page 1 of the list and LocalCacheTask
     * reloads the banner carousel, so their replies can arrive in either order.
     */
    final void refreshData() {
        RefreshTask refreshTask = new RefreshTask();
        new Thread(refreshTask).start();
        LocalCacheTask localCacheTask = new LocalCacheTask();
        new Thread(localCacheTask).start();
    }

    /**
     * Static with a WeakReference so queued messages do not keep a destroyed fragment alive; a
     * message arriving after the fragment is collected is dropped.
     */
    private static class ReadingHandler extends Handler {
        WeakReference<ReadingRecommendFragment> outerRef;

        ReadingHandler(ReadingRecommendFragment fragment) {
            outerRef = new WeakReference<ReadingRecommendFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            ReadingRecommendFragment fragment = outerRef.get();
            if (fragment == null) {
                return;
            }
            NewsListResponse response = null;
            switch (msg.what) {
                // Replaces the list with the cached response parsed by loadInitialData.
                case MSG_INIT_DATA: // init ok
                    response = (NewsListResponse) msg.obj;
                    fragment.items.clear();
                    fragment.items.addAll(toItemList(response));
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    break;
                // Page 1 replaces every item; after an empty-cache start this first success also
                // clears initialLoading and shows the footer.
                case MSG_REFRESH_OK:
                    fragment.items.clear();
                    response = (NewsListResponse) msg.obj;
                    fragment.items.addAll(toItemList(response));
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);

                    if (fragment.initialLoading) {
                        fragment.initialLoading = false;
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }
                    fragment.footer.statusText.setText("加载更多"); // 恢复原状
                    fragment.footer.progressBar.setVisibility(View.GONE);
                    break;
                // Appends the new page to the end; LoadMoreTask has already advanced page.
                case MSG_LOAD_MORE_OK:
                    // successfully loaded more news item
                    response = (NewsListResponse) msg.obj;
                    fragment.items.addAll(toItemList(response));
                    fragment.adapter.notifyDataSetChanged();

                    fragment.footer.statusText.setText("加载更多"); // 恢复原状
                    fragment.footer.progressBar.setVisibility(View.GONE);
                    break;
                // Fresh carousel items rebuild the banner, and isInitial false makes the pager
                // adapter reload its pages.
                case MSG_CACHE_OK:
                    response = (NewsListResponse) msg.obj;
                    List<NewsItem> l = toItemList(response);
                    fragment.banner.updateItems(toItemList(response), false);
                    break;
                // Banner keeps whatever items it already shows.
                case MSG_CACHE_FAILED:
                    break;
                // Reached from refresh or load-more when the response status is "empty"; items
                // stay as they are and the footer shows the no-more label.
                case MSG_EMPTY:
                    // nothing more to load
                    Toast.makeText(fragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    if (fragment.initialLoading) {
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }

                    fragment.footer.progressBar.setVisibility(View.GONE);
                    fragment.footer.statusText.setText("没有更多了");
                    break;
                // Covers a null response, any status other than "ok" or "empty", and unknown
                // codes; items are kept and the footer returns to its tappable idle state.
                case MSG_FAILED:
                default: // network problem
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshLayout.setRefreshing(false);
                    Toast.makeText(fragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    if (fragment.initialLoading) {
                        fragment.footer.setFooterVisibility(View.VISIBLE);
                    }
                    fragment.footer.progressBar.setVisibility(View.GONE);
                    fragment.footer.statusText.setText("加载更多"); // 恢复原状
                    break;
            }

        }

    }

    /**
     * With a cached list it shows it at once through MSG_INIT_DATA and posts a refresh 100 ms
     * later; without one it hides the footer, sets initialLoading and posts ForcedRefreshTask.
     * Unparseable cache JSON leaves response null, so nothing is shown but the refresh still runs.
     */
    private void loadInitialData() {
        NewsListResponse response = null;
        String data = new ReadingPrefs(getActivity()).getRecommendList();
        if (data != null && !data.equals("")) { // cache exists
            try {
                JSONArray json = new JSONArray(data);
                response = new NewsListResponse(getActivity(), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Message msg = handler.obtainMessage();
            msg.what = MSG_INIT_DATA;
            msg.obj = response;
            if (response != null) {
                handler.sendMessage(msg);
            }

            refreshLayout.setRefreshing(true);
            // Runs the refresh 100 ms later on the main thread, after this setup has returned.
            new Handler().postDelayed(new RecommendInitialRefreshTask(this), 100);
        } else {
            initialLoading = true;
            footer.setFooterVisibility(View.INVISIBLE);
            new Handler().postDelayed(new ForcedRefreshTask(this), 100);
        }

    }

    /**
     * Copies the response's items into a new ArrayList, so callers can clear or extend the result
     * without changing the response's own list.
     */
    public static List<NewsItem> toItemList(NewsListResponse response) {
        List<NewsItem> itemList = new ArrayList<>();
        for (NewsItem item : response.getItems()) {
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Banner header: a ViewPager of at most 5 images with a title and up to 5 indicator dots.
     * updateItems rebuilds items, imageViews and dotViews together, and the pager adapter, page
     * listener and auto-scroll all read those lists.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        List<ImageView> imageViews;
        private List<View> dotViews;
        private List<NewsItem> items;

        ViewPager viewPager;
        /**
         * Page shown or about to be shown; written by advance on the scheduler thread and by the
         * page listener, and read by BannerHandler.
         */
        int currentPosition = 0;
        private TextView titleView;
        private ImageLoader imageLoader = new ImageLoader();

        Context context;
        private BannerPagerAdapter pagerAdapter;
        /**
         * Created along with the holder, so it is bound to the looper of the thread building it,
         * the main thread here.
         */
        private Handler autoScrollHandler = new BannerHandler(this);

        private View headView;

        public BannerHolder(View headView, Context context) {
            super(headView);
            this.headView = headView;
            this.context = context;
            viewPager = (ViewPager) headView.findViewById(R.id.vp);
            titleView = (TextView) headView.findViewById(R.id.tv_title);
            // loadData runs while pagerAdapter is still null, which is why it passes isInitial
            // true: updateItems then skips pagerAdapter.notifyDataSetChanged.
            loadData(headView, context);
            pagerAdapter = new BannerPagerAdapter();
            setupPager();
        }

        /**
         * Uses cached carousel JSON when present and otherwise the five bundled default items; a
         * JSON parse error also falls back to the defaults.
         */
        public void loadData(View view, Context context) {
            List<NewsItem> data = null;
            String dataStr = new ReadingPrefs(context).getCarouselList();
            if (dataStr == null || dataStr.equals("")) { // not cached yet, set to default
                data = createDefaultItems(context);
            } else { // cached data exists
                try {
                    JSONArray json = new JSONArray(dataStr);
                    data = toItemList(new NewsListResponse(context, json, true));
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = createDefaultItems(context);
                }
            }
            Log.d("reading", "wwww" + data.size());
            updateItems(data, true); // 需调用adapter.notifyDataSetChanged();,当前初始条件不符合.
        }

        /**
         * cache not exist, put in default values.
         */
        private List<NewsItem> createDefaultItems(Context context) {
            // Image urls starting with R.drawable mark bundled images; updateItems checks that
            // prefix and toDrawableRes maps the string to a resource id.
            NewsItem item = new NewsItem(context);
            item.setTitle("女生节：你许愿了吗");
            item.setImageUrl("R.drawable.reading_image_a");
            item.setLink("http://news.example/news/71616.html");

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

            List<NewsItem> data = new ArrayList<>(5);
            data.add(item);
            data.add(item2);
            data.add(item3);
            data.add(item4);
            data.add(item5);
            return data;
        }

        /**
         * Refills items, builds one ImageView for each of at most the first 5 items, updates dots
         * and title, and notifies the pager unless isInitial. Example: 7 items give 5 image views,
         * 5 visible dots and the title of item 0.
         */
        public void updateItems(List<NewsItem> data, boolean isInitial) {
            // The first call adopts the given list as is; later calls copy the new data into the
            // existing list.
            if (items == null) {
                items = data;
            } else {
                items.clear();
                items.addAll(data);
            }
            if (imageViews == null) {
                imageViews = new ArrayList<>();
            } else {
                imageViews.clear();
            }
            if (dotViews == null) {
                dotViews = new ArrayList<>();
            } else {
                dotViews.clear();
            }
            int total = items.size();
            Log.d(LOG_TAG, "total=" + total);
            for (int i = 0; i < total; i++) {
                Log.d(LOG_TAG, "i=" + i);
                // 最多显示5张图片
                if (i >= 5) {
                    break;
                }
                NewsItem item = items.get(i);
                ImageView view = new ImageView(context);
                view.setTag(item.getImageUrl()); // set url as image imageviews' tag 可以一指定url,就可以区分本地图片和网络图片了
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(view);

                // Bundled images are set at once; others go through ImageLoader, which may return
                // a drawable now or deliver it later to BannerImageCallback, matched by the url
                // tag set above.
                if (item.getImageUrl().startsWith("R.drawable")) { // local image.
                    view.setImageResource(toDrawableRes(item.getImageUrl()));
                } else {
                    Drawable drawable = imageLoader.loadBigImage(item.getImageUrl(), context, new BannerImageCallback(this));
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    }
                }

                final String title = item.getTitle();
                final String link = item.getLink();
                // Each view gets its own listener holding this item's link and title.
                view.setOnClickListener(new BannerItemClickListener(this, link, title));
            }
            // Passes the full item count, not the capped view count; any count above 4 shows all
            // five dots.
            updateDots(dotViews, items.size(), headView);
            if (items.size() > 0) {
                titleView.setText(items.get(0).getTitle());
            }
            // On the initial call pagerAdapter does not exist yet.
            if (!isInitial) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Shows the first total dots, at most five, hides the rest and appends the shown ones in
         * order to dotViews, which the page listener indexes by page position. Example: total 3
         * shows dot0 to dot2 and hides dot3 and dot4.
         */
        public void updateDots(List<View> dotViews, int total, View root) {
            if (dotViews == null) {
                dotViews = new ArrayList<>();
            }
            View dot0 = root.findViewById(R.id.v_dot0);
            View dot1 = root.findViewById(R.id.v_dot1);
            View dot2 = root.findViewById(R.id.v_dot2);
            View dot3 = root.findViewById(R.id.v_dot3);
            View dot4 = root.findViewById(R.id.v_dot4);
            switch (total) {
                case 0:
                    dot0.setVisibility(View.GONE);
                    dot1.setVisibility(View.GONE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    break;
                case 1:
                    dot0.setVisibility(View.VISIBLE);
                    dot1.setVisibility(View.GONE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dotViews.add(dot0);
                    break;
                case 2:
                    dot0.setVisibility(View.VISIBLE);
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dotViews.add(dot0);
                    dotViews.add(dot1);
                    break;
                case 3:
                    dot0.setVisibility(View.VISIBLE);
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dotViews.add(dot0);
                    dotViews.add(dot1);
                    dotViews.add(dot2);
                    break;
                case 4:
                    dot0.setVisibility(View.VISIBLE);
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.GONE);
                    dotViews.add(dot0);
                    dotViews.add(dot1);
                    dotViews.add(dot2);
                    dotViews.add(dot3);
                    break;
                default:
                    dot0.setVisibility(View.VISIBLE);
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dotViews.add(dot0);
                    dotViews.add(dot1);
                    dotViews.add(dot2);
                    dotViews.add(dot3);
                    dotViews.add(dot4);
                    break;
            }
        }

        /**
         * Linear search by tag equality; returns null when no view still carries that url, for
         * example after its image has already loaded and its tag was cleared.
         */
        public static ImageView findImageView(List<ImageView> views, String tag) {
            for (ImageView view : views) {
                if (view.getTag().equals(tag)) {
                    return view;
                }
            }
            return null;
        }

        /**
         * Maps the four strings for images a to d to their resources; any other string yields
         * reading_image_e.
         */
        private int toDrawableRes(String drawableStr) {
            if (drawableStr.equals("R.drawable.reading_image_a")) {
                return R.drawable.reading_image_a;
            } else if (drawableStr.equals("R.drawable.reading_image_b")) {
                return R.drawable.reading_image_b;
            } else if (drawableStr.equals("R.drawable.reading_image_c")) {
                return R.drawable.reading_image_c;
            } else if (drawableStr.equals("R.drawable.reading_image_d")) {
                return R.drawable.reading_image_d;
            } else {
                return R.drawable.reading_image_e;
            }
        }

        private void setupPager() {
            // 填充ViewPager的数据适配器
            viewPager.setAdapter(pagerAdapter);
            // The listener keeps the title and the focused dot in step with the shown page.
            viewPager.setOnPageChangeListener(new BannerPageListener());
        }

        /**
         * Called on the scheduler thread, so it only computes the next index and leaves the page
         * switch to autoScrollHandler on the main thread.
         */
        private void advance() {
            System.out.println("currentItem: "+currentPosition);
            // Wraps around: with 5 images the index goes 4 → 0. With no images it does nothing.
            int size = imageViews.size();
            if (size == 0) {
                return;
            }
            currentPosition = (currentPosition + 1) % size;
            autoScrollHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
        }

        /**
         * previousPosition remembers which dot to reset; moving from page 2 to page 3 sets dot 2
         * back to normal and marks dot 3 focused.
         */
        private class BannerPageListener implements ViewPager.OnPageChangeListener {
            private int previousPosition = 0;
            public void onPageSelected(int position) {
                currentPosition = position;
                // updateItems makes imageViews and dotViews both min(items, 5) long, so every page
                // position is also a valid index into items and dotViews.
                NewsItem item = items.get(position);
                titleView.setText(item.getTitle());
                dotViews.get(previousPosition).setBackgroundResource(R.drawable.dot_normal);
                dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
                previousPosition = position;
            }

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        }

        /**
         * Serves imageViews directly as pages; returning POSITION_NONE makes notifyDataSetChanged
         * drop and recreate every page, so rebuilt image views replace the old ones.
         */
        private class BannerPagerAdapter extends PagerAdapter {
            public int getCount() {
                return imageViews.size();
            }

            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            public void finishUpdate(View container) {
            }

            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            public Parcelable saveState() {
                return null;
            }

            public void startUpdate(View container) {
            }

            /**
             * The ImageView itself is returned as the page key, which is what isViewFromObject
             * compares against.
             */
            public Object instantiateItem(View container, int position) {
                ((ViewPager)container).addView(imageViews.get(position));
                return imageViews.get(position);
            }

            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView((View)object);
            }
        }
    }

    /**
     * Footer row whose progress bar and status text ReadingHandler and startLoadMore change
     * directly; the whole footer layout takes clicks.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView statusText;
        private LinearLayout footerLayout;

        public FooterHolder(View view, View.OnClickListener listener) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pulldown_footer_loading);
            statusText = (TextView) view.findViewById(R.id.pulldown_footer_text);
            footerLayout = (LinearLayout) view.findViewById(R.id.footer_layout);
            footerLayout.setOnClickListener(listener);
        }

        public void setFooterVisibility(int visibility) {
            if (footerLayout != null) {
                footerLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * 处理运行在子线程的“加载更多”task
     */
    private class LoadMoreTask implements Runnable {
        /**
         * Runs on a worker thread: page is advanced before fetching and restored on failure, so a
         * failed load-more retries the same page. Example: page 2 requests page 3, and a null
         * reply sets page back to 2; on "empty" the advanced page is kept.
         */
        public void run() {
            Message msg = handler.obtainMessage();
            ++page;
            NewsListResponse response = ReadingApi.fetchRecommendList(page, context); // new data
            if (response != null) {
                if (response.getStatus().equals("ok")) { // has more data
                    msg.what = MSG_LOAD_MORE_OK;
                    msg.obj = response;
                    Log.i("reading", "ok");
                } else if (response.getStatus().equals("empty")) { // nothing more
                    msg.what = MSG_EMPTY;
                    msg.obj = response.getStatus();
                    Log.i("reading", "empty");
                } else { // error occured
                    --page;
                    msg.what = MSG_FAILED;
                    msg.obj = response.getStatus();
                    Log.i("reading", "fail1");
                }
            } else { // null
                --page;
                msg.what = MSG_FAILED;
                Log.i("reading", "fail2");

            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Switches the footer to its loading state on the calling UI thread before the worker starts.
     */
    private void startLoadMore() {
        // set footer to loading
        footer.progressBar.setVisibility(View.VISIBLE);
        footer.statusText.setText("正在加载...");

        LoadMoreTask task = new LoadMoreTask();
        new Thread(task).start();
    }

    /**
     * 处理运行在子线程的“刷新”task
     */
    private class RefreshTask implements Runnable {
        /**
         * Always fetches page 1; only an "ok" reply resets page and stores the list JSON in
         * ReadingPrefs, which loadInitialData reads on the next start.
         */
        public void run() {
            Message msg = handler.obtainMessage();
            NewsListResponse response = ReadingApi.fetchRecommendList(1, context); // new data
            if (response != null) {
                if (response.getStatus().equals("ok")) {
                    page = 1; // reset page counter
                    msg.what = MSG_REFRESH_OK;
                    msg.obj = response;

                    ReadingPrefs prefs = new ReadingPrefs(getActivity());
                    prefs.setRecommendList(response.getListJson());
                } else if (response.getStatus().equals("empty")) { // nothing more
                    msg.what = MSG_EMPTY;
                    msg.obj = response.getStatus();
                } else { // error occured
                    msg.what = MSG_FAILED;
                    msg.obj = response.getStatus();
                }
            } else { // null
                msg.what = MSG_FAILED;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 处理运行在子线程的“更新本地缓存”task
     */
    private class LocalCacheTask implements Runnable {
        /**
         * Fetches carousel items; an "ok" reply is stored in ReadingPrefs for
         * BannerHolder.loadData on the next creation and sent to rebuild the banner now, and any
         * other outcome sends MSG_CACHE_FAILED, which the handler ignores.
         */
        public void run() {
            Message msg = handler.obtainMessage();
            NewsListResponse response = ReadingApi.fetchCarousel(context); // new data
            if (response != null) {
                if (response.getStatus().equals("ok")) {
                    page = 1; // reset page counter
                    msg.what = MSG_CACHE_OK;
                    msg.obj = response;

                    ReadingPrefs prefs = new ReadingPrefs(getActivity());
                    prefs.setCarouselList(response.getListJson());
                } else {
                    msg.what = MSG_CACHE_FAILED;
                }
            } else { // null
                msg.what = MSG_CACHE_FAILED;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        // Rebinds the rows each time the fragment comes back to the foreground.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * 处理滚动图时间和效果
     */
    private class AutoScrollTask implements Runnable {

        /**
         * Runs on the scheduler thread every 4 seconds; advance then hands the actual page change
         * to the main thread.
         */
        @Override
        public void run() {
            synchronized(banner.viewPager) {
                banner.advance(); // 通过Handler切换图片
            }
        }

    }
}
