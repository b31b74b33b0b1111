package com.torberia.grades.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存学分统计的原始数据（服务器返回的 data），并解析成排名与各类学分。
 * data 格式：{"rank":{"class":..,"major":..,"year":..,"entry":..},"credits":[{"name":..,"current":..,"total":..}]}
 */
public class CreditsLoader
{
	private static final String PREFS_NAME = "grades_credits";
	private static final String KEY_DATA = "data";

	private SharedPreferences preferences;

	public CreditsLoader(Context context)
	{
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	void save(String data)
	{
		preferences.edit().putString(KEY_DATA, data).apply();
	}

	/**
	 * 没有缓存或缓存无法解析时返回 null
	 */
	public List<CreditItem> loadCreditItems()
	{
		try
		{
			JSONArray array = new JSONObject(preferences.getString(KEY_DATA, "")).getJSONArray("credits");
			List<CreditItem> items = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				items.add(new CreditItem(item.getString("name"),
						(float) item.getDouble("current"), (float) item.getDouble("total")));
			}
			return items;
		} catch (JSONException e)
		{
			return null;
		}
	}

	public RankSummary loadRankSummary()
	{
		try
		{
			JSONObject rank = new JSONObject(preferences.getString(KEY_DATA, "")).getJSONObject("rank");
			return new RankSummary(rank.optString("class"), rank.optString("major"),
					rank.optString("year"), rank.optString("entry"));
		} catch (JSONException e)
		{
			return null;
		}
	}
}
