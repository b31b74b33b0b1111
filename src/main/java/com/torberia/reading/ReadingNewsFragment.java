/*
 * Shows a news list that first fills from a cached JSON array, then refreshes page 1 over the
 * network and appends later pages on demand. Fetches run as RefreshTask and LoadMoreTask on one
 * shared single-thread executor, and each reports its outcome as a Message to UiHandler, which
 * alone changes the item list, adapter, spinner and footer on the main thread. The page counter
 * and the footerPending flag are shared between those tasks and the handler. onActivityCreated
 * must run before refresh or loadMore, since it creates the handler, views and adapter they use.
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
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 读下新闻的fragment
 */
public class ReadingNewsFragment extends Fragment {

	private static final String LOG_TAG = "NewsRecyleViewFragment";
	private static final int MSG_CACHE_LOADED = 0;
	private static final int MSG_REFRESH_OK = MSG_CACHE_LOADED + 1;
	private static final int MSG_LOAD_MORE_OK = MSG_REFRESH_OK + 1;
	/**
	 * MSG_ERROR is 4 and MSG_EMPTY is 5, leaving 3 unused; UiHandler has no case for MSG_ERROR, so
	 * errors reach its default branch.
	 */
	private static final int MSG_ERROR = MSG_LOAD_MORE_OK + 2;
	private static final int MSG_EMPTY = MSG_LOAD_MORE_OK + 3;

	View rootView;

	LinearLayoutManager layoutManager;
	RecyclerView recyclerView;
	NewsAdapter adapter;
	SwipeRefreshLayout refreshLayout;

	FooterViewHolder footerHolder;

	/**
	 * The adapter holds this same list; only UiHandler clears or appends to it, always on the main
	 * thread.
	 */
	private List<NewsItem> items = new ArrayList<NewsItem>();

	private UiHandler handler;
	/**
	 * Activity captured in onCreate; worker tasks pass it to ReadingApi and the handler uses it
	 * for toasts.
	 */
	private Context context;

	/** Runs refresh and load-more requests one at a time, in the order they are started. */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();


	/**
	 * RefreshTask sets this to 1 on success; LoadMoreTask raises it before each fetch and lowers
	 * it again on failure.
	 */
	int page = 1;
	/**
	 * Written by the scroll listener on every scroll and compared with the adapter's item count
	 * when scrolling stops.
	 */
	int lastVisiblePosition = 0;

	/** 缓存为空时此标志为true, 表示footer已隐藏, 刷新后需要重新显示footer */
	private boolean footerPending = false;

	public static Fragment newInstance() {
		return new ReadingNewsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		// Created before loadFromCache because that method and both worker tasks send their
		// results through it.
		handler = new UiHandler(this);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_vertical);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		//创建脚部view,adapter需要它
		View footView = View.inflate(getActivity(), R.layout.common_pulldown_footer, null);
		//脚部View设置属性
		footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		//new一个viewholder，赋予它footview，并设置点击监听
		footerHolder = new FooterViewHolder(footView, new NewsLoadMoreClickListener(this));

		// The scroll listener calls findLastVisibleItemPosition on this manager.
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addItemDecoration(new NewsSpacingItemDecoration(this));

