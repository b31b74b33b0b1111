package com.torberia.assistant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 成绩解析类，找出学分绩点小于1的课程，找出重修的成绩，
 */
public class ScoreJson {
	/**
	 * Eleven columns; the order has to match the td order of each row.
	 */
	String index[] = { "学年学期", "课程代码", "课程名称", "课程性质", "学分", "成绩", "是否有效",
			"考试状态", "成绩类型", "是否重修", "学分绩点" };
	JSONArray jsonArray;

	/**
	 * 初始化并且将HTML解析成jSONArray
	 * @throws JSONException 
	 * @throws NumberFormatException 
	 */
	public ScoreJson(String html) throws NumberFormatException, JSONException {
		jsonArray = new JSONArray();
		Document doc = Jsoup.parse(html);
		Elements dxgv;
		Elements td;
		dxgv = doc.select("tr[target]");
		StringBuffer allString = new StringBuffer();
		// Names are stored as ";;name;" for the lookup below. The lookup searches for ";name;",
		// so only a whole recorded name counts as already seen.
		allString.append(";;");
		/*
		 * 0,1,2,3,4,5,6,7,8,9,10; 分别 学年学期 课程代码 课程名称 课程性质 学分 成绩 是否有效 考试状态 成绩类型
		 * 是否重修 学分绩点
		 */
		for (int j = 0; j < dxgv.size(); j++) {
			JSONObject jsonObject = new JSONObject();
			td = dxgv.get(j).select("td");
			for (int i = 0; i < index.length; i++) {
				try {
					jsonObject.put(index[i], td.get(i).text());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A grade point below 1 marks a failed or retaken course. parseDouble throws on
			// non-numeric text and aborts the whole constructor.
			if (Double.parseDouble(jsonObject.getString("学分绩点"))<1) { //处理学科成绩小于1或者是重修过的
					
				// A low row whose name is already recorded is dropped; a new last row is kept as is.
				if ((allString.indexOf(";" + jsonObject.getString("课程名称") + ";") == -1)
						&& ((j + 1) < dxgv.size())) {
					
						JSONObject bujigenext = new JSONObject();
							td = dxgv.get(j+1).select("td");
							for (int i = 0; i < index.length; i++) {
									try {
										bujigenext.put(index[i], td.get(i).text());
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
							
							// When the next row is the same course, only the one with the higher
							// or equal 成绩 is kept, and j is advanced so the pair is consumed. 成绩
							// must be numeric here.
							if(bujigenext.getString("课程名称").equals(jsonObject.getString("课程名称"))){							
								if(Double.parseDouble(bujigenext.getString("成绩"))
										>= Double.parseDouble(jsonObject.getString("成绩"))){
									jsonArray.put(bujigenext);
								}else {
									jsonArray.put(jsonObject);
								}
								j=j+1;
							}else {
								jsonArray.put(jsonObject);
								allString.append(jsonObject.getString("课程名称")+";");
							}
				} else if (((j + 1) >= dxgv.size())
						&& (allString.indexOf(";" + jsonObject.getString("课程名称") + ";") == -1)) {
					jsonArray.put(jsonObject);
				}
			}else{
				jsonArray.put(jsonObject);
				allString.append(jsonObject.getString("课程名称")+";");
			}
		}

	}

	/**
	 * 返回jsonArray
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONArray getJsonArray() throws JSONException {
		return jsonArray;
	}
}
