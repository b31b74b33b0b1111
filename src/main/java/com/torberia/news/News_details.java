package com.torberia.news;

/**
 * 一条新闻的详细内容（/news/detail 的回复）
 */
public class News_details {
	private String title;
	private String secondTitle;
	private String time;
	private String clickCounter;
	private String source;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getClickCounter() {
		return clickCounter;
	}

	public void setClickCounter(String clickCounter) {
		this.clickCounter = clickCounter;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
