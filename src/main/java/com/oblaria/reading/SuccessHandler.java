package com.oblaria.reading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.torberia.bus.main.R;

/**
 * 文章加载成功：填写标题栏，正文（HTML）放进内容区的 WebView
 */
public class SuccessHandler extends Handler {

	private final NewsDetailActivity activity;

	public SuccessHandler(NewsDetailActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		NewsDetailActivity a = activity;
		a.titleText.setText(a.news.getTitle());
		a.sourceText.setText("来源：" + a.news.getSource());
		a.dateText.setText("发布时间：" + a.news.getDate());
		a.counterText.setText("点击量：" + a.news.getCounter());
		a.contentLayout = (LinearLayout) a.findViewById(R.id.reading_content_layout);
		a.contentView = new WebView(a);
		a.contentView.setMinimumHeight(a.contentHeight);
		a.contentView.loadDataWithBaseURL(null, a.news.getContent(), "text/html", "utf-8", null);
		a.contentLayout.addView(a.contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
