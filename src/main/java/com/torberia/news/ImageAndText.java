package com.torberia.news;

/**
 * 一条新闻的简要信息：标题、图片地址、编号、栏目等
 */
public class ImageAndText {
	private String imageUrl;
	private String text;
	private int id;
	private int channel;
	private long imageSize;
	private String date;
	private String newsFrom;
	private String count;

	public ImageAndText() {
	}

	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public long getImageSize() {
		return imageSize;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNewsFrom(String newsFrom) {
		this.newsFrom = newsFrom;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
