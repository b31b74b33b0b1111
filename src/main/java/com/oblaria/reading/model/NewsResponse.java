package com.oblaria.reading.model;

import org.json.JSONObject;

/**
 * 一篇文章的回复：{"data":{"title","source","date","counter","content"}}；
 * 没有 data 时 status 取回复中的 "msg"（没有则为 "error"）。
 */
public class NewsResponse {
	private String status = "error";
	private String title = "";
	private String source = "";
	private String date = "";
	private String counter = "";
	private String content = "";

	public NewsResponse(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			status = json.optString("msg", status);
			return;
		}
		status = "ok";
		title = data.optString("title");
		source = data.optString("source");
		date = data.optString("date");
		counter = data.optString("counter");
		content = data.optString("content");
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getDate() {
		return date;
	}

	public String getCounter() {
		return counter;
	}

	public String getContent() {
		return content;
	}
}
