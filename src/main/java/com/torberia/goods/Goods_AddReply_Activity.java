/*
 * Form screen for replying to one item. It reads the item id from the launching Intent, copies the
 * four text fields into a Goods_Reply_Data, validates them, and passes the encoded reply to a
 * Goods_AddData_Thread with type 7. The thread answers through the static handler set in onCreate.
 * On a true "Flag" the screen sets result code 0 and finishes, which the detail screen takes as
 * its cue to reload replies. A false flag only shows a failure toast and leaves the form open.
 */
package com.torberia.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torberia.assistant.ConnectServer;
import com.torberia.bus.main.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Goods_AddReply_Activity extends Activity
{
	
	/**
	 *   用户输入数据的控件
	 */
	EditText nameEdit=null;
	EditText phoneEdit=null;
	EditText tittleEdit=null;
	EditText detailEdit=null;
	
	/**
	 *  关联数据对象
	 */
	Intent intent=null;
	Goods_Reply_Data reply=new Goods_Reply_Data();
	int index=-1;	
	
	 /**
     * handler对象
     */
    public static Handler handler = null;
    
    /**
	 * 是否具备网络连接，默认为false
	 */
	private boolean isNetwork = false;

    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.goods_reply_add);
          
          intent= getIntent();
          // The id arrives as an int extra, and -1 is kept when it is absent.
          index=intent.getIntExtra("ID", -1);
          Log.v("index", "intent before"+index);
       
          nameEdit=(EditText)findViewById(R.id.name);
          detailEdit=(EditText)findViewById(R.id.detail);
          phoneEdit=(EditText)findViewById(R.id.phone);
          tittleEdit=(EditText)findViewById(R.id.tittle);
      
        //定义handler响应事件
         handler=new Handler(){
          	   // The Handler is created on the main thread, so this runs there even though a
          	   // worker thread posts the message; the handler is static so the thread can reach it
          	   // without a reference to this Activity.
          	   public void handleMessage(Message msg){
          		   Bundle bundle=msg.getData();
            		boolean result=bundle.getBoolean("Flag");
            		if(result){
            			showToast("上传成功！");         
            			Goods_AddReply_Activity.this.setResult(0, intent);        			
            		    Goods_AddReply_Activity.this.finish();  
            		}else{
            			 showToast("与服务器通信失败");
            		}	            		
          	   }
         };	
    }
    /**
     *  提交数据事件
     */
    public void Submit_Reply(View v){   	
    	//静态保存数据
    	reply.setRepgoods(index);
    	reply.setRepinfor(detailEdit.getText().toString());
    	reply.setRepname(nameEdit.getText().toString());
    	reply.setReptitle(tittleEdit.getText().toString());
    	reply.setRepphone(phoneEdit.getText().toString());   	
    	//数据有效性验证
		if (validate()) {
				// Type 7 is neither 6 nor 60, so the thread calls "add_reply" and reports back to
				// this screen's handler.
				String condition=Goods_Reply_Data.upLoad_Reply(reply);
				Goods_AddData_Thread task=new Goods_AddData_Thread(7,condition);
				task.start();		    
		}    	
    }
    
	/**
	 *  用户输入内容的有效性验证
	 * @return
	 */
    private boolean validate() {
		boolean valid = false;
    	// Checks run in the order name, title, detail, and only the first empty field gets a toast
    	// and focus.
    	if(reply.getRepname().equals("")){
    		showToast("我的称呼不能为空！");
   	     	nameEdit.requestFocus();
    	}else if(reply.getReptitle().equals("")){
    		showToast("回复主题不能为空！");   	 
   	     	tittleEdit.requestFocus();
    	}else if(reply.getRepinfor().equals("")){
    		showToast("详细描述不能为空！");
   	      detailEdit.requestFocus();
    	}else if(! reply.getRepphone().equals("")){   	
    		// Accepts an 11-digit number starting with 13, 15 or 18, or a number starting with 0
    		// that has an area code, an optional hyphen, the local digits and an optional
    		// hyphenated extension of one to four digits.
    		String str= "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";   	       
    	   Pattern p=Pattern.compile(str);   
    	   Matcher m=p.matcher(reply.getRepphone());  
    	   if(m.matches()){
    			 valid=true;	
    		}else{
    			showToast("电话号码不合法！");
    		}
    	}else{
    		valid=true;
    	}
    	return valid;
    }
    /**
     * 检测网络状态
     */
    public boolean netWorkCheck() {
    	//实例化网络连接检测器
    	//判断网络连接
    	isNetwork = ConnectServer.isNetworkAvailable(this);
    	// Stores the result in isNetwork and warns the user only when there is no connection.
    	if (!isNetwork) {
    		//提示没有网络连接
   		 showToast("无网络连接,无法获取在线数据！");
    	}
    	return isNetwork;

    }
	 /**
     * 提示
     */
    private void showToast(String strMessage) {
		Toast toast = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
		// Centers the short toast on screen instead of using the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
