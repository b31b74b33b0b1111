/*
 * Turns the timetable HTML into a JSON array of seven day objects, Monday first, each holding
 * slots c1 to c5. paser finds each cell by id and passes its text to putJson, which splits it into
 * one or two course names with their detail strings. getListString runs paser and serializes the
 * result, and each paser call rebuilds the list from scratch.
 */
package com.torberia.assistant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Jwc_CourseJson {
	 /**
	  * Raw timetable page given to the constructor; paser parses this same text on every call.
	  */
	 String html = "";
	 private JSONArray list;
	
	public Jwc_CourseJson(String html){
		this.html = html;
		this.list = new JSONArray();
	}
	/**
	 * 解析数据
	 * @throws Exception
	 */
	public void paser() throws Exception{
		// Starting from a fresh array means a second call replaces the seven days instead of
		// appending seven more.
		list = new JSONArray();
		Document doc = Jsoup.parse(html);
		// 按列读,从上到下
		// 星期一
		JSONObject monday = new JSONObject();
		// Cell ids are "t", then a row digit (0, 2, 4, 6, 8 for c1 to c5), then a day digit (1 for
		// Monday to 7 for Sunday). A missing id gives null here, and text() then throws, which
		// ends paser.
		monday.put("c1", putJson(doc.getElementById("t01").text()));//第一小结
		monday.put("c2", putJson(doc.getElementById("t21").text()));//第二小结
		monday.put("c3", putJson(doc.getElementById("t41").text()));//第三小结
		monday.put("c4", putJson(doc.getElementById("t61").text()));//第四小结
		monday.put("c5",putJson( doc.getElementById("t81").text()));//第五小结
		// 星期二
		JSONObject tuesday = new JSONObject();
		tuesday.put("c1",putJson( doc.getElementById("t02").text()));//第一小结
		tuesday.put("c2", putJson(doc.getElementById("t22").text()));//第二小结
		tuesday.put("c3", putJson(doc.getElementById("t42").text()));//第三小结
		tuesday.put("c4",putJson( doc.getElementById("t62").text()));//第四小结
		tuesday.put("c5", putJson(doc.getElementById("t82").text()));//第五小结
		// 星期三
		JSONObject wednesday = new JSONObject();
		wednesday.put("c1",putJson( doc.getElementById("t03").text()));
		wednesday.put("c2",putJson( doc.getElementById("t23").text()));
		wednesday.put("c3", putJson(doc.getElementById("t43").text()));
		wednesday.put("c4", putJson(doc.getElementById("t63").text()));
		wednesday.put("c5", putJson(doc.getElementById("t83").text()));
		// 星期四
		JSONObject thursday = new JSONObject();
		thursday.put("c1",putJson( doc.getElementById("t04").text()));
		thursday.put("c2",putJson( doc.getElementById("t24").text()));
		thursday.put("c3",putJson( doc.getElementById("t44").text()));
		thursday.put("c4",putJson( doc.getElementById("t64").text()));
		thursday.put("c5",putJson( doc.getElementById("t84").text()));
		// 星期五
		JSONObject friday = new JSONObject();
		friday.put("c1", putJson(doc.getElementById("t05").text()));
		friday.put("c2", putJson(doc.getElementById("t25").text()));
		friday.put("c3", putJson(doc.getElementById("t45").text()));
		friday.put("c4", putJson(doc.getElementById("t65").text()));
		friday.put("c5", putJson(doc.getElementById("t85").text()));
		// 星期六
		JSONObject saturday = new JSONObject();
		saturday.put("c1", putJson(doc.getElementById("t06").text()));
		saturday.put("c2",putJson( doc.getElementById("t26").text()));
		saturday.put("c3", putJson(doc.getElementById("t46").text()));
		saturday.put("c4", putJson(doc.getElementById("t66").text()));
		saturday.put("c5",putJson( doc.getElementById("t86").text()));
		// 星期天
		JSONObject sunday = new JSONObject();
		sunday.put("c1",putJson( doc.getElementById("t07").text()));
		sunday.put("c2",putJson( doc.getElementById("t27").text()));
		sunday.put("c3", putJson(doc.getElementById("t47").text()));
		sunday.put("c4",putJson( doc.getElementById("t67").text()));
		sunday.put("c5",putJson( doc.getElementById("t87").text()));
		
		// Days are appended only after all 35 cells have parsed, so any exception above leaves the
		// list empty.
		list.put(monday);
		list.put(tuesday);
		list.put(wednesday);
		list.put(thursday);
		list.put(friday);
		list.put(saturday);
		list.put(sunday);
	}
	/**
	 * Calling this twice parses again and replaces the list, so it always holds seven days.
	 */
	public String getListString() {
		try {
			// A parse failure is printed and swallowed, and the returned string is then "[]".
			paser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list.toString();
	}
	
	/**
	 * The text before the first "第", minus its last character, is cname1; the rest up to the last
	 * ")" is the detail. For "A 第1)xx(B 第2)" this gives cname1 "A", cdetail1 "第1", cname2 "B",
	 * cdetail2 "第2". Non-empty text without "第" or ")" makes substring throw.
	 */
	public JSONObject putJson(String data) throws JSONException {
		JSONObject object = new JSONObject();
		if(data.length()==0){
			object.put("cname1", "");
			object.put("cdetail1", "");
		}else{
			object.put("cname1", data.substring(0, data.indexOf("第")-1));
			String temp = data.substring(data.indexOf("第"), data.lastIndexOf(")"));
			// A "(" left in the detail marks a second course; cdetail1 stops before the first ")".
			if(temp.contains("(")){
				object.put("cdetail1", temp.substring(0, temp.indexOf(")")));
			
				// Skips that ")" and the three characters after it to reach the second course
				// name.
				temp = temp.substring(temp.indexOf(")")+4);
				object.put("cname2", temp.substring(0, temp.indexOf("第")-1));
				object.put("cdetail2", temp.substring(temp.indexOf("第"), temp.length()));
			}
			else {
				object.put("cdetail1", temp);//只有一门课程
			}
		}
		return object;
	}
	
}
