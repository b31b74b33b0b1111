/*
 * Runs one web-service call off the main thread for the two add screens and posts the result as a
 * Bundle to a static handler. The select_type given to the constructor picks the work: 60 loads
 * the base list with "add_repare", 6 submits an item with "add_data", and any other value submits
 * a reply with "add_reply". Results for 6 and 60 go to Goods_AddSW_Activity's handler and all
 * others to Goods_AddReply_Activity's, so that handler must already be set when run finishes.
 */
package com.torberia.goods;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.torberia.assistant.Goods_WhutWebService;

import java.util.ArrayList;
import java.util.HashMap;

public class Goods_AddData_Thread extends Thread{
Goods_WhutWebService webService=new Goods_WhutWebService(); 
	String type=null;
	String condition=null;
	int select_type=-1;
	/**
	 * Each thread instance has its own Bundle, and each run fills it and sends it as a single
	 * message.
	 */
	Bundle bundle=new Bundle();
	//构造方法
	public Goods_AddData_Thread(int select_type,String condition){
		this.select_type=select_type;
		this.condition=condition;
	}
	//提交物品或回复
	public boolean getResult(){
		boolean result;
		// Any select_type other than 6, such as 7 from the reply screen, takes the reply path.
		if(select_type==6){
			result=webService.getResultBoolean("add_data", condition);
		}else{
			result=webService.getResultBoolean("add_reply", condition);
		}
		Log.v("LLLttt","bb"+result);
		return result;
	}
	//获取基础信息列表
	public ArrayList<HashMap<String,String>> getList(){
		ArrayList<HashMap<String,String>> mArrayList=webService.getResultMultJosn("add_repare", "0");
		if(mArrayList == null){
			mArrayList=null;
		}
		return mArrayList;
	}
	public void run(){
		// 60 fetches the base list; every other type, including 6 and 7, posts a boolean success
		// flag.
		if(select_type==60){	
			ArrayList<HashMap<String,String>> listData=getList();
			sendMes(listData);
		}else{
			sendMes(getResult());
		}
	}
	public void sendMes(boolean val) {
		 try {
			 bundle.putBoolean("Flag", val);
			 if(select_type==6){
				 // Only item submissions tag the bundle with type 6, which lets the item screen's
				 // handler tell an upload result from the base list.
				 bundle.putInt("type",select_type);	
				 Message message = Goods_AddSW_Activity.handler.obtainMessage();
			    	message.setData(bundle);
			    	Goods_AddSW_Activity.handler.sendMessage(message);
			 }else{
				 Message message = Goods_AddReply_Activity.handler.obtainMessage();
			    	message.setData(bundle);
			    	Goods_AddReply_Activity.handler.sendMessage(message);
			 }		
		    } catch (Exception e) {
		   e.printStackTrace();
		    }
	}
	 /**
     * 基础信息数据
     */
    public void sendMes(ArrayList<HashMap<String,String>> arraytList) {
    	try {
    		bundle.putInt("type",select_type);
    		// isEmpty starts true and is cleared only for a non-null, non-empty list, so the
    		// handler sees a failed fetch and an empty result the same way.
    		bundle.putBoolean("isEmpty", true);
    		if(arraytList != null && !arraytList.isEmpty()){
        		bundle.putBoolean("isEmpty", false);
    			bundle.putSerializable("arraytList", arraytList);
    		}
        	Message message = Goods_AddSW_Activity.handler.obtainMessage();
        	message.setData(bundle);
        	Goods_AddSW_Activity.handler.sendMessage(message);
        } catch (Exception e) {
    	e.printStackTrace();
        }
    	
    }
    }
