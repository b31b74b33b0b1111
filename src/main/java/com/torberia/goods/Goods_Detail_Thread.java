/*
 * Worker thread for the detail screen: the constructor picks one web-service request, and run
 * posts the result as a Bundle to Goods_Detail_Activity's static handler. select_type 1 fetches
 * the item JSON with "detail" and converts it through Goods_SW_Data.getSW. Type 2 fetches the
 * reply list with "reply_list". Any other value, including the -1 left by the String constructor,
 * downloads the image named by type. Every message carries "type" and "isEmpty", so the handler
 * can route it and check for missing data.
 */
package com.torberia.goods;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.torberia.assistant.Goods_WhutWebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Goods_Detail_Thread extends Thread {
	Goods_WhutWebService webService = new Goods_WhutWebService();
	String type = null;
	String Id = null;
	int select_type = -1;
	Bundle bundle = new Bundle();

	// 构造方法
	public Goods_Detail_Thread() {

	}

	// 构造方法
	public Goods_Detail_Thread(int select_type, int Id) {
		this.select_type = select_type;
		// The id is kept as text because it is passed directly to the web-service queries.
		this.Id = String.valueOf(Id);
	}

	// 构造方法
	public Goods_Detail_Thread(String type) {
		// This constructor is used for image requests; select_type stays -1, so run takes the
		// image branch.
		this.type = type;
	}

	// 获得图片方法
	public Bitmap getImage() {
		Bitmap bt = webService.getImageWithoutSave(type);
		if (bt == null) {
			bt = null;
			Log.v("list", "null");
		} else {
			Log.v("list", bt.toString());
		}
		return bt;

	}

	// 获取评论列表
	public ArrayList<HashMap<String, String>> getList() {
		ArrayList<HashMap<String, String>> mArrayList = webService.getResultMultJosn("reply_list", Id);
		if (mArrayList == null) {
			mArrayList = null;
		}
		return mArrayList;
	}

	// 获取物品详情
	public JSONObject getDetail() {
		JSONObject obj = webService.getResultJosnObject("detail", Id);
		return obj;
	}

	public void run() {
		if (select_type == 1) {
			JSONObject obj = getDetail();
			// isEmpty below depends only on obj, not on the converted object.
			Goods_SW_Data sw = Goods_SW_Data.getSW(obj);
			try {
				bundle.putInt("type", select_type);
				bundle.putBoolean("isEmpty", true);
				if (obj != null) {
					bundle.putBoolean("isEmpty", false);
					bundle.putSerializable("swDetail", sw);
				}

				Message message = Goods_Detail_Activity.handler.obtainMessage();
				message.setData(bundle);
				Goods_Detail_Activity.handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (select_type == 2) {
			ArrayList<HashMap<String, String>> listData = getList();
			sendMes(listData);
		} else {
			Bitmap bt = getImage();
			try {
				bundle.putInt("type", select_type);
				bundle.putBoolean("isEmpty", true);
				if (bt != null) {
					bundle.putBoolean("isEmpty", false);
					// Bitmap is Parcelable, so it goes into the bundle with putParcelable rather
					// than as a Serializable.
					bundle.putParcelable("image", bt);
				}

				Message message = Goods_Detail_Activity.handler.obtainMessage();
				message.setData(bundle);
				Goods_Detail_Activity.handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回复列表数据
	 */
	public void sendMes(ArrayList<HashMap<String, String>> arraytList) {
		try {
			bundle.putInt("type", select_type);
			bundle.putBoolean("isEmpty", true);
			bundle.putBoolean("isLastPage", false);
			// A null list and an empty list both leave isEmpty true, and the screen shows either
			// one as having no replies.
			if (arraytList != null && !arraytList.isEmpty()) {
				bundle.putBoolean("isEmpty", false);
				bundle.putSerializable("arraytList", arraytList);
			}
			Message message = Goods_Detail_Activity.handler.obtainMessage();
			message.setData(bundle);
			Goods_Detail_Activity.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