		// The footer starts visible; loadFromCache hides it again when there is no cache.
		footerHolder.setFooterVisibility(View.VISIBLE);
		adapter = new NewsAdapter(items,footerHolder,getActivity(),recyclerView);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new NewsLoadMoreScrollListener(this));

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		refreshLayout.setOnRefreshListener(new NewsRefreshListener(this));

		// Shows cached items or hides the footer, then schedules the first network refresh 100 ms
		// later.
		loadFromCache();

	}

	/**
	 * Each call queues one more LoadMoreTask behind any pending work, and each queued task
	 * advances page by one when it runs.
	 */
	final void loadMore() {
		showFooterLoading();
	}

	/**
	 * Queued on the same worker, so it runs only after any load-more already waiting there.
	 */
	final void refresh() {
		RefreshTask refreshTask = new RefreshTask();
		WORKER.execute(refreshTask);
	}

	/**
	 * 启动后,先加载缓存,没有则刷新
	 */
	private void loadFromCache() {
		// Reads the list string that RefreshTask saves after each successful page-1 fetch.
		ReadingPrefs prefs = new ReadingPrefs(getActivity());
		String cache = prefs.getReadList();
		if (!(cache == null || cache.equals(""))) {

			// Stays null when the cached JSON does not parse, and then no cache message is sent.
			NewsListResponse response = null;
			try {
				JSONArray cacheJSONArray = new JSONArray(cache);
				response = new NewsListResponse(getActivity(), cacheJSONArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (response != null) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_CACHE_LOADED;
				msg.obj = response;
				handler.sendMessage(msg);
			}

			// 如果有缓存,显示缓存后,再刷新新数据
			refreshLayout.setRefreshing(true);
			// 延时后刷新
			new Handler().postDelayed(new InitialRefreshTask(this), 100);
		} else {
			// 无缓存,隐藏footer,再刷新
			footerPending = true;
			//footerLayout,隐藏即可
			footerHolder.setFooterVisibility(View.INVISIBLE);
			// 延时后刷新
			new Handler().postDelayed(new NewsEmptyCacheRefreshTask(this), 100);
		}
	}

	/**
	 * Fetches page 1 on WORKER and maps status "ok" to MSG_REFRESH_OK, "empty" to MSG_EMPTY, and
	 * any other status or a null response to MSG_ERROR.
	 */
	private class RefreshTask implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();

			NewsListResponse response = ReadingApi.fetchReadList(1, context);
			if (response != null) {
				if (response.getStatus().equals("ok")) {
					// Reset only on success, so after a failed refresh later load-more calls
					// continue from the old page count.
					page = 1;
					msg.what = MSG_REFRESH_OK;
					msg.obj = response;
					//更新缓存
					new ReadingPrefs(getActivity()).setReadList(response.getListJson());


				} else if (response.getStatus().equals("empty")) {
					msg.what = MSG_EMPTY;
					msg.obj = response.getStatus();


				} else {
					msg.what = MSG_ERROR;
					msg.obj = response.getStatus();
				}
			} else {
				// No obj is set in this branch; the handler's default case does not read it.
				msg.what = MSG_ERROR;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Increments page before fetching; on failure the counter is rolled back, on "empty" it is not.
	 */
	private class LoadMoreTask implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();

			// page is written on this worker thread and also by RefreshTask; WORKER runs them one at a time.
			page++;
			// E.g. after a refresh page is 1, so the first load-more asks for page 2; an error
			// puts it back to 1, so a retry asks for 2 again.
			NewsListResponse newsListResponse = ReadingApi.fetchReadList(page,context);
			if (newsListResponse != null) {
				if (newsListResponse.getStatus().equals("ok")) {
					msg.what = MSG_LOAD_MORE_OK;
					msg.obj = newsListResponse;

					Log.i(LOG_TAG, "ok");

				} else if (newsListResponse.getStatus().equals("empty")) {
					// Here page keeps its raised value, so if page 3 came back empty the next
					// load-more asks for page 4.
					msg.what = MSG_EMPTY;
					msg.obj = newsListResponse.getStatus();

					Log.i(LOG_TAG, "empty");

				} else {
					msg.what = MSG_ERROR;
					msg.obj = newsListResponse.getStatus();

					page--;
					Log.i(LOG_TAG, "fail1");

				}
			} else {
				msg.what = MSG_ERROR;

				page--;
				Log.i(LOG_TAG, "fail2");
			}

			handler.sendMessage(msg);
		}
	}

	/**
	 * 将 response 转化为 item 列表
	 */
	public static List<NewsItem> toItemList(NewsListResponse response){
		List<NewsItem> items=new ArrayList<NewsItem>();

		for (NewsItem item:response.getItems()) {
			items.add(item);
		}

		return  items;

	}

	/**
	 * Puts the footer into its loading state on the calling thread before queuing the fetch;
	 * UiHandler resets the text and hides the bar when the result arrives.
	 */
	private void showFooterLoading() {
		footerHolder.loadingBar.setVisibility(View.VISIBLE);
		footerHolder.footerText.setText("正在加载...");
		Runnable r = new LoadMoreTask();
		WORKER.execute(r);
	}

	/**
	 * Rebinds every row on each resume; the adapter exists by then because onActivityCreated runs
	 * before the first resume.
	 */
	@Override
	public void onResume() {
		// 重新显示时刷新列表
		adapter.notifyDataSetChanged();

		super.onResume();
	}


/**
 *  静态内部类UiHandler
 */
