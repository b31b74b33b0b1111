/*
 * Shows a channel's news as a pull-down list, filling it from a local cache first and then from
 * the network. loadData fills the list from up to ten cached entries. When none are cached and the
 * network is up, it starts countsRunnable, which fetches the page count and hands it to
 * countsHandler, which starts loadDataRunnable to fetch pages pages-1 and pages-2 and rewrite the
 * cache. Pull gestures start network work on new threads, and each fetched list comes back through
 * handler, which changes dataList and tells the adapter and PullDownView. Fields pages, pageUp and
 * pageDown are shared across these threads and decide which page number each kind of fetch asks
 * for.
 */
package com.torberia.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.solo.pulldown.PullDownView;
import com.torberia.adapter.ImageAndTextDoubleListAdapter;
import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class News_renwu_fragment extends Fragment {
	/**
	 * Message codes for handler: a load replaces the list, a refresh prepends to it and a more
	 * request appends to it.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private View v;
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	private ImageAndTextDoubleListAdapter adapter;
	private ListView mListView;
	/**
	 * Holds the argument minus one until a server count arrives, then the server's page count;
	 * loadDataRunnable reads pages-1 and pages-2 from it.
	 */
	private int pages;
	private int channel;
	private PullDownView mPullDownView;
	private List<ImageAndText> list;
	/**
	 * pageUp is the last page asked for by refreshRunnable and pageDown the last asked for by
	 * getMoreRunnable; both are seeded from pages in onActivityCreated.
	 */
	private int pageUp;
	private int pageDown;
	/**
	 * Set by NewInstance; onActivityCreated falls back to the host activity when it is null, as it
	 * is when the fragment is created without NewInstance.
	 */
	Context context;
	private SharedPreferences sp;

	/**
	 * The context is kept on the instance, while pages and channel go into the arguments bundle
	 * that onCreateView reads back.
	 */
	public static Fragment NewInstance(int pages, int channel, Context context) {
		News_renwu_fragment ncf = new News_renwu_fragment();
		ncf.context = context;
		Bundle args = new Bundle();
		args.putInt("pages", pages);
		args.putInt("channel", channel);
		ncf.setArguments(args);
		return ncf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.news_renwu, container, false);
		pages = getArguments() != null ? getArguments().getInt("pages") : null;
		channel = getArguments() != null ? getArguments().getInt("channel")
				: null;
		// The stored value is one less than the argument: an argument of 5 gives pages 4, so
		// onActivityCreated then sets pageUp to 4 and pageDown to 3.
		pages--;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullDownView = (PullDownView) v.findViewById(R.id.pull_down_view_test);
		mListView = mPullDownView.getListView();
		mListView.setDivider(null);
		if (context == null)
			context = getActivity();
		adapter = new ImageAndTextDoubleListAdapter(context, dataList, mListView);
		mListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 0);
		pageUp = pages;
		pageDown = pages - 1;
		// Runs only after the adapter is set, because loadData notifies it and may start the
		// network chain.
		loadData();

		mPullDownView
				.setOnPullDownListener(new News_renwu_fragment.myPullDownListener());
	}

	/**
	 * onRefresh starts a full reload through countsRunnable rather than refreshRunnable; when
	 * offline, both callbacks only show a network-error toast.
	 */
	class myPullDownListener implements PullDownView.OnPullDownListener {

		@Override
		public void onRefresh() {
			if (ConnectServer.isNetworkAvailable(context)) {
				new Thread(countsRunnable).start();
			} else {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onMore() {
			if (ConnectServer.isNetworkAvailable(context)) {
				new Thread(getMoreRunnable).start();
			} else {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Rebuilds dataList from the cache that loadDataRunnable writes, under keys item0 to item9
	 * with Id, Title, ImageUrl and ImageSize suffixes. Reading stops at the first missing Id,
	 * which defaults to -1, so three cached items give a list of three.
	 */
	public void loadData() {
		dataList.clear();
		for (int i = 0; i < 10; i++) {
			String t = "item" + Integer.toString(i);
			ImageAndText iat = new ImageAndText();
			SharedPreferences sp0 = context.getSharedPreferences("Column"
					+ Integer.toString(5), 0);
			iat.setID(sp0.getInt(t + "Id", -1));
			iat.setText(sp0.getString(t + "Title", ""));
			iat.setImageUrl(sp0.getString(t + "ImageUrl", ""));
			iat.setImageSize(sp0.getLong(t + "ImageSize", 1));
			if (iat.getID() == -1)
				break;
			dataList.add(iat);
		}
		adapter.notifyDataSetChanged();
		mPullDownView.notifyDidLoad();
		Log.e("list_size", Integer.toString(dataList.size()));
		// An empty cache starts the network chain only while online; offline the list stays empty.
		if (dataList.size() == 0) {
			if (ConnectServer.isNetworkAvailable(context)) {
				Log.e("haihiahia", "heheheh");
				new Thread(countsRunnable).start();
			}
		}
	}

	/**
	 * Expects a reply of the form count,pages; for "42,5" the Count gets count 42 and pages 5. A
	 * null or empty reply is fetched once more if the network is up.
	 */
	Runnable countsRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String API = "/news/count?channel=" + Integer.toString(channel)
						+ "&id=" + Integer.toString(100); // 获取当前类型下的新闻的总数
				String result = ConnectServer.GetInfo(context,
						"http://server.example:9250", API);
				if (result == null || result.equals("")) {
					if (ConnectServer.isNetworkAvailable(context)) {
						result = ConnectServer.GetInfo(context,
								"http://server.example:9250", API);
					}
				}
				// A second empty or null reply throws here and is handled by the catch, which sends
				// an empty load message so the spinner stops and the list stays as it was.
				String[] t = result.split(",");
				Count count = new Count();
				count.setCount(Integer.parseInt(t[0]));
				count.setPages(Integer.parseInt(t[1]));
				Message msg = countsHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = count;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(WHAT_DID_LOAD_DATA).sendToTarget();
			}
		}
	};

	/**
	 * Runs on the handler's thread and updates pages there before starting the thread that reads
	 * it.
	 */
	Handler countsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Count count = (Count) msg.obj;
			pages = count.getPages();
			Log.e("pages", Integer.toString(pages));
			new Thread(loadDataRunnable).start();
		}
	};

	/**
	 * Fetches page pages-1 and then page pages-2 and joins them in that order, so with pages 5 it
	 * requests pages 4 and 3.
	 */
	Runnable loadDataRunnable = new Runnable() {
		@Override
		public void run() {
			List<ImageAndText> tempList = News_GetList.getList(channel,
					pages - 1, context);
			Log.e("loadData", "started");
			// An empty page is asked for once more while the network is up.
			if (tempList.size() == 0
					&& ConnectServer.isNetworkAvailable(context)) {
				tempList = News_GetList.getList(channel, pages - 1, context);
			}
			Log.e("tempListSize", Integer.toString(tempList.size()));
			List<ImageAndText> tempList2 = News_GetList.getList(channel,
					pages - 2, context);
			if (tempList2.size() == 0
					&& ConnectServer.isNetworkAvailable(context)) {
				tempList2 = News_GetList.getList(channel, pages - 2, context);
			}
			Log.e("tempListSize2", Integer.toString(tempList2.size()));
			tempList.addAll(tempList2);
			int lastId = tempList.isEmpty() ? -1 : tempList.get(0).getID();
			// Caches at most the first ten joined items as item0 to item9; a shorter result leaves
			// any older entries beyond its end in place.
			for (int i = 0; i < 10 && i <= tempList.size() - 1; i++) {
				String t = "item" + Integer.toString(i);
				ImageAndText iat = tempList.get(i);
				// Requires context to be a FragmentActivity.
				FragmentActivity act = (FragmentActivity) context;
				sp = act.getSharedPreferences("Column"
						+ Integer.toString(5), 0);
				sp.edit().putInt(t + "Id", iat.getID()).commit();
				sp.edit().putString(t + "Title", iat.getText()).commit();
				sp.edit().putString(t + "ImageUrl", iat.getImageUrl()).commit();
				sp.edit().putLong(t + "ImageSize", iat.getImageSize()).commit();
			}
			Message msg = handler.obtainMessage(WHAT_DID_LOAD_DATA);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	/**
	 * Asks for the page after pageUp. An empty reply puts pageUp back, so the next call asks for
	 * the same page; otherwise the first item's ID is saved under column5 in the LastId
	 * preferences.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			List<ImageAndText> tempList = new ArrayList<ImageAndText>();
			pageUp++;
			tempList = News_GetList.getList(channel, pageUp, context);
			if (tempList.size() == 0) {
				pageUp--;
			} else {
				int lastId = tempList.get(0).getID(); // 获取刷新获得的新闻的最新的新闻标号
				sp = context.getSharedPreferences("LastId", 0);
				sp.edit().putInt("column5", lastId).commit();
			}
			Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	/**
	 * Steps pageDown back one page before fetching, so with pageDown 3 the first call requests
	 * page 2; handler appends the result.
	 */
	Runnable getMoreRunnable = new Runnable() {
		@Override
		public void run() {
			List<ImageAndText> tempList = new ArrayList<ImageAndText>();
			pageDown--;
			tempList = News_GetList.getList(channel, pageDown, context);
			Message msg = handler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so every
	 * change to dataList happens here while the runnables only fetch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// msg.obj is null when countsRunnable failed; in that case only the refresh
				// indicator is stopped.
				if (msg.obj != null) {
					dataList.clear();
					list = (List<ImageAndText>) msg.obj;
					Log.e("loadData_handle", "started");
					if (!list.isEmpty()) {
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_REFRESH:
				list = (List<ImageAndText>) msg.obj;
				// Refresh results are inserted at the top, above the items already shown.
				dataList.addAll(0, list);
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				list = (List<ImageAndText>) msg.obj;
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};

}
