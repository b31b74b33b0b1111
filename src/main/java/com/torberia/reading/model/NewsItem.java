package com.torberia.reading.model;

import android.content.Context;

/**
 * 阅读列表中的一条：标题、链接、图片地址和日期。
 * 图片地址以"R.drawable."开头时指向内置图片。
 */
public class NewsItem {

	private String title;
	private String link;
	private String imageUrl;
	String date;

	public NewsItem(Context context) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDate() {
		return date;
	}
}
