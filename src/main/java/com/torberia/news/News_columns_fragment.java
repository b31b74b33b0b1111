/*
 * Shows one news column as a pull-down list, first from a per-column SharedPreferences cache and,
 * when that cache is empty or the user pulls to refresh, from the server. Loading runs as a chain:
 * countsRunnable asks the server for the column's page count, countsHandler stores it and starts
 * loadDataRunnable, which fetches the two newest pages, rewrites the cache and posts the list to
 * handler. Pulling up runs getMoreRunnable, which fetches the page at pageDown and moves it one
 * page older each time. Worker threads only build their own lists, and dataList, which backs the
 * adapter, is changed in loadData and in handler on the UI thread.
 */
package com.torberia.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solo.pulldown.PullDownView;
import com.torberia.adapter.ImageAndTextListAdapter;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.DensityConversion;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class News_columns_fragment extends Fragment{
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Backing list handed to the adapter in onActivityCreated; it is cleared and refilled in place
	 * rather than replaced, so the adapter keeps seeing the same list object.
	 */
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	private ImageAndTextListAdapter adapter; 
	private List<ImageAndText> list;
	/**
	 * pageUp is the newest page index reached by a refresh fetch, and pageDown is the next older
	 * page that getMoreRunnable will fetch.
	 */
	private int pageUp;
	private int pageDown;
	/**
	 * Latest page count from the server, set by countsHandler; loadDataRunnable fetches pages-1
	 * and pages-2 from it.
	 */
	private  int pages;
	/**
	 * channel is sent to the server in every request, while column picks the cache file name
	 * "Column<column>".
	 */
	private  int channel;
	private int column;
	private SharedPreferences sp;
	private View v;// inflated in onCreateView, used in onActivityCreated

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Stores the context directly on the instance and only column and channel in the arguments;
	 * when the framework re-creates the fragment without this method, context is null and
	 * onActivityCreated falls back to the activity.
	 */
	public static Fragment NewInstance(int column,int pages,int channel,Context context) {
		News_columns_fragment ncf = new News_columns_fragment();
		ncf.context=context;
		Bundle args = new Bundle();
		args.putInt("column",column );
		args.putInt("channel",channel );
		ncf.setArguments(args);
		return ncf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.news_renwu, container, false);
		// A missing arguments bundle leaves both values at 0, which selects the cache file
		// "Column0".
		column = getArguments() != null ? getArguments().getInt("column") : 0;
		channel = getArguments() != null ? getArguments().getInt("channel") : 0;
		// On a fresh instance pages is still 0, so this gives -1 and pageDown -3; loadData later
		// resets pageDown from the cached page count.
		pages--;
		pageDown = pages - 2;

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (context == null) context = getActivity();

		try {
				mPullDownView = (PullDownView) (v.findViewById(R.id.pull_down_view_test));
			
			mListView = mPullDownView.getListView();
					try {  
						Drawable dividerRes = context.getResources().getDrawable(R.drawable.double_line_listview_divider);
					    mListView.setDivider(dividerRes);  
					} catch (Exception e) {  
					        e.printStackTrace();  
					}   
					// The 2 dp height is converted to pixels and set outside the inner try, so it
					// still applies if the drawable lookup fails.
					mListView.setDividerHeight(DensityConversion.Dip_To_Px(2));
			adapter = new ImageAndTextListAdapter(context, dataList, mListView);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new ItemClickListener());
			// 设置是否自动获得更多数据
			mPullDownView.enableAutoFetchMore(true, 0);
			// 初始化并刷新列表
			pageUp=pages;
			// loadData reads the cache synchronously on this thread and only goes to the network
			// when the cache yields no items.
			loadData();
			mPullDownView.setOnPullDownListener(new myPullDownListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds dataList from the cache file "Column<column>": itemNum gives the count, and each
	 * item i is read from the keys item<i>Id, item<i>Title, item<i>ImageUrl and item<i>ImageSize,
	 * the same keys loadDataRunnable writes. Example: with itemNum 3 the keys item0Id to item2Id
	 * are read; an Id that is missing reads as -1 and ends the loop, so a partly written cache
	 * shows only its leading items.
	 */
	public void loadData(){
		SharedPreferences sp0=context.getSharedPreferences("Column"+Integer.toString(column), 0);
		int itemNum=sp0.getInt("itemNum",0); 
		// Cached pages minus 3 matches the pageDown that loadDataRunnable set when it wrote this
		// cache, since it stored the two newest pages pages-1 and pages-2.
		pageDown=sp0.getInt("pages", 0)-3;
		dataList.clear();
		for(int i=0;i<itemNum;i++){
			String t="item"+Integer.toString(i);
			ImageAndText iat=new ImageAndText();
			sp0=context.getSharedPreferences("Column"+Integer.toString(column), 0);
			iat.setID(sp0.getInt(t+"Id", -1));
			iat.setText(sp0.getString(t+"Title", ""));
			iat.setImageUrl(sp0.getString(t+"ImageUrl",""));
			iat.setImageSize(sp0.getLong(t+"ImageSize", 1));
			if(iat.getID()==-1) break;
			dataList.add(iat);
		}
		adapter.notifyDataSetChanged();
	
		
		mPullDownView.notifyDidLoad();
		Log.e("list_size",Integer.toString(dataList.size()));
		// An empty cache with a network starts the server chain; with no network the list stays
		// empty.
		if(dataList.size()==0){
			if(ConnectServer.isNetworkAvailable(context)){
				Log.e("haihiahia","heheheh");
				new Thread(countsRunnable).start();
			}
		}
		
		
	}

	/**
	 * position indexes dataList, which lines up with the adapter's rows because both use that same
	 * list.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener { // 为列表的item增加监听事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(context, News_details_activity.class);
			intent.putExtra("column", column);
			intent.putExtra("id", dataList.get(position).getID());
			News_columns_fragment.this.startActivity(intent);

		}
	}
	
	  /**
	   * The reply is read as two comma-separated integers, the first stored as count and the
	   * second as the page count; for example a reply of "230,12" yields pages 12. A null or empty
	   * reply is requested once more while the network is reported available.
	   */
	  Runnable countsRunnable = new Runnable(){//得到最新一页的页数
	    	@Override
	    	public void run() {
	    		try {
	    			String apiURL = "/news/count?channel=" + Integer.toString(channel) + "&id=" + Integer.toString(100);
					String reply = ConnectServer.GetInfo(context, "http://server.news-portal.example:9250", apiURL);
					
					if(reply == null || reply.equals("")){
						if(ConnectServer.isNetworkAvailable(context))
							reply = ConnectServer.GetInfo(context, "http://server.news-portal.example:9250", apiURL);
					}			
					// A null reply throws here and is caught below, so the list is not reloaded.
					String t[] = reply.split(",");
					Count count = new Count();
					count.setCount(Integer.parseInt(t[0]));
					count.setPages(Integer.parseInt(t[1]));
					Message msg = countsHandler.obtainMessage(0);
					msg.obj = count;
					msg.sendToTarget();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					handler.obtainMessage(WHAT_DID_LOAD_DATA).sendToTarget();
				} catch (Exception e) {			
					e.printStackTrace();
					handler.obtainMessage(WHAT_DID_LOAD_DATA).sendToTarget();
				}
	    	}
	    };
	    
	    /**
	     * Created while the fragment is constructed, so handleMessage runs on that thread; it only
	     * records pages before starting the worker that fetches them.
	     */
	    Handler countsHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		Count count = (Count) msg.obj;
	    		pages = count.getPages();
	    		Log.e("pages",Integer.toString(pages));
	    		new Thread(loadDataRunnable).start();// Load data with the latest page
	    	}	    	
	    };
	    
	    /**
	     * Runs on a worker thread. Each of the two newest pages is re-requested once if it comes
	     * back empty and the network is reported available.
	     */
	    Runnable loadDataRunnable = new Runnable(){//用于加载数据
	    	@Override
	    	public void run() {
	    		// With pages 12 this fetches page 11 and then page 10, and tempList keeps the
	    		// newer page's items first.
	    		List<ImageAndText> tempList = News_GetList.getList(channel, pages-1, context);
	    		Log.e("loadData","started");
	    		if(tempList.size()==0 && ConnectServer.isNetworkAvailable(context)){
	    			tempList = News_GetList.getList(channel, pages-1, context);	
	    		}
	    		Log.e("tempListSize",Integer.toString(tempList.size()));
	    		List<ImageAndText> tempList2 = News_GetList.getList(channel, pages-2, context);
	    		if(tempList2.size()==0 && ConnectServer.isNetworkAvailable(context)){
	    			tempList2 = News_GetList.getList(channel, pages-2, context);	
	    		}
	    		Log.e("tempListSize2",Integer.toString(tempList2.size()));
	    		// With pages 12, pageDown becomes 9, the next older page for onMore.
	    		pageDown=pages-3;
	    		tempList.addAll(tempList2);  //add the first two page
	    		
	    		// Returns when both pages are empty, which ends the thread before the cache is
	    		// overwritten.
	    		if(tempList.isEmpty()){
	    			handler.obtainMessage(WHAT_DID_LOAD_DATA).sendToTarget();
	    			return;
	    		}
	    		// The cache is written with one commit per value: itemNum and pages go first, then
	    		// each item under the keys loadData reads.
	    		sp=context.getSharedPreferences("Column"+Integer.toString(column), 0);
	    		sp.edit().putInt("itemNum", tempList.size()).commit();
				sp.edit().putInt("pages",pages).commit();
	    		
			    for(int i=0;i<tempList.size();i++){
			    	String t="item"+Integer.toString(i);
			    	ImageAndText iat=tempList.get(i);
			    	sp=context.getSharedPreferences("Column"+Integer.toString(column), 0);
			    	sp.edit().putInt(t+"Id", (iat.getID())).commit();
			    	sp.edit().putString(t+"Title",iat.getText()).commit();
			    	sp.edit().putString(t+"ImageUrl",iat.getImageUrl()).commit();
			    	sp.edit().putLong(t+"ImageSize", iat.getImageSize()).commit();
			    }
	    		// The combined list goes to handler, which replaces the contents of dataList with
	    		// it.
	    		Message msg = handler.obtainMessage(WHAT_DID_LOAD_DATA);
	    		msg.obj = tempList;
	    		msg.sendToTarget();
	    	}
	    };
	    
	    //刷新：获取较新的一页
		Runnable refreshRunnable = new Runnable(){
			@Override
			public void run() {
				List<ImageAndText> newsList = new ArrayList<ImageAndText>();
				// pageUp is raised before the fetch and lowered again if that page comes back
				// empty, so it only stays on a page that returned items.
				pageUp=pageUp+1;
				newsList = News_GetList.getList(channel, pageUp, context);
				if(newsList.size()==0) pageUp=pageUp-1;
				else{
					// The first item's Id is stored in the "LastId" file under the fixed key
					// column5, whatever this fragment's column is.
					int lastId = newsList.get(0).getID();
					sp = context.getSharedPreferences("LastId", 0);
					sp.edit().putInt("column5", lastId).commit();
				}
				Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = newsList;
				msg.sendToTarget();
			}
		};
			
		//加载更多：获取较旧的一页
		Runnable getMoreRunnable = new Runnable(){
			@Override
			public void run() {
				List<ImageAndText> newsList = new ArrayList<ImageAndText>();
				// pageDown is lowered after the fetch, also when the page comes back empty.
				newsList = News_GetList.getList(channel, pageDown, context);
				pageDown=pageDown-1;
				Message msg = handler.obtainMessage(WHAT_DID_MORE);
				msg.obj = newsList;
				msg.sendToTarget();
			}
		};

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					// A null obj marks a failed load, so the list is kept and only the refresh
					// indicator is closed.
					if (msg.obj != null) {
						dataList.clear();
						list = (List<ImageAndText>) msg.obj;
						Log.e("loadData_handle","started");
			    		if(!list.isEmpty()){
			    			dataList.addAll(list);
			    			adapter.notifyDataSetChanged();
			    		}			
					}
					mPullDownView.notifyDidRefresh();
					break;

				case WHAT_DID_REFRESH:
					list = (List<ImageAndText>) msg.obj;
					// Refresh results are newer, so they go in front of the current items.
					dataList.addAll(0, list);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidRefresh();
					break;

				case WHAT_DID_MORE:
					list = (List<ImageAndText>) msg.obj;
					// Older pages are appended below the current items.
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * Pull to refresh reruns the whole count-then-load chain, which replaces the list with the
		 * two newest pages instead of adding to it, while pulling up fetches one older page; both
		 * show a long toast instead when no network is reported.
		 */
		class myPullDownListener implements PullDownView.OnPullDownListener {
			@Override
			public void onRefresh() {
				if(ConnectServer.isNetworkAvailable(context))
				new Thread(countsRunnable).start();
				else Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onMore() {
				if(ConnectServer.isNetworkAvailable(context))
				new Thread(getMoreRunnable).start();
				else Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();

			}
		}
	

}
