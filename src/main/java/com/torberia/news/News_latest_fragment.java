/*
 * Lists the latest news titles in a pull-down list. onActivityCreated binds a SimpleAdapter over
 * dataList and starts loadData, which fetches the latest list on a worker thread, or rebuilds it
 * from the "LatestNews" preferences when there is no network. Each worker posts a list of title,
 * id and channel maps to handler, and dataList is only changed there, on the UI thread. A
 * pull-down refresh puts a fetched page at the top, and a fetch-more adds one at the end. Tapping
 * a row opens News_details_activity with the article id and a column number derived from its
 * channel, and onDestroy saves the first ten rows.
 */
package com.torberia.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solo.pulldown.PullDownView;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class News_latest_fragment extends Fragment {
	
	private View v;
	private ListView mListView;
	private PullDownView mPullDownView;
	private List<HashMap<String, Object>> list;
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
    /**
     * Holds the last column chosen in onItemClick and keeps it between taps. It starts at 9, which
     * changeTitleStyle treats as its default case.
     */
    private int column = 9;
    private int pageUp = 1;
    private int pageDown = 1;
    private static final int WHAT_DID_LOAD_DATA = 0;

    /**
     * Synchronized because both pull listeners call it from their own worker threads. Each call
     * returns a new page number, and the first call returns 2.
     */
    private synchronized int nextPage(){
        return ++pageUp;
    }
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;

    private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.news_latest, container, false);
		TextView tv = (TextView)v.findViewById(R.id.title_txt);
		LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		// The layout params object is changed in place before the view is first laid out, giving
		// the title half the screen width.
		tvParams.width = ScreenSize.SCREENWIDTH/2;
		return v;
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mPullDownView = (PullDownView) v.findViewById(R.id.pull_down_view_test);
		mListView = mPullDownView.getListView();
		adapter = new SimpleAdapter(getActivity(),dataList,R.layout.news_latest_item,new String[]{"title"},
				new int[] {R.id.newstitle});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new ItemClickListener());
		mPullDownView.enableAutoFetchMore(true, 0);
		loadData();
		mPullDownView.setOnPullDownListener(new myPullDownListener());
	}
	
	/**
	 * Fills dataList from at most ten saved entries. It stops at the first index whose title comes
	 * back as the "error" default value.
	 */
	public void DefaultLoad(){
		SharedPreferences sp0 = getActivity().getSharedPreferences("LatestNews", 0);
		for(int i = 0; i < 10; i++){
			HashMap<String, Object> map =  new HashMap<String, Object>();
			String t = Integer.toString(i);
			String title = sp0.getString("item"+t+"title", "error");
			if(title == "error")
				break;
			map.put("title", title);
			map.put("id", sp0.getString("item"+t+"id", "0"));
			map.put("channel", sp0.getString("item"+t+"channel", "9"));
			dataList.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	class myPullDownListener implements PullDownView.OnPullDownListener{

		/**
		 * Fetches the next page of channel 9 on a worker thread. The handler puts the result above
		 * the current rows.
		 */
		public void onRefresh() {
			
			new Thread(new Runnable() {
				
				public void run() {
					int page = nextPage();
					List<ImageAndText> tList = News_GetList.getList(9,page,getActivity());
					List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String ,Object>>();
					for(int i = 0 ; i < tList.size(); i++){
						HashMap<String,Object> map = new HashMap<String, Object>();
						map.put("title",tList.get(i).getText());
						map.put("id", tList.get(i).getID());
						map.put("channel", tList.get(i).getChannel());
						tempList.add(map);
					}
					Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = tempList;
					msg.sendToTarget();
				}
			}).start();
		}

		/**
		 * Fetches the next page the same way as onRefresh, but the handler appends the result
		 * below the current rows.
		 */
		public void onMore() {
			new Thread(new Runnable() {
				
				public void run() {
						int page = nextPage();
						List<ImageAndText> tList = News_GetList.getList(9,page,getActivity());
						List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String ,Object>>();
						for(int i = 0 ; i < tList.size(); i++){
							HashMap<String,Object> map = new HashMap<String, Object>();
							map.put("title",tList.get(i).getText());
							map.put("id", tList.get(i).getID());
							map.put("channel", tList.get(i).getChannel());
							tempList.add(map);
						}
						Message msg = handler.obtainMessage(WHAT_DID_MORE);
						msg.obj = tempList;
						msg.sendToTarget();
				}
			}).start();
		}
		}
	
	public void loadData(){
		new Thread(new Runnable() {
			public void run() {
				List<ImageAndText> tList;
				if(ConnectServer.isNetworkAvailable(getActivity()))
					tList = News_GetList.getLatestList(getActivity());
				else{
					// These keys match the ones onDestroy writes, including "Channel".
					tList = new ArrayList<ImageAndText>();
					// Offline, exactly ten items are always built; any unsaved entry reads as
					// title "null" with id 0 and channel 0.
					for(int i = 0; i < 10; i++){
						ImageAndText temp = new ImageAndText();
						String t = "item"+Integer.toString(i);
						sp = getActivity().getSharedPreferences("LatestNews", 0);
						temp.setText(sp.getString(t+"Title", "null"));
						temp.setID(sp.getInt(t+"Id", 0));
						temp.setChannel(sp.getInt(t+"Channel", 0));
						tList.add(temp);
					}
				}
				List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String ,Object>>();
				for(int i = 0 ; i < tList.size(); i++){
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("title",tList.get(i).getText());
					map.put("id", tList.get(i).getID());
					map.put("channel", tList.get(i).getChannel());
					tempList.add(map);
				}
				Message msg = handler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = tempList;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler(){
		
		// Runs on the UI thread, so each change to dataList is followed there by
		// notifyDataSetChanged. Each case then tells the PullDownView that its operation has
		// finished.
		public void handleMessage(Message msg){
			switch(msg.what){
			case WHAT_DID_LOAD_DATA:
				
				if(msg.obj!=null){
					list = (List<HashMap<String, Object>>) msg.obj;
					// An empty first load leaves any rows already shown in place.
					if(!list.isEmpty()){
						dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				list = (List<HashMap<String, Object>>) msg.obj;
				// Refresh results go in at index 0, so the newest page sits above the older rows.
				dataList.addAll(0,list);
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				list = (List<HashMap<String, Object>>) msg.obj;
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), News_details_activity.class);
			HashMap<String, Object> chosen = dataList.get(position);
			int id1 = (Integer)chosen.get("id");
			intent.putExtra("id", id1);
            // 频道号映射为栏目序号
            switch((Integer)chosen.get("channel")){
            // An unlisted channel leaves column at its previous value.
            case 3:
            	column = 0;
            	break;
            case 48:
            	column = 1;
            	break;
            case 9:
            	column = 2;
            	break;
            case 30:
            	column = 3;
            	break;
            case 4:
            	column = 4;
            	break;
            case 5:
            	column = 5;
            	break;
            }
            intent.putExtra("column",column);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Saves at most the first ten rows. With 25 rows, item0 to item9 are written; with 3 rows,
	 * only item0 to item2 are written, and higher entries from an earlier save stay as they were.
	 */
	public void onDestroy(){
		super.onDestroy();
		int len;
		if(dataList.size()>10)
			len = 10;
		else
			len = dataList.size();
		for(int i = 0; i < len; i++){
			String t = "item"+Integer.toString(i);
			sp = getActivity().getSharedPreferences("LatestNews", 0);
			sp.edit().putString(t+"Title", dataList.get(i).get("title").toString()).commit();
			sp.edit().putInt(t+"Id", (Integer)dataList.get(i).get("id")).commit();
			sp.edit().putInt(t+"Channel", Integer.parseInt(dataList.get(i).get("channel").toString())).commit();
		}
	}
}
