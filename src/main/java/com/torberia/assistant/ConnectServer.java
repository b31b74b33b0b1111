package com.torberia.assistant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torberia.bus.commen.ApiRequest;

/**
 * 旧版的网络请求工具：GET 取回文本、图片。
 * GetInfo 没有网络时返回 null，请求出错时返回 "ERROR:" 加异常信息（调用方查找 "ERROR"、"Exception"）；
 * getInfo、getBitMap、GetDrawable 出错时抛出 IOException。
 */
public class ConnectServer {

	private static final int TIMEOUT = 15000;

	/** GET base + params，返回回复文本；请求失败时返回 "ERROR:" 加异常信息 */
	public static String GetInfo(Context context, String base, String params) {
		if (!isNetworkAvailable(context)) {
			return null;
		}
		try {
			return getInfo(base + params);
		} catch (IOException e) {
			return "ERROR:" + e.toString();
		}
	}

	/** GET url，返回回复文本 */
	public static String getInfo(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static Bitmap getBitMap(Context context, String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	public static Drawable GetDrawable(Context context, String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} finally {
			conn.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return ApiRequest.isNetworkAvailable(context);
	}

	/** 提示网络不可用，可跳转到系统网络设置 */
	public static void setNetwork(Context context) {
		ApiRequest.showNetworkDialog(context);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
