/*
 * Builds the welcome card: a greeting chosen by hour and the student's nickname, a slogan line,
 * and a weather temperature and icon. The constructor finds the views and then calls onDismiss,
 * which is also the refresh path: it starts a WeatherTask, reloads the slogan from AppPreferences
 * and recomputes the greeting. WeatherTask fetches weather off the UI thread, falls back to the
 * weather JSON cached in AppPreferences, and hands the result to showWeather on the UI thread.
 */
package com.torberia.campus_md.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.main.R;
import com.torberia.campus_md.WelcomeMessageActivity;
import com.torberia.campus_md.avatar.Weather;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeCard implements ClickCallback
{
	public BusCard card;
	private Context context;
	private TextView welcomeText;
	private TextView temperatureText;
	private TextView weekText;
	private ImageView weatherIcon;
	private AppPreferences cache;

	public WelcomeCard(Context context, LayoutInflater inflater, View.OnClickListener clickListener)
	{
		this.card = (BusCard)inflater.inflate(R.layout.card_welcome, null);
		this.context = context;
		this.card.cardType = '0';
		//初始化AppPreferences
		cache = new AppPreferences(context);
		//初始化用户招呼语句
		welcomeText = (TextView)card.findViewById(R.id.welcomeText);
		temperatureText = (TextView)card.findViewById(R.id.weather_temp_tv);
		weatherIcon = (ImageView)card.findViewById(R.id.weather_image);
		weekText = (TextView)card.findViewById(R.id.weekText);
		/*
		* 点击事件
		* */
		card.setOnClickListener(clickListener);
		// A null StuInfo keeps the layout's own welcome text; onDismiss below sets the greeting
		// again.
		StuInfoStore stuInfoStore = new StuInfoStore(context);
		StuInfo stuInfo = stuInfoStore.getStuInfo();
		if(stuInfo != null)
		{
			String nickName = stuInfo.getNickName();
			setGreeting(nickName);

		}
		// onDismiss doubles as the initial load, so each construction starts a weather request.
		onDismiss();
	}

	public void setGreeting(String name)
	{
		/*
		* 向welcomeText中设置招呼语句
		* 如：下午好，同学！
		*/
		if (name == null || name.equals(""))
			name = "同学";
		// E.g. at 15:00 with an empty nickname the text becomes "下午好 , 同学 !".
		welcomeText.setText(String.format("%s , %s !", getTimeGreeting(), name));

	}

	public void showWeather(Weather weather)
	{
		// A null weather leaves the temperature and icon as they were.
		if (weather == null)
			return;
		temperatureText.setText(weather.getTemp() + "℃");
		String weatherText = weather.getWeather();
		int weatherId = 1;//默认多云
		try
		{
			// Text that is not an integer keeps the default 1, which selects the cloudy icon.
			weatherId = Integer.parseInt(weatherText);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		// Codes 0 to 28 map to drawables in groups; 20, negative values and anything above 28 fall
		// to the cloudy default.
		switch (weatherId)
		{
			case 0:
				weatherIcon.setImageResource(R.drawable.weather_sun);
				break;
			case 1:
				weatherIcon.setImageResource(R.drawable.weather_cloudy);
				break;
			case 2:
				weatherIcon.setImageResource(R.drawable.weather_overcast);
				break;
			case 3:
			case 4:
			case 5:
				weatherIcon.setImageResource(R.drawable.weather_rain);
				break;
			case 6:
				weatherIcon.setImageResource(R.drawable.weather_sleet);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				weatherIcon.setImageResource(R.drawable.weather_rain);
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				weatherIcon.setImageResource(R.drawable.weather_snow);
				break;
			case 18:
				weatherIcon.setImageResource(R.drawable.weather_foggy);
				break;
			case 19:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				weatherIcon.setImageResource(R.drawable.weather_rain);
				break;
			case 26:
			case 27:
			case 28:
				weatherIcon.setImageResource(R.drawable.weather_snow);
				break;
			default:
				weatherIcon.setImageResource(R.drawable.weather_cloudy);
				break;
		}
	}


	/*
	* 获取时间问候语
	* */
	public String getTimeGreeting()
	{
		Date date = new Date();
		int hours = date.getHours();
		String textGreeting = "晚上好";
		// Uses the default time zone: hours 0–11 give the morning text, 12–17 the afternoon text,
		// 18–23 the evening one.
		if (hours < 12)
		{
			textGreeting = "早上好";
		} else if (hours < 18)
		{
			textGreeting = "下午好";
		}
		return textGreeting;
	}

	@Override
	public void onDismiss()
	{
		// A new task each call, since an AsyncTask instance can execute only once.
		new WeatherTask().execute();
		String BROAD_TAG = "card_welcome,refresh: " + new AppPreferences(context).getSlogan();
		DialogUtils.debug(BROAD_TAG);
		weekText.setText(new AppPreferences(context).getSlogan());

		StuInfoStore stuInfoStore = new StuInfoStore(context);
		StuInfo stuInfo = stuInfoStore.getStuInfo();
		if (stuInfo != null)
		{
			String nickname = stuInfo.getNickName();
			setGreeting(nickname);

		}

	}


	@Override
	public void onViewClick(View v)
	{
		Intent tmpIntent = new Intent(context, WelcomeMessageActivity.class);
		// Requires the card's Context to be an Activity; otherwise the cast throws
		// ClassCastException.
		Activity tmpActivity = (Activity)context;
		tmpActivity.startActivityForResult(tmpIntent, 4);
	}


	private class WeatherTask extends AsyncTask<String, Void, Weather>
	{

		/**
		 * doInBackground runs off the UI thread and onPostExecute back on it, so views are touched
		 * only through showWeather.
		 */
		@Override
		protected Weather doInBackground(String... params)
		{
			return loadWeather(params);
		}

		@Override
		protected void onPostExecute(Weather result)
		{
			onWeatherLoaded(result);
		}

		protected Weather loadWeather(String... params)
		{
			ApiRequest weatherRequest = new ApiRequest("member", "get_weather");
			Weather weather = null;
			try
			{
				JSONObject weatherJson = (new JSONObject(weatherRequest.request(true))).getJSONObject("data");
				weather = new Weather(weatherJson.getJSONObject("day"));
				// An empty day weather value switches to the night object.
				if (weather.getWeather().equals(""))
				{
					weather = new Weather(weatherJson.getJSONObject("night"));
				}
				// The cache is written only after a successful parse and holds the chosen day or
				// night object.
				cache.setWeatherMessage(weather.getRawJson());
			} catch (JSONException | NullPointerException e)
			{
				e.printStackTrace();
			}
			// 网络获取失败时使用缓存的天气
			if (weather == null)
			{
				// Reached when the request or parsing failed before any Weather was built; if the
				// cached text does not parse either, null is returned and onWeatherLoaded leaves
				// the card unchanged.
				String weatherCache = cache.getWeatherMessage();
				try
				{
					JSONObject jsonObject = new JSONObject(weatherCache);
					weather = new Weather(jsonObject);
				} catch (JSONException e)
				{

					e.printStackTrace();
				}
			}
			return weather;

		}

		protected void onWeatherLoaded(Weather result)
		{
			if (result != null)
			{
				showWeather(result);
			}
		}
	}
}