private static class UiHandler extends Handler {
	/**
	 * Weak, so queued results do not keep a destroyed fragment reachable; messages arriving after
	 * it is collected are dropped.
	 */
	WeakReference<ReadingNewsFragment> fragmentRef;

	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, here the main
	 * thread in onActivityCreated.
	 */
	UiHandler(ReadingNewsFragment fragment) {
		fragmentRef = new WeakReference<ReadingNewsFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		ReadingNewsFragment fragment = fragmentRef.get();
		if (fragment == null) {
			return;
		}

		// Cache and refresh replace the list, load-more appends, and empty and error keep it;
		// every branch except load-more stops the spinner.
		switch (msg.what){
			/**加载本地缓存*/
			case MSG_CACHE_LOADED:
				NewsListResponse cacheResp= (NewsListResponse) msg.obj;
				fragment.items.clear();
				fragment.items.addAll(toItemList(cacheResp));

				fragment.adapter.notifyDataSetChanged();
				// Handled after loadFromCache returns, so this turns off the spinner it had just
				// set; InitialRefreshTask turns it on again 100 ms later.
				fragment.refreshLayout.setRefreshing(false);
				break;

			/**刷新成功*/
			case MSG_REFRESH_OK:
				fragment.items.clear();
				NewsListResponse responseRefresh = (NewsListResponse) msg.obj;

				fragment.items.addAll(toItemList(responseRefresh));

				fragment.adapter.notifyDataSetChanged();
				fragment.refreshLayout.setRefreshing(false);

				// Shows the footer once after the first success that follows an empty cache,
				// clearing the flag so it is not repeated.
				if (fragment.footerPending) {
					fragment.footerPending = false;
					fragment.footerHolder.setFooterVisibility(View.VISIBLE);
				}

				fragment.footerHolder.footerText.setText("加载更多");
				fragment.footerHolder.loadingBar.setVisibility(View.GONE);

				break;

			/**加载更多成功*/
			case MSG_LOAD_MORE_OK:
				NewsListResponse responseLoadMore = (NewsListResponse) msg.obj;

				fragment.items.addAll(toItemList(responseLoadMore));

				fragment.adapter.notifyDataSetChanged();
				fragment.footerHolder.footerText.setText("加载更多");
				fragment.footerHolder.loadingBar.setVisibility(View.GONE);
				break;

			/**暂无更多数据，停止加载*/
			case MSG_EMPTY:
				// Both an empty refresh and an empty load-more land here, so they share this toast
				// and footer text.
				Toast.makeText(fragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
				fragment.adapter.notifyDataSetChanged();
				fragment.refreshLayout.setRefreshing(false);
				if (fragment.footerPending) {
					fragment.footerPending = false;
					fragment.footerHolder.setFooterVisibility(View.VISIBLE);
				}
				fragment.footerHolder.loadingBar.setVisibility(View.GONE);
				fragment.footerHolder.footerText.setText("没有更多了");
				break;

			/**其余情况为刷新失败，一概而论*/
			default:
				// Reached for MSG_ERROR and any code without its own case.
				fragment.adapter.notifyDataSetChanged();
				fragment.refreshLayout.setRefreshing(false);

				Toast.makeText(fragment.context, "连接失败,请检查网络连接", Toast.LENGTH_SHORT).show();

				// Unlike the other branches, this leaves footerPending true, so a later success
				// still runs the re-show step.
				if (fragment.footerPending) {
					fragment.footerHolder.setFooterVisibility(View.VISIBLE);
				}

				fragment.footerHolder.loadingBar.setVisibility(View.GONE);
				fragment.footerHolder.footerText.setText("加载更多");
				break;
		}
	}
}


	/**
	 * 脚部holder
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The enclosing fragment reads and sets these private views directly, which is allowed
		 * because this class is nested in it.
		 */
		private ProgressBar loadingBar;
		private TextView footerText;
		private LinearLayout footerLayout;

		/**
		 * The footer layout needs all three ids; footerLayout must be found here, since the click
		 * listener is set without a null check.
		 */
		public FooterViewHolder(final View itemView, View.OnClickListener listener) {
			super(itemView);
			loadingBar = (ProgressBar) itemView
					.findViewById(R.id.pulldown_footer_loading);
			footerText = (TextView) itemView
					.findViewById(R.id.pulldown_footer_text);
			footerLayout = (LinearLayout) itemView
					.findViewById(R.id.footer_layout);
			footerLayout.setOnClickListener(listener);
		}

		/**
		 * Changes only the footer_layout child, not the holder's root view.
		 */
		public void setFooterVisibility(int visibility) {
			if (footerLayout != null) {
				footerLayout.setVisibility(visibility);
			}
		}
	}

}
