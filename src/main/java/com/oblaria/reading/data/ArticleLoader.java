package com.oblaria.reading.data;

import android.content.Context;

import com.oblaria.reading.model.NewsResponse;
import com.torberia.bus.commen.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按编号取一篇文章（content/detail?id=），没有网络或回复不是 JSON 时返回 null
 */
public class ArticleLoader {

	public static NewsResponse load(Context context, String id) {
		if (!ApiRequest.isNetworkAvailable(context)) {
			return null;
		}
		String reply = new ApiRequest("content", "detail", "id=" + id).request(true);
		if (reply == null) {
			return null;
		}
		try {
			return new NewsResponse(new JSONObject(reply));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
