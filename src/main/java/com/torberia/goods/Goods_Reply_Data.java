/*
 * Holds one reply to a goods record and turns it into a JSON array string for upload.
 */
package com.torberia.goods;

import android.util.Log;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods_Reply_Data {
	private int id;
	private int repgoods;
	private String repinfor;
	private String repname;
	private String repphone;
	/**
	 * Not sent by upLoad_Reply, which always writes an empty RepTime.
	 */
	private Timestamp reptime;
	private String reptitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRepgoods() {
		return repgoods;
	}

	public void setRepgoods(int repgoods) {
		this.repgoods = repgoods;
	}

	public String getRepinfor() {
		return repinfor;
	}

	public void setRepinfor(String repinfor) {
		this.repinfor = repinfor;
	}

	public String getRepname() {
		return repname;
	}

	public void setRepname(String repname) {
		this.repname = repname;
	}

	public String getRepphone() {
		return repphone;
	}

	public void setRepphone(String repphone) {
		this.repphone = repphone;
	}

	public Timestamp getReptime() {
		return reptime;
	}

	public void setReptime(Timestamp reptime) {
		this.reptime = reptime;
	}

	public String getReptitle() {
		return reptitle;
	}

	public void setReptitle(String reptitle) {
		this.reptitle = reptitle;
	}

	/**
	 * Fields stay 0 or null until the setters fill them.
	 */
	public Goods_Reply_Data() {

	}

	/**
	 * 描述 将Reply数据封装成json字符串
	 */

	public static String upLoad_Reply(Goods_Reply_Data reply) {
		JSONArray jsonArray = null;
		String sql = null;
		// A null reply returns null, and so does a JSONException, since sql is set only after
		// every put succeeds.
		if (reply != null) {
			jsonArray = new JSONArray();
			try {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject();
				// org.json drops a key whose value is null, so string fields left unset are
				// omitted from the object.
				jsonObject.put("Id", reply.getId());
				jsonObject.put("RepName", reply.getRepname());
				jsonObject.put("RepTime", "");
				jsonObject.put("RepGoods", reply.getRepgoods());
				jsonObject.put("RepInfor", reply.getRepinfor());
				jsonObject.put("RepTitle", reply.getReptitle());
				jsonObject.put("RepPhone", reply.getRepphone());
				// The single object is wrapped in an array, so the result has the form
				// [{"Id":...}].
				jsonArray.put(jsonObject);
				Log.v("oo", jsonArray.toString());
				sql = jsonArray.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sql;
	}
}
