/*
 * Runs one background fetch of a single page of lost or found item records and posts the result to
 * the matching list activity. run calls getList, which picks the web service category from
 * select_Id (4 lost, 5 pickup) and passes pageNo as text. sendMes then packs the rows and flags
 * into a Bundle and sends it through that activity's static handler. Each thread instance fetches
 * and posts once, so each page needs a new instance.
 */
package com.torberia.goods;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.assistant.Goods_WhutWebService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述 ListView 多线程，获取丢失物品列表，另一线程
 */
public class Goods_LostList_Thread extends Thread {
    public static Handler ChildHandler = null;
    public static String temhtml = "";
    Goods_WhutWebService webService = new Goods_WhutWebService();
    Bundle bundle = new Bundle();
    String type = null;
    boolean isFirst = true;
    boolean isLastPage = false;
    int pageNo = 1;
    int select_Id = 1;

    /**
     * select_Id stays 1 here, so getList returns an empty list and sendMes posts nothing.
     */
    public Goods_LostList_Thread(int id) {
        super();
        pageNo = id;
    }

    public Goods_LostList_Thread(int newId, int id) {
        super();
        select_Id = newId;
        pageNo = id;
    }

    public Goods_LostList_Thread(int newId, String type, int id) {
        super();
        this.select_Id = newId;
        this.type = type;
        this.pageNo = id;
    }

    /**
     * Any select_Id other than 4 or 5 yields an empty, non-null list; the service result may be
     * null, which sendMes treats as empty.
     */
    public ArrayList<HashMap<String, String>> getList() {
        ArrayList<HashMap<String, String>> nice_list = new ArrayList<HashMap<String, String>>();
        String sql = String.valueOf(pageNo);
        Log.v("SQL", sql);
        int select_ID = select_Id;
        if (select_ID == 4) {
            nice_list = webService.getResultMultJosn("lost", sql);
        } else if (select_ID == 5) {
            nice_list = webService.getResultMultJosn("pickup", sql);
        }
        if (nice_list == null)
            nice_list = null;
        return nice_list;
    }

    public void run() {
        ArrayList<HashMap<String, String>> list;
        list = getList();
        sendMes(list);
    }

    public void sendMes(ArrayList<HashMap<String, String>> list) {
        Message msg = null;
        try {
            // Defaults are written first so a null or empty result reports isEmpty true and
            // carries no list key.
            bundle.putBoolean("isEmpty", true);
            bundle.putBoolean("isLastPage", false);

            // 判断list
            if (list != null && !list.isEmpty()) {
                bundle.putBoolean("isEmpty", false);
                bundle.putSerializable("arraytList", list);
                // Fewer than 10 rows marks the last page, e.g. 7 rows; exactly 10 does not, so the
                // next fetch may come back empty.
                if (list.size() < 10) {
                    bundle.putBoolean("isLastPage", true);
                }
            }

            // 获取ID
            int ID = select_Id;
            // 丢失物品列表
            if (ID == 4) {
                // If this static handler is still null, obtainMessage throws and the catch below
                // only prints it, so the result is dropped.
                msg = Goods_Lost_Activity.handler.obtainMessage();
                msg.setData(bundle);
                msg.what = 0;
                Goods_Lost_Activity.handler.sendMessage(msg);

            } // 捡到物品列表
            else if (ID == 5) {
                msg = Goods_PickUp_Activity.handler.obtainMessage();
                msg.setData(bundle);
                msg.what = 0;
                Goods_PickUp_Activity.handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
