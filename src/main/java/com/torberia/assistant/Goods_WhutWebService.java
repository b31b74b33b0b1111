/*
 * Talks to one goods web service at Config.WEB_SERVER_URL. Every request is a form POST carrying
 * an operation name in oprateType and a condition string, sent with a fresh HttpClient that has
 * 5-second connect and read timeouts and is shut down in finally. The three request methods differ
 * only in how they read the reply: the first object of a JSON array, the whole array as string
 * maps, or a true/false test on the first line. Images are fetched separately by path under
 * Config.WEB_IMAGE_URL. Failures are logged and turned into null or false rather than thrown.
 */
package com.torberia.assistant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods_WhutWebService {		
    private final  String TAG = Goods_WhutWebService.class.getSimpleName();
    
		/**
		 * Returns the first element of the JSON array in the reply, or null when the body is
		 * empty, the array is empty, the text is not a JSON array, or the request fails.
		 */
		public JSONObject getResultJosnObject(String functionName, String codition){    
        	JSONObject jsonObject = null;
            //创建HttpClient对象
            HttpClient client = new DefaultHttpClient();
 
            //请求超时
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5000);
            //读取超时
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);
 
            //用于返回结果
            StringBuilder builder = new StringBuilder();
            
            String url = Config.WEB_SERVER_URL;  
            Log.v(TAG, "url : " + url);
            
            
            //用Post的方式进行请求
            HttpPost httpPost = new HttpPost(url);
            //创建一个名值对的列表，用于存储请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            //添加请求参数
            params.add(new BasicNameValuePair("oprateType",functionName));            
            params.add(new BasicNameValuePair("condition",codition));
            HttpEntity httpEntity;
            try {
                //创建UrlEncodedFormEntity对象
                httpEntity = new UrlEncodedFormEntity(params,"utf-8");
 
                //给httpPost设置HttpEntity
                httpPost.setEntity(httpEntity);
 
                //发送http请求
                HttpResponse httpResponse = client.execute(httpPost);
 
                //获得输入流
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));
 
                // Lines are joined without their line breaks, which JSON parsing does not need.
                String s = reader.readLine();
                while (s != null) {
                	Log.v("url response s",s);
                    builder.append(s);
                    s = reader.readLine();
                }
                if(builder.length()>0){
                	Log.v("url response",builder.toString());
                    //JSON数组
                    JSONArray jsonArray = new JSONArray(builder.toString());    
                    //JSON对象
                    jsonObject = jsonArray.getJSONObject(0);                	
                }
 
            } catch (Exception e) {
                Log.v("url response","false");
                e.printStackTrace();
            } finally {
                // Shuts down the connection manager, releasing the connection this one-off client
                // holds.
                client.getConnectionManager().shutdown();
            }
            return jsonObject;
    }	
		/**
		 * Returns each object of the reply's JSON array as a map of its keys to string values.
		 * Returns null when the reply has two characters or fewer (such as "[]"), cannot be
		 * parsed, or the request fails.
		 */
		public  ArrayList<HashMap<String, String>> getResultMultJosn(String functionName, String codition){    
    		
    		ArrayList<HashMap<String, String>> arrayList = null;  
            String jsonObjectStr="";
            
            
		    //创建HttpClient对象
		    HttpClient client = new DefaultHttpClient();
		
		    //请求超时
		    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5000);
		    //读取超时
		    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);
		    	    
		    //用于返回结果
		    StringBuilder builder = new StringBuilder();
		    
		    String url = Config.WEB_SERVER_URL;  
		    Log.v(TAG, "url : " + url);
		    
		    
		    //用Post的方式进行请求
		    HttpPost httpPost = new HttpPost(url);
		    //创建一个名值对的列表，用于存储请求参数
		    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		    //添加请求参数
		    params.add(new BasicNameValuePair("oprateType",functionName));            
		    params.add(new BasicNameValuePair("condition",codition));
		    HttpEntity httpEntity;
		    try {
		        //创建UrlEncodedFormEntity对象
		        httpEntity = new UrlEncodedFormEntity(params,"utf-8");
		
		        //给httpPost设置HttpEntity
		        httpPost.setEntity(httpEntity);
		
		        //发送http请求
		        HttpResponse httpResponse = client.execute(httpPost);
		
		        //获得输入流
		        BufferedReader reader = new BufferedReader(new InputStreamReader(
		                httpResponse.getEntity().getContent()));
		
		        String s = reader.readLine();
		        while (s != null) {
		        	Log.v("url response s",s);
		            builder.append(s);
		            s = reader.readLine();
		        }
		        Log.v("builder","leght"+builder.length());
		        if(builder.length()>2){  
		        	Log.v("url response",builder.toString());
		        	
		        	jsonObjectStr = builder.toString();
		                                   
		        } else { //为空则返回null
		        	// Returning here still runs the finally block, so the client is shut down.
		        	return null;
		       }

		      arrayList = getArrayList(jsonObjectStr);
		          

		     } catch (Exception e) {
		          Log.v("url response","false");
		         e.printStackTrace();
		     } finally {
		         client.getConnectionManager().shutdown();
		     }
		     return arrayList;
    	
    	
   }
		/**
		 * Parses text such as [{"id":1,"name":"pen"}] into one map {id="1", name="pen"}, with
		 * values read through getString. Yields null for text under 3 characters, an empty array
		 * or a parse error, so callers see null rather than an empty list.
		 */
		private  ArrayList<HashMap<String, String>> getArrayList(String multStr) {
     	   Log.v(" getArrayList","getArrayList start");
     	   multStr.trim();
     	   Log.v(" getArrayList","multStr.trim() >"+multStr);
     	   
     	   JSONObject jsonObject = null;
     		//JSON数组
     	   JSONArray jsonArray ;
            HashMap<String, String> map ; 
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>(); 
     	  
     	  Log.v(" multStr.length()","multStr.length()>"+String.valueOf(multStr.length()));
     	 
     	   // The 3-character limit matches the caller's length > 2 check, so "[]" is rejected here
     	   // as well.
     	   if(multStr.length() < 3) {
           	arrayList = null;
           } else {	 
     	   try {
				jsonArray = new JSONArray(multStr);
				
                   Log.v(TAG, "jsonObjectStr"+jsonArray.toString());  
                   int i = 0; 
                  for (i = 0; i < jsonArray.length(); i++) {
                   //JSON对象
                   jsonObject = jsonArray.getJSONObject(i);
                   map = new HashMap<String, String>();
                   for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
                   
                    String key = iter.next().toString();
                    map.put(key, jsonObject.getString(key));
                    Log.v(TAG, key + " " + jsonObject.getString(key));
                   }
                   // Inserting at i appends, since i equals the list size at each step.
                   arrayList.add(i, map);
                  }
                //返回的结果数目为0  返回null
                  if(i == 0){
                	  // i stays 0 only for an empty array.
                	  arrayList = null;
                  }	
			} catch (JSONException e) {
				e.printStackTrace();
				arrayList=null;
			}
           } 
            return arrayList;
		}
