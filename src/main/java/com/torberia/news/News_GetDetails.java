/*
 * Fetches one news item by id from the detail endpoint and copies six JSON string fields into a
 * News_details. An empty reply gives null. A JSON error partway through returns the object with
 * only the fields set before it.
 */
package com.torberia.news;

import android.content.Context;

import com.torberia.assistant.ConnectServer;

import org.json.JSONException;
import org.json.JSONObject;

public class News_GetDetails {

	public static News_details getDetails(Context context,int id) {

		News_details result=new News_details();
		String apiURL = "/news/detail?id="+id;

		
       try {
    	   String msg=ConnectServer.GetInfo(context,"http://api-host.example:9250",apiURL);
		
			if(msg.equals("")){
				result=null;
			}else{
				JSONObject dataJson=new JSONObject(msg);
				result.setTitle(dataJson.getString("title"));
				result.setSecondTitle(dataJson.getString("second_title"));
				result.setTime(dataJson.getString("time_pub"));
				result.setClickCounter(dataJson.getString("counter"));
				result.setSource(dataJson.getString("source"));
				result.setContent(dataJson.getString("content"));
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
