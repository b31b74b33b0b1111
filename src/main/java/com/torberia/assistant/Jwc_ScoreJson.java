/*
 * Builds a JSON array of score rows from HTML: each tr with a target attribute becomes one object
 * keyed by the six labels in index, in cell order.
 */
package com.torberia.assistant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Jwc_ScoreJson {
	String index[] = { "学年学期", "课程代码", "课程名称", "课程性质", "学分", "成绩" };
	JSONArray jsonArray;
	
	
	/**
	 * 初始化并且将HTML解析成jSONArray
	 */
	public Jwc_ScoreJson(String html) {
		jsonArray = new JSONArray();
		Document doc = Jsoup.parse(html);
		Elements dxgv;
		Elements td;
		dxgv = doc.select("tr[target]");
		for (int j = 0; j < dxgv.size(); j++) {
			JSONObject jsonObject = new JSONObject();
			td = dxgv.get(j).select("td");
			for (int i = 0; i < index.length; i++) {
				try {
					// Cell i fills label i; a row with fewer than six td cells throws
					// IndexOutOfBoundsException, which is not caught here.
					jsonObject.put(index[i], td.get(i).text());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonArray.put(jsonObject);
		}
	}
	
	/**
	 * 返回jsonArray
	 * @return
	 */
	public JSONArray getJsonArray() {
		return jsonArray;
	}
}