/**
 * The path is appended directly to WEB_IMAGE_URL, so it must begin with a slash: "/img/a.jpg"
 * becomes .../GOODS/img/a.jpg. Returns null on a bad URL, an I/O error, or data that BitmapFactory
 * cannot decode.
 */
public Bitmap getImageWithoutSave(String path){
	
	
	String urlpath = Config.WEB_IMAGE_URL + path;
					//下面对图片进行处理。
					Log.v("path", urlpath);
					//要想通过网络获取网络上的图片，首先要来构造一个URL对象
					URL url;
					Bitmap bitmap = null;
					try {
						url = new URL(urlpath);
						InputStream is = url.openStream();
						Log.v("image", is.toString());				 
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return bitmap;    
		
	}	
	
/**
 * Reads only the first line of the reply and returns true if it contains "true" anywhere. With an
 * empty body, readLine returns null, the contains call throws, and the catch yields false; any
 * other request failure also gives false.
 */
public boolean getResultBoolean(String functionName, String codition){    
	boolean result = false;
    //创建HttpClient对象
    HttpClient client = new DefaultHttpClient();

    //请求超时
    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5000);
    //读取超时
    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);

    String url = Config.WEB_SERVER_URL;  
    Log.v(TAG, "url : " + url);
    
    
    //用Post的方式进行请求
    HttpPost httpPost = new HttpPost(url);
    //创建一个名值对的列表，用于存储请求参数
    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
    //添加请求参数
    params.add(new BasicNameValuePair("oprateType",functionName));            
    params.add(new BasicNameValuePair("condition",codition));
    HttpEntity httpEntity;
    try {
        //创建UrlEncodedFormEntity对象
        httpEntity = new UrlEncodedFormEntity(params,"utf-8");

        //给httpPost设置HttpEntity
        httpPost.setEntity(httpEntity);

        //发送http请求
        HttpResponse httpResponse = client.execute(httpPost);

        //获得输入流
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                httpResponse.getEntity().getContent()));

        String s = reader.readLine();
        if(s.contains("true")){     
        	result = true;
        	return result;
        } 

    } catch (Exception e) {
        Log.v("url response","false");
        e.printStackTrace();
    } finally {
        client.getConnectionManager().shutdown();
    }
    return result;
} 

}
