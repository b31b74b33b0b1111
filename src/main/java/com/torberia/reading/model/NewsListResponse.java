package com.torberia.reading.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读列表接口的结果。由"data"数组构造时状态为"ok"（空数组为"empty"），
 * 并保留数组的JSON文本用作缓存；没有"data"数组时状态取服务器的"msg"。
 * 列表条目的图片字段为"thumb"，轮播图条目为"image"。
 */
public class NewsListResponse {

	private String status = "error";
	private List<NewsItem> items = new ArrayList<>();
	private String listJson = "";

	public NewsListResponse(Context context, JSONArray data) {
		this(context, data, false);
	}

	public NewsListResponse(Context context, JSONArray data, boolean carousel) {
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				NewsItem item = new NewsItem(context);
				item.setTitle(obj.optString("title"));
				item.setLink(obj.optString("link"));
				item.setImageUrl(obj.optString(carousel ? "image" : "thumb"));
				item.date = obj.optString("date");
				items.add(item);
			}
			status = data.length() == 0 ? "empty" : "ok";
			listJson = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public NewsListResponse(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		status = data != null ? data.optString("msg", status) : json.optString("msg", status);
	}

	public String getStatus() {
		return status;
	}

	public List<NewsItem> getItems() {
		return items;
	}

	public String getListJson() {
		return listJson;
	}
}
