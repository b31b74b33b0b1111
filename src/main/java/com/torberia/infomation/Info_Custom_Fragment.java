/*
 * Shows one paged list, activity or notice depending on type, and opens Info_Details_Activity for
 * a tapped row. If the arguments carry cached JSON, it is parsed into mStrings at once. A
 * background Load then always fetches the page count and the page with that number, replaces the
 * rows and caches the reply in MyPreference. More pages come from LoadMore, which walks
 * currentPage down toward 1 and appends rows; it is started by tapping the footer, by an idle
 * scroll onto the footer, or after a refresh that gave fewer than five rows. Worker threads post
 * results to UIHandler, which changes mStrings and the views on the main thread, while currentPage
 * and listString are shared between both sides.
 */
package com.torberia.infomation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info_Custom_Fragment extends SherlockFragment implements AbsListView.OnScrollListener {
	private String type;
	private Context mContext;
    private static final String TAG = "com.torberia.bus.main";
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    /**
     * Message codes for UIHandler. LoadMore also sends 100, and both that code and DOWNLOAD_FAIL
     * land in the handler's default failure branch.
     */
    private static final int DOWNLOAD_FAIL = 4;
    SimpleAdapter adapter;
    String activityPageCount;
    String noticePageCount;

    private ProgressBar bigBar;

    /**
     * Row maps behind the SimpleAdapter. The list object is never replaced, only cleared and
     * refilled, so the adapter keeps reading the same list.
     */
    private ArrayList<HashMap<String, Object>> mStrings = new ArrayList<HashMap<String, Object>>();
    private ListView mListView;

   
    
    /**
     * The cached list JSON goes into arguments, so loadData shows it immediately. type is also
     * kept in the Bundle.
     */
    public static SherlockFragment newInstance(String listJson,String type) {
    	Info_Custom_Fragment cf =new Info_Custom_Fragment();
    	// type is set on the instance for immediate use, but onCreate reads it again from the
    	// arguments, which the framework keeps when it recreates the fragment.
    	cf.type=type;
       //  Bundle 是一个键值对的映射
        //  提供各种方法来写入和检索各种数据类型的数据
        // 可以把 Bundle 当成一个特殊的 HashMap 用
         Bundle args = new Bundle();  
         args.putString("listJson", listJson);   
         args.putString("type", type);
         cf.setArguments(args);
         
         return cf;
 }
    
    /**
     * Only the type is set in arguments, so loadData shows nothing until the background Load returns.
     */
    public static SherlockFragment newInstance(String type) {
        Info_Custom_Fragment cf =new Info_Custom_Fragment();
        cf.type=type;
        Bundle args = new Bundle();
        args.putString("type", type);
        cf.setArguments(args);
        return cf;
    }
    private UIHandler mUIHandler;
    /**
     * Number of the page most recently loaded. Load sets it to the server's count and shows that
     * page, and each LoadMore steps it down by one, so with a count of 3 the pages come as 3, 2,
     * 1. A value of 0 means the count is not known yet.
     */
    int currentPage=0;
    
    /**
     * Last raw reply from Load. LoadMore treats an ERROR in it as a failure, and UIHandler clears
     * it after a refresh or a more reply.
     */
    String listString="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        if(getArguments()!=null) type=getArguments().getString("type");
        
    }
    
 
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in v because onActivityCreated looks up its children there.
        v = inflater.inflate(R.layout.info_custom_fragment, container, false);
        return v;
} 
    private ProgressBar smallBar;
    TextView loadTx;
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUIHandler = new UIHandler(this);
        // Footer row holding a small spinner and a text; tapping the text calls loadMore.
        loadMore=getActivity().getLayoutInflater().inflate(R.layout.pulldown_footer,null);
        loadTx=(TextView)loadMore.findViewById(R.id.pulldown_footer_text);
        loadMore.setVisibility(View.GONE);
        smallBar=(ProgressBar)loadMore.findViewById(R.id.pulldown_footer_loading);
        loadTx.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View arg0) {
    			loadMore(type);
    		}
    		
    	});
        
        bigBar=(ProgressBar)v.findViewById(R.id.info_progress);                       
        adapter=new SimpleAdapter(mContext,mStrings,R.layout.info_list_item,
        		new String[]{"heading","display"},
        		new int[]{R.id.infoheading,R.id.display});
        mListView =(ListView) v.findViewById(R.id.notice_list);
        // The footer is added before setAdapter, which older ListView versions require. It is then
        // made INVISIBLE, so it takes space but shows nothing until UIHandler makes it visible on
        // the first data.
        mListView.addFooterView(loadMore);
        loadMore.setVisibility(View.INVISIBLE);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 try {					
					 // Positions count only rows in mStrings, so a tap on the footer is past the
					 // end; get then throws and the catch just prints it. The count and source
					 // extras carry the prefixed text built in GetData, not the raw values.
					 HashMap<String,Object> map = mStrings.get(position);
	                 //Intent 是在不同 Activity 之间传递数据的桥梁
	                    Intent intent = new Intent();
	                    intent.setClass(getActivity(),
	                              Info_Details_Activity.class);
	                    // 添加跳转该活动的数据
	                     intent.putExtra("id", map.get("id").toString());
	                     intent.putExtra("type",type);
	                     intent.putExtra("count", map.get("count").toString());
	                     intent.putExtra("source", map.get("source").toString());
	                    startActivity(intent);    
	                            
	         } catch (Exception e) {
	            e.printStackTrace();
	      }
				
			}
			
		});
        mListView.setOnScrollListener(this);	
        // Called last, after mUIHandler and the adapter exist, since it may fill mStrings and post
        // a message at once.
        loadData();   
}  
    private void loadData(){   	   
    	
    	// Cached rows are added directly during this main-thread call. The LOAD_DATA message then
    	// only shows the footer, hides the big progress bar and notifies the adapter.
    	if(this.getArguments()!=null&&this.getArguments().getString("listJson")!=null){
       	 String listJson=this.getArguments().getString("listJson");
       	 Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
         	mStrings.addAll(GetData(listJson));
         	
        	mUIHandler.sendMessage(msg);   	 
       	}
     	
     	
     	// The network load starts whether or not cached rows were shown, and its refresh reply
     	// replaces them.
     	Load d=new Load();
    	Thread t=new Thread(d);
    	t.start();   	
    }
    /**
     * Builds row maps from a JSON array of objects with title, id, date, count and source. The
     * array is read from its last element to its first, so the last server item comes first in the
     * result. An empty string gives an empty list, and on a JSONException the rows converted
     * before it are returned.
     */
    public ArrayList<HashMap<String, Object>> GetData(String listJson){
    	ArrayList<HashMap<String, Object>> arrayList=new ArrayList<HashMap<String, Object>>();
    	if(listJson.length()==0){
    		
    		return(new ArrayList<HashMap<String, Object>>());
    	}
    	
    	
    	try {
			JSONArray arrayJson=new JSONArray(listJson);
			
			for(int i=arrayJson.length()-1;i>=0;i--){
				JSONObject tempJson=arrayJson.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("heading", tempJson.getString("title"));
				map.put("id",tempJson.getString("id") );
				map.put("display",
		                "时间："+
						tempJson.getString("date")+"    "+
						"点击量:"+tempJson.getString("count")
						);
				map.put("date",
		                "发布时间："+
						tempJson.getString("date"));
				map.put("count","点击量："+tempJson.getString("count"));
				map.put("source", "来源："+tempJson.getString("source"));
				arrayList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 	
    	return arrayList;
    }
    
    private String getPage(String type){
    	// Sends the get_count request for this type and keeps the text before the first comma, so
    	// a reply of "3,x" yields "3". When that text is a number it also becomes currentPage.
    	// Otherwise currentPage keeps its value, and the text is still returned.
    	String  pagecount=ConnectServer.GetInfo(mContext, "http://api.example/?",
    			"c=" + type + "&a=get_count&id=0&access_token=ACCESS_TOKEN_PLACEHOLDER&limit=10");
    	pagecount=pagecount.split(",")[0];
    	    	
    	try{
    		currentPage=Integer.parseInt(pagecount);
    	}catch(NumberFormatException nfe){
    		nfe.printStackTrace();
    	}
    	
    	return pagecount;
    }
    private String getList(String type,String pagecount){
    	String listStr=ConnectServer.GetInfo(mContext, "http://api.example/?",
    			"c=" + type + "&a=index&access_token=ACCESS_TOKEN_PLACEHOLDER&limit=10&page=" + pagecount);
    	return listStr;	
    }
    private void loadMore(String type){
    	
    // The single | is a non-short-circuit OR with the same result here. At 0 the count is unknown
    // and LoadMore will fetch it first, and above 1 a lower page is left. At 1 or below 0, the
    // footer only says there is no more.
    if(currentPage==0|currentPage>1){
    	smallBar.setVisibility(View.VISIBLE);
      LoadMore lm=new LoadMore();
      Thread t=new Thread(lm);
      t.start(); 
      Log.i("WHUT",type+currentPage);  
    }else{
    	loadTx.setText("没有更多了");
    }
    }
    
    
    
    
    
    private class LoadMore implements Runnable {

        @Override
        public void run() {
        	Message msg=mUIHandler.obtainMessage(WHAT_DID_MORE);
        	
          	
        	// Without a known count, the count is fetched first. An ERROR in the last Load reply
        	// or in the count reply sends code 100 and leaves currentPage unchanged. The parse
        	// below repeats getPage's, so a non-numeric count is also reported as a failure.
        	if(currentPage==0)
     	   {
     	     
     	     
     	     String tem=getPage(type);
     	     if(listString.contains("ERROR")||tem.contains("ERROR")){
     	    	msg.what=100;
     	    	mUIHandler.sendMessage(msg);
     	    	return;
     	     }
     	     try{
     	    	 currentPage=Integer.parseInt(tem.split(",")[0]);
     	     }catch(NumberFormatException nfe){
     	    	 msg.what=100;
     	    	 mUIHandler.sendMessage(msg);
     	    	 return;
     	     }
     	}
        	
     	// Steps to the next lower page before requesting it; after a freshly fetched count of 3,
     	// this asks for page 2.
     	currentPage--;
     	
     	String reply=getList(type,Integer.toString(currentPage));
     	msg.obj=reply;
     	// A failed reply restores currentPage, so the same page is requested again next time. The
     	// message is still sent, with code 100, so the handler hides the spinner and reports the
     	// failure.
     	if(					
     	reply.contains("DENIED")|
		reply.startsWith("ERROR")){     		
     			msg.what=100;
     		    currentPage++;
     		}else{
     			msg.what = WHAT_DID_MORE;
     		}
     	
    	mUIHandler.sendMessage(msg);
					
         }		

    }
	
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Index of the last visible row, counting the footer, which sits at index
		// adapter.getCount().
		lastItem=firstVisibleItem+visibleItemCount-1;
	}
    
    int lastItem=0;
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Equality means the footer is the last visible row once scrolling stops. currentPage 0 is
		// excluded, so an idle scroll never starts a count fetch.
		if(lastItem==adapter.getCount()&&scrollState==SCROLL_STATE_IDLE&&currentPage != 0){
			loadMore(type);
		}
		
	}
    View loadMore,v;
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	try {
    		// Shows the full-page progress bar and reruns the same Load that loadData starts;
    		// returning true marks the item as handled.
    		bigBar.setVisibility(View.VISIBLE);
    		Load d=new Load();
        	Thread o=new Thread(d);
        	o.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return true;
	}
    @Override
    public void onResume() {
       // Redraws the list from mStrings each time the page comes back to the front.
       adapter.notifyDataSetChanged();
    	super.onResume();
    	Log.e(TAG,type + "  start onResume~~~");
    }
    /**
     * Reloads the first page from the server and caches its JSON under this fragment's type. A
     * refresh message is sent when the reply is not a failure marker, and DOWNLOAD_FAIL otherwise.
     */
    private class Load implements Runnable {

        @Override
        public void run() {
        	
        	Log.e(TAG,type + "  start Load~~~");
            Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
   
     	   String page=getPage(type);
     	  
     	   String reply=getList(type,page);
     	   // Stored before the reply is checked. After a failed Load it keeps the error reply,
     	   // because the handler clears it only on a successful refresh or more, so a LoadMore
     	   // that must fetch the count fails until then.
     	   listString=reply;
     	   msg.obj=reply;
     	   if(reply.equals("ACCESS DENIED!")|
     	   reply.startsWith("ERROR")){
     		   msg.what=DOWNLOAD_FAIL;
     		   mUIHandler.sendMessage(msg);
     	   }else {
     		 
     		// The message is posted before the reply is cached, so the cache write on this worker
     		// thread can finish after the list is already shown.
     		mUIHandler.sendMessage(msg);
     		// 保存列表Json
     		
     		MyPreference.getInstance(mContext).setInfoList(reply, type);
     		
     		
     	}
			Log.e(TAG,type + "  end Load~~~");
			
         }

	};

    private static class UIHandler extends Handler {
 
    	
    	/**
    	 * A weak reference, so a message still queued after the fragment is gone does not keep the
    	 * fragment reachable; handleMessage drops the message once the fragment has been
    	 * collected.
    	 */
    	WeakReference<Info_Custom_Fragment> icf;
    	
    	UIHandler(Info_Custom_Fragment ifcf){
    		icf=new WeakReference<Info_Custom_Fragment>(ifcf);
    	}
        @Override 
        public void handleMessage(Message msg) {      
        	
        	Info_Custom_Fragment frg=icf.get();
        	if(frg==null) return;
        	
        	Log.e(TAG,frg.type + "  handler~~~");
        	// WHAT_DID_REFRESH has no break and falls into WHAT_DID_LOAD_DATA. Both show the
        	// footer, hide the big progress bar and notify the adapter, and only a refresh goes
        	// past the check below.
        	switch (msg.what) {
        	case WHAT_DID_REFRESH:
        		frg.mStrings.clear();
        		frg.mStrings.addAll(frg.GetData((String)msg.obj));
        		frg.listString="";
        		
        	case WHAT_DID_LOAD_DATA:
        		frg.loadMore.setVisibility(View.VISIBLE);
        		frg.bigBar.setVisibility(View.GONE);
        		
        		
        		frg.adapter.notifyDataSetChanged();
        		if(msg.what != WHAT_DID_REFRESH)
        			break;
        		
        		
        		
        		// Fewer than 5 rows after a refresh starts loadMore at once for the next lower
        		// page; with currentPage at 1, that call only sets the no-more text.
        		int len=frg.mStrings.size();
        		if(len<5){
        			frg.loadMore(frg.type);
        		}
        		Toast.makeText(frg.mContext,"刷新成功",Toast.LENGTH_SHORT).show();
        		
        		break;
        	case WHAT_DID_MORE:
        		// At page 1 or below nothing lower is left, so the footer text changes now, before
        		// the rows are appended.
        		if(frg.currentPage<=1){   			
        			frg.loadTx.setText("没有更多了");
        		}
        		frg.mStrings.addAll( frg.GetData((String)msg.obj));
        		frg.listString="";
        		frg.smallBar.setVisibility(View.GONE);
        		frg.adapter.notifyDataSetChanged();
        		break;
        	// DOWNLOAD_FAIL, code 100 and any other code keep the existing rows, hide both
        	// progress bars and show a connection-failed toast.
        	default:
        		frg.adapter.notifyDataSetChanged();
        		
        		Toast.makeText(frg.mContext,"连接失败",Toast.LENGTH_SHORT).show();
        		frg.smallBar.setVisibility(View.GONE);
        		frg.bigBar.setVisibility(View.GONE);
        	}
        	
        	Log.e(TAG,frg.type + "  end handler~~~");
        	 
        }
   
    }
 
}
