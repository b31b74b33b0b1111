/*
 * Holds three static fetchers that call the same news API host through ConnectServer.GetInfo and
 * turn a "datas" JSON array into ImageAndText items. getList pages one channel, reverses the order
 * and rewrites each image path into a thumbnail request. getLatestList keeps only the title, id
 * and channel. getBannerList wraps a bare array before parsing. On a JSON error each returns the
 * items parsed so far instead of throwing.
 */
package com.torberia.news;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.DensityConversion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_GetList {
	/**
	 * The context must be an Activity, because the network warning is posted through runOnUiThread
	 * after a cast.
	 */
	public static List<ImageAndText> getList(int channel,int page,final Context context) {

		List<ImageAndText> resultList=new ArrayList<ImageAndText>();
		String apiURL= "/news/list?channel="+Integer.toString(channel)
				
				+ "&page="+Integer.toString(page);
		String msg;
		// Retries once if the reply is null and the network is reported available.
		msg=ConnectServer.GetInfo(context,"http://api-host.example:9250", apiURL);
		
		// 有网络但获取失败时重试一次
		
		if(msg==null && ConnectServer.isNetworkAvailable(context) == true)
		{
			msg=ConnectServer.GetInfo(context,"http://api-host.example:9250", apiURL);
		}
		
		// A reply containing "Exception" or "ERROR" shows the toast but is still passed on to
		// parsing below.
		if(msg==null || msg.indexOf("Exception")!=-1 ||msg.indexOf("ERROR")!=-1){
			  ((Activity)context).runOnUiThread(
		                new Runnable() {
		                    public void run() {
		                    		Toast.makeText(context, "请检查你的网络", Toast.LENGTH_LONG).show();
		                    		
		                    	}
		                });
		}

		if(msg==null){
			return resultList;
		}

		try {

			JSONArray arrayJson=(new JSONObject(msg)).getJSONArray("datas");
			// The loop runs from last to first, so a server array [A, B, C] becomes the list [C,
			// B, A].
			for(int i=arrayJson.length()-1;i>=0;i--) {
				ImageAndText tempItem=new ImageAndText();
				JSONObject tempJson=arrayJson.optJSONObject(i);

				tempItem.setText(tempJson.getString("title"));
				tempItem.setDate(tempJson.getString("time_pub"));
				tempItem.setNewsFrom(tempJson.getString("source"));
				
				tempItem.setID(  (tempJson.getInt("id"))   );
				tempItem.setCount(tempJson.getString("count"));
				tempItem.setImageSize((tempJson.getLong("image_size")) );
				
				String s = tempJson.getString("img_home");
				

			 
				//截图
				 if( !(s.equals("") || s ==null))
				 {
					 // Everything before the first "/" is dropped, and then only the last segment
					 // is URL-encoded, with "+" turned back into spaces.
					 int start=s.indexOf("/");
					 int length=s.length();
					 
					 s=s.substring(start,length);
					
						String temp;
						int m=s.lastIndexOf("/")+1;
						temp=s.substring(m);		
						s=s.substring(0,m);	
						
						try {
							// Example: "a b(1).jpg" encodes to "a+b%281%29.jpg" and then becomes
							// "a b%281%29.jpg"; the directory part, such as "/upload/", is kept
							// unchanged.
							temp = URLEncoder.encode(temp, "UTF-8");
							temp = temp.replaceAll("\\+", " ");
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						s+=temp;
					
				 // 请求缩略图
					 s="http://api-host.example:9250/thumbnail?url=http://www.site-host.example"+s;
					 // The requested thumbnail size is 200 by 150 dp, converted to pixels by
					 // DensityConversion.
					 int width=DensityConversion.Dip_To_Px(200);//小图的宽度是200
					 int height=DensityConversion.Dip_To_Px(150);
					 s+="&width="+Integer.toString(width)+"&height="+Integer.toString(height);
				 }
				
				// When img_home is empty, the empty string is stored as the image URL.
				tempItem.setImageUrl(s);

				resultList.add(tempItem);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
 
		return resultList;
	}
	
	/**
	 * Same single retry as getList, but the server order is kept and no toast is shown.
	 */
	public static List<ImageAndText> getLatestList( final Context context) {

		String apiURL = "/news/zui";

	
		List<ImageAndText> resultList=new ArrayList<ImageAndText>();
		
		
		try{
			String msg=ConnectServer.GetInfo(context,"http://api-host.example:9250", apiURL);
			if(msg==null && ConnectServer.isNetworkAvailable(context) == true){
				msg=ConnectServer.GetInfo(context,"http://api-host.example:9250", apiURL);
			}
			// A null reply after the retry makes the JSONObject constructor throw; the
			// general catch then returns an empty list.
			JSONArray arrayJson = (new JSONObject(msg)).getJSONArray("datas");
		for(int i=0; i<arrayJson.length(); i++) {

				ImageAndText tempItem = new ImageAndText();
				JSONObject tempJson = arrayJson.optJSONObject(i);
				tempItem.setText(tempJson.getString("title"));
				
				tempItem.setID(  (tempJson.getInt("id"))   );
				tempItem.setChannel(     (tempJson.getInt("channel_id"))   );
				//成功获取ID和推荐的简略标题 ： 之后只要配合“打开一条新闻的API：”即可
				resultList.add(tempItem);	
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
		return resultList;

	}
	
	public static List<ImageAndText> getBannerList(final Context context) {

		
	
		List<ImageAndText> resultList=new ArrayList<ImageAndText>();
		
		
		try{
			
			String msg=ConnectServer.GetInfo(context,"http://api-host.example:9250", "/news/banner");
			// 接口返回的是数组，包成对象再解析
			msg="{\"datas\":"+msg+"}";
			// A null reply becomes {"datas":null}, so getJSONArray throws a JSONException and an
			// empty list is returned.
			JSONArray arrayJson = (new JSONObject(msg)).getJSONArray("datas");
		for(int i=0; i<arrayJson.length(); i++) {

				ImageAndText tempItem = new ImageAndText();
				JSONObject tempJson = arrayJson.optJSONObject(i);
				tempItem.setText(tempJson.getString("title"));
				
				tempItem.setID(  (tempJson.getInt("id"))   );
				tempItem.setChannel(     (tempJson.getInt("channel_id"))   );
				tempItem.setImageSize((tempJson.getLong("image_size")) );
				// The banner image URL is used as it comes, without the thumbnail rewriting done
				// in getList.
				String s = tempJson.getString("src");
				
				tempItem.setImageUrl(s);
				//成功获取ID和推荐的简略标题 ： 之后只要配合“打开一条新闻的API：”即可
				resultList.add(tempItem);	
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
		return resultList;

	}
	
}
