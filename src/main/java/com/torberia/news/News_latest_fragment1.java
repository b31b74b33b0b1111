/*
 * Shows a list of news titles: on activity creation it fills the list from ten cached slots in the
 * "LatestNews" preferences, then, if the network is available, fetches a fresh list on a worker
 * thread and hands it to handler, which replaces the rows on the main thread. Tapping a row opens
 * News_details_activity with the row's id and a column index chosen from its channel. On destroy,
 * up to ten rows are written back to the same slots for the next launch. The adapter, handler,
 * click listener and onDestroy all share one dataList instance.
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

import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 最近浏览Fragment，进入News首先看到的界面
 * 
 *
 */
public class News_latest_fragment1 extends Fragment {
	/**
	 * Root view from onCreateView, reused in onActivityCreated to find the list, so onCreateView
	 * must run first.
	 */
	private View v;
	private SimpleAdapter adapter;
	private ListView mListView;
	private SharedPreferences sp;
	/**
	 * Given to the SimpleAdapter, so it is cleared and refilled in place and never replaced. Each
	 * map holds "title", "id" and "channel", but only "title" is shown.
	 */
	private List<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * A field, not a local, so a channel the switch does not match keeps the column from the
	 * previous tap, or 9 before any match.
	 */
	private int column=9;
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The list built by loadData's worker thread.
			List<ImageAndText> tList = (List<ImageAndText>)msg.obj;
			List<HashMap<String,Object>> tempList = new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<tList.size();i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("title", tList.get(i).getText());
				map.put("id",tList.get(i).getID());
				map.put("channel", tList.get(i).getChannel());
				tempList.add(map);
			}
			// The list is changed here on the main thread and then followed by
			// notifyDataSetChanged, so the adapter sees the new rows.
			dataList.clear();
			dataList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.news_latest1, container, false);
		TextView tv = (TextView)v.findViewById(R.id.title_txt);
		LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		// Half the screen width, e.g. 720 px gives 360 px.
		tvParams.width = ScreenSize.SCREENWIDTH/2;
		return v;
	}
	
	    @Override   
	    public void onActivityCreated(Bundle savedInstanceState) {   
	            super.onActivityCreated(savedInstanceState); 
	            mListView = (ListView) v.findViewById(R.id.latest_list);
	        	
	        	adapter = new SimpleAdapter(getActivity(), dataList,
	    				R.layout.news_latest_item, 
	    				new String[] { "title"},
	    				new int[] {R.id.newstitle}
	    		);
	    		mListView.setAdapter(adapter);
	    		mListView.setOnItemClickListener(new ItemClickListener());
	    		// Cached rows first; the network result replaces them later if it arrives.
	    		DefaultLoad();
	    		loadData();
	    }

	    /**
	     * Reads slots item0 to item9. A missing key gives title "null" with id and channel 0, so
	     * there are always ten rows, even on first launch.
	     */
	    public void DefaultLoad(){
	    	List<ImageAndText> tList = new ArrayList<ImageAndText>();
	    	for(int i=0;i<10;i++){
	    		ImageAndText temp = new ImageAndText();
	    		String t="item"+Integer.toString(i);
	    		
	    		sp = getActivity().getSharedPreferences("LatestNews", getActivity().MODE_PRIVATE);
	    		
	    		temp.setText(sp.getString(t + "Title", "null"));
	    		temp.setID(sp.getInt(t+"Id", 0));
	    		temp.setChannel(sp.getInt(t+"Channel", 0));
	    		tList.add(temp);
	    	}
	    	
	    	List<HashMap<String,Object>> tempList = new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<tList.size();i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("title", tList.get(i).getText());
				map.put("id",tList.get(i).getID());
				map.put("channel", tList.get(i).getChannel());
				tempList.add(map);
			}
			dataList.clear();
			dataList.addAll(tempList);
	    	
	    }
	    
	    /**
	     * Does nothing when offline, so the cached rows stay.
	     */
	    public void loadData(){
	    	if(ConnectServer.isNetworkAvailable(getActivity())){
	    	new Thread(new Runnable(){
	    		public void run(){
	    			List<ImageAndText> tList = News_GetList.getLatestList(getActivity());
	    			Message msg = handler.obtainMessage(0);
	    			msg.obj = tList;
	    			msg.sendToTarget();
	    		}
	    	}).start();
	    	}
	    }
	    
	    private class ItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), News_details_activity.class);
				// The position indexes dataList directly, because the adapter's rows are the same
				// list.
				HashMap<String,Object> chosen = dataList.get(position);
				int id1= (Integer)chosen.get("id");
				intent.putExtra("id", id1);
				// Maps a channel to a column, e.g. channel 30 gives column 3 and channel 3 gives
				// column 0.
				switch((Integer)chosen.get("channel")){
					case 48:
						column=1;
						break;
					case 30:
						column=3;
						break;
					case 4:
						column=4;
						break;
					case 3:
						column=0;
						break;
					case 9:
						column=2;
						break;
					case 5:
						column=5;
						break;
				}
				intent.putExtra("column", column);
				startActivity(intent);	
			}
		}
	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    	// Saves at most ten rows to match DefaultLoad's ten slots. With 25 rows, item0 to
	    	// item9 are written. With 4 rows, only item0 to item3 are overwritten and the other
	    	// slots keep older values.
	    	int len=10;
	    	if(dataList.size()<=10) len = dataList.size();
	    	for(int i=0;i<len;i++){
	    		String t = "item"+Integer.toString(i);
	    		sp = getActivity().getSharedPreferences("LatestNews", getActivity().MODE_PRIVATE);
	    		sp.edit().putString(t+"Title", dataList.get(i).get("title").toString()).commit();
	    		sp.edit().putInt(t+"Id", (Integer)dataList.get(i).get("id")).commit();
	    		sp.edit().putInt(t+"Channel", (Integer)dataList.get(i).get("channel")).commit();
	    	}
	   }
}
