/*
 * Shows six navigation tiles sized for two columns. Tapping a tile opens News_content_activity
 * with the tile's tag (0–5) as "current" when the network is available, otherwise it calls
 * setNetwork. CountReflesh fetches a count and a page total for each of six channel values on a
 * worker thread and posts them to handler, which appends them to countList. Tile sizes are
 * computed in pixels, converted to dip, and SizeAjust converts them back to pixels.
 */
package com.torberia.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.assistant.BadgeView;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.DensityConversion;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻导航按钮界面的Fragment
 * 
 *
 */
public class News_navigation_fragment extends Fragment {
	/**
	 * Six tiles. Each tile's tag is its index, which is passed on as "current".
	 */
	private TextView zhxwImg,wbdImg,xyshImg,jzzxImg,renwuImg,shenduImg;
	private MyListener myListener;
	private Intent intent;
	/**
	 * Appended to by handler and never cleared.
	 */
	private List<Count> countList=new ArrayList<Count>();
	/**
	 * Indexed in the same order as the loop in CountReflesh.
	 */
	private int[] channel={3,48,9,30,4,5};
	
	private Thread mThread;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			List<Count> cList = (List<Count>) msg.obj;
			countList.addAll(cList);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_navigation,container,false);
		zhxwImg = (TextView)v.findViewById(R.id.zzxw_txt);
		wbdImg=(TextView)v.findViewById(R.id.wbd_txt);
		xyshImg=(TextView)v.findViewById(R.id.xysh_txt);
		jzzxImg=(TextView)v.findViewById(R.id.jzzx_txt);
		renwuImg=(TextView)v.findViewById(R.id.renwu_img);
		shenduImg=(TextView)v.findViewById(R.id.shendu_img);
		
		// Screen width minus 40 dip, halved for two columns. At 2 px per dip, 720 px gives
		// (720-80)/2 = 320 px.
		int toWidth=(ScreenSize.SCREENWIDTH-DensityConversion.Dip_To_Px(40))/2;
		// Two thirds of the height left after 45 dip, split into three rows, minus 10 dip. At 2 px
		// per dip, 1280 px gives about (1190*2/3)/3 - 20 ≈ 244 px.
		float temp=((ScreenSize.SCREENHEIGHT-DensityConversion.Dip_To_Px(45))*2/3/3 -
				DensityConversion.Dip_To_Px(10));
		int toHeight=(int)temp;
		// Converted to dip before SizeAjust, which turns them back into pixels for LayoutParams.
		toWidth=DensityConversion.Px_TO_Dip(toWidth);
		toHeight=DensityConversion.Px_TO_Dip(toHeight);
		
		SizeAjust(zhxwImg,toWidth,toHeight);
		SizeAjust(wbdImg,toWidth,toHeight);
		SizeAjust(xyshImg,toWidth,toHeight);
		SizeAjust(jzzxImg,toWidth,toHeight);
		SizeAjust(renwuImg,toWidth,toHeight);
		SizeAjust(shenduImg,toWidth,toHeight);
		
		myListener=new MyListener();
		
		// Tags 0–5 identify the tile in MyListener.
		zhxwImg.setTag(0);
		zhxwImg.setOnClickListener(myListener);
		wbdImg.setTag(1);
		wbdImg.setOnClickListener(myListener);
		xyshImg.setTag(2);
		xyshImg.setOnClickListener(myListener);
		jzzxImg.setTag(3);
		jzzxImg.setOnClickListener(myListener);
		renwuImg.setTag(4);
		renwuImg.setOnClickListener(myListener);
		shenduImg.setTag(5);
		shenduImg.setOnClickListener(myListener);
		return v;
	}
	
	private void CountReflesh(){
		mThread=new Thread(new Runnable(){
			 @Override
			 public void run() {     
				try {
					List<Count> cList = new ArrayList<Count>();
					for(int i=0;i<6;i++){
						// One request per channel value, each with a fixed id of 100.
						String apiURL="/news/count?channel="+Integer.toString(channel[i])+"&id="+Integer.toString(100);
						String reply = ConnectServer.GetInfo(getActivity(), "http://api.host.example:9250", apiURL);
						// A null or empty reply is retried once, but only if the network is
						// available.
						if(reply==null||reply.equals("")){
							if(ConnectServer.isNetworkAvailable(getActivity()))
								reply=ConnectServer.GetInfo(getActivity(), "http://api.host.example:9250", apiURL);
						}
						// Expects "count,pages", e.g. "12,3" gives count 12 and pages 3.
						String[] t=reply.split(",");
						Count count=new Count();
						count.setCount(Integer.parseInt(t[0]));
						count.setPages(Integer.parseInt(t[1]));
						cList.add(count);
					}
					
				 Message msg = handler.obtainMessage(0);
	             msg.obj = cList;
				 msg.sendToTarget();
				} catch (Exception e) {
				e.printStackTrace();
				}					
			}
		});
		// The thread is created either way but only started when the network is available.
		if(ConnectServer.isNetworkAvailable(getActivity())){
			mThread.start();
		}
	}
	public class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(ConnectServer.isNetworkAvailable(getActivity())){
				intent=new Intent();
				int tag=(Integer) v.getTag();
				intent.setClass(getActivity(), News_content_activity.class);
				intent.putExtra("current",tag);
				startActivity(intent);
			}
			else {
				ConnectServer.setNetwork(getActivity());
			}
		}
	}
	
	/**
	 * Width and height are in dip and converted to pixels before the same params object is set
	 * back on the view.
	 */
	public void SizeAjust(View tv,int width,int height){
		ViewGroup.LayoutParams lp=tv.getLayoutParams();
		lp.width=DensityConversion.Dip_To_Px(width);
		lp.height=DensityConversion.Dip_To_Px(height);
		tv.setLayoutParams(lp);
	}
	
	/**
	 * Badge with a fixed text of "0", position 1, margin 15 and a green background.
	 */
	public void setBadgeView(View v){
		BadgeView badge=new BadgeView(getActivity(), v);
		badge.setText("0");
		badge.setBadgePosition(1);
		badge.setBadgeMargin(15);
		badge.setBadgeBackgroundColor(Color.parseColor("#A4C639"));
	}
}
