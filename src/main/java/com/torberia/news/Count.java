package com.torberia.news;

/**
 * 某栏目新闻的总数和页数（/news/count 返回 "总数,页数"）
 */
public class Count {
	private int count;
	private int pages;

	public void setCount(int count) {
		this.count = count;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
}
