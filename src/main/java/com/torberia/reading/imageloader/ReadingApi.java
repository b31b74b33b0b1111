/*
 * Fetches four content lists from the server, turns each JSON reply into a NewsListResponse, and
 * signs request URLs. Each fetch returns null when the network is unavailable or the request
 * yields null. Otherwise it parses the body and picks the NewsListResponse constructor by whether
 * a "data" array could be read. signUrl moves a URL's query, with a timestamp and the device IMEI
 * added, into one encrypted raw parameter.
 */
package com.torberia.reading.imageloader;

import android.content.Context;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.AppConstants;
import com.torberia.bus.commen.ParamEncryptor;
import com.torberia.reading.model.NewsListResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingApi {
	public static NewsListResponse fetchNotices(int page, Context context){
		NewsListResponse response = null;
		if (!ApiRequest.isNetworkAvailable(context)) {
			return response;
		}
		
		// Page size is fixed at 10; page 2 sends "page=2&psize=10".
		ApiRequest req = new ApiRequest("content", "notice", "page="+Integer.toString(page)+"&"+"psize="+10);
		String responseStr = req.request(true);
		if(responseStr != null){
			JSONObject jsonResponse = null;
			JSONArray jsonArr = null;
			try {
				jsonResponse = new JSONObject(responseStr);
				jsonArr = jsonResponse.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// jsonArr is null when the body is not JSON (jsonResponse is then null too) or has no
			// "data" array; both cases reach the single-argument constructor, which can thus get
			// null.
			if(jsonArr != null){
				response = new NewsListResponse(context,jsonArr);
			}else{
				response = new NewsListResponse(jsonResponse);
			}
		}
		return response;
	}
	
	public static NewsListResponse fetchReadList(int page,Context context){
		NewsListResponse response = null;
		if (!ApiRequest.isNetworkAvailable(context)) {
			return response;
		}
		
		ApiRequest req = new ApiRequest("content", "read", "page="+Integer.toString(page)+"&"+"psize="+10);
		String responseStr = req.request(true);
		if(responseStr != null){
			JSONObject jsonResponse = null;
			JSONArray jsonArr = null;
			try {
				jsonResponse = new JSONObject(responseStr);
				jsonArr = jsonResponse.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonArr != null){
				response = new NewsListResponse(context,jsonArr);
			}else{
				response = new NewsListResponse(jsonResponse);
			}
		}
		return response;
	}
	
	public static NewsListResponse fetchRecommendList(int page, Context context){
		NewsListResponse response = null;
		if (!ApiRequest.isNetworkAvailable(context)) {
			return response;
		}
		
		ApiRequest req = new ApiRequest("content", "recommend", "page="+Integer.toString(page)+"&"+"psize="+10);
		String responseStr = req.request(true);
		if(responseStr != null){
			JSONObject jsonResponse = null;
			JSONArray jsonArr = null;
			try {
				jsonResponse = new JSONObject(responseStr);
				jsonArr = jsonResponse.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonArr != null){
				response = new NewsListResponse(context,jsonArr);
			}else{
				response = new NewsListResponse(jsonResponse);
			}
		}
		return response;
	}
	
	public static NewsListResponse fetchCarousel(Context context){
		NewsListResponse response = null;
		if (!ApiRequest.isNetworkAvailable(context)) {
			return response;
		}
		
		// No paging parameters are sent: the carousel comes back as a single list.
		ApiRequest req = new ApiRequest("content", "carousel");
		String responseStr = req.request(true);
		if(responseStr != null){
			JSONObject jsonResponse = null;
			JSONArray jsonArr = null;
			try {
				jsonResponse = new JSONObject(responseStr);
				jsonArr = jsonResponse.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonArr != null){
				// The only call that passes the extra true argument.
				response = new NewsListResponse(context,jsonArr,true);
			}else{
				response = new NewsListResponse(jsonResponse);
			}
		}
		return response;
	}
	
	public static String signUrl(String url, boolean isBackground){
		String raw = url.split("\\?")[1]+"&"+"timestamp="+(System.currentTimeMillis()/1000L)+"&"+"imei="+AppConstants.imei;
		String realUrl = null ;
		try {
			// Only background calls URL-encode the encrypted text; the other path inserts it as
			// is.
			if(isBackground){
			realUrl = url.split("\\?")[0]+"?system_id=1&"+"raw="+URLEncoder.encode(ParamEncryptor.encrypt(raw),"utf-8");
			}else{
				realUrl = url.split("\\?")[0]+"?system_id=1&"+"raw="+ParamEncryptor.encrypt(raw);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null only if the UTF-8 encoding lookup threw.
		return realUrl;
	}
}
