/*
 * Date helpers plus a blocking Weibo short-link lookup. checkExpired sorts a year-month-day string
 * into normal, expiring or expired against today. getSchoolWeek adds a stored offset to the
 * calendar week. getShortUrl waits for the API callback and falls back to the long URL, and
 * getWeekOfDate names today's weekday.
 */
package com.torberia.assistant;

import android.content.Context;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.ShortUrlAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.torberia.share.AccessTokenKeeper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final int YEAR = 0;
	private static final int MONTH = 1;
	private static final int DAY = 2;
	/**
	 * Shared by all getShortUrl calls: each callback overwrites it, and a call returns whatever it
	 * holds after the wait.
	 */
	private static String shortUrl = null;
	
	/**
	 * 获取当前的时间
	 * 
	 * @return
	 */
	private static int[] getCurrentDate() {
		int[] time = new int[3];
		GregorianCalendar date = new GregorianCalendar();

		time[YEAR] = date.get(GregorianCalendar.YEAR);
		// GregorianCalendar months start at 0, so one is added to give 1 to 12.
		time[MONTH] = date.get(GregorianCalendar.MONTH) + 1;
		time[DAY] = date.get(GregorianCalendar.DAY_OF_MONTH);
		return time;
	}

	/**
	 * 检查原来的时间是否过期
	 * 
	 * @param time
	 * @return
	 */
	public static String checkExpired(String time) {
		String response = "";
		int[] current = getCurrentDate();
		// time needs at least three dash-separated numbers; fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
		String[] expired = time.split("-");
		int sub_Year = Integer.parseInt(expired[YEAR]);
		int sub_Month = Integer.parseInt(expired[MONTH]);
		int sub_Day = Integer.parseInt(expired[DAY]);
		
		int difference = -1;
		if ((sub_Year - current[YEAR]) >= 0) {

			// A time in an earlier year, or in an earlier month once years are folded in as twelve
			// months each, counts as expired without counting days.
			if ((sub_Month + (sub_Year - current[YEAR]) * 12 - current[MONTH]) >= 0) {

				// Days are counted from the calendar dates. For example, if today is 2014-01-30 and the time
				// is 2014-02-01, difference = 2, which gives "expiring".
				difference = (int) Math.round((new GregorianCalendar(sub_Year, sub_Month - 1, sub_Day).getTimeInMillis()
						- new GregorianCalendar(current[YEAR], current[MONTH] - 1, current[DAY]).getTimeInMillis()) / 86400000.0);
			} else {

				difference = -1;
			}

		} else {

			difference = -1;
		}
		
		// Three or more days ahead is normal, zero to two (today included) is expiring, and
		// anything before today is expired.
		if (difference >= 3) {
			response = "normal";
		} else if (difference < 0) {
			response = "expired";
		} else {
			response = "expiring";
		}
		return response;
	}

	/**
	 * 获取当前时间为校历周的时间
	 * @return
	 */
	public static int getSchoolWeek(Context mContext) {
		int dsweek = 1;
		Calendar c = Calendar.getInstance();
		int calendar_week = c.get(Calendar.WEEK_OF_YEAR);
		int weekDay = c.get(Calendar.DAY_OF_WEEK);
		int jwc_week = 0;
		try {
			// When the stored message is not a JSON object holding jwc_kebiao_week, as with its
			// default, the exception is caught and week 1 is returned.
			jwc_week = new JSONObject(MyPreference.getInstance(mContext).getStaticMessage()).getInt("jwc_kebiao_week");
			// For calendar week 11 and an offset of -8, a weekday gives 3 but a Sunday gives 2, so
			// in locales whose weeks begin on Sunday that day joins the preceding Monday to
			// Saturday.
			if(weekDay==Calendar.SUNDAY){
				dsweek =(calendar_week+jwc_week)-1;
			}else{
				dsweek =(calendar_week+jwc_week);	
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dsweek;
	}

	
	/**
	 * 获取短链地址
	 * @param longUrl
	 * @param context
	 * @return
	 */
	public static String getShortUrl(final String longUrl,Context context) {
		final String originalUrl;
		originalUrl =longUrl;
		String[] longUrls = { longUrl };
		ShortUrlAPI shortUrlApi = new ShortUrlAPI(AccessTokenKeeper.readAccessToken(context));
		// The request completes through the listener, which may run on another thread, so the
		// call waits for it (and is not to be made on the UI thread).
		final CountDownLatch done = new CountDownLatch(1);
		shortUrlApi.shorten(longUrls, new RequestListener() {
			public void onComplete(String response) {
				try {
					JSONObject info = new JSONObject(response);
					JSONArray UrlObject = info.getJSONArray("urls");
					shortUrl = UrlObject.getJSONObject(0).getString("url_short");
				} catch (JSONException e) {
					shortUrl = originalUrl;
					System.out.println("short url JSONException");
				}
				done.countDown();
			}
			
			public void onError(WeiboException e) {
				shortUrl = originalUrl;
				System.out.println("short url WeiboException");
				done.countDown();
			}
			
			
			public void onIOException(IOException e) {
				shortUrl = originalUrl;
				System.out.println("short url IOException");
				done.countDown();
			}
		});
		try {
			// Waits with no timeout; an interrupt ends the wait early, and then the current
			// shortUrl, or longUrl if it is null, is returned.
			done.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return shortUrl!=null?shortUrl:longUrl;
	}
	
	/**
	 * 获取当天的日期是星期几
	 * @return
	 */
	 public static String getWeekOfDate() {
		  String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(new Date());
		  // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
		  // weekDays directly.
		  int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		  if (w < 0)
		   w = 0;
		  return weekDays[w];
	}
}
