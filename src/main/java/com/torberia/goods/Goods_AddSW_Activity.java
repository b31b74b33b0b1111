/*
 * Form screen for posting a lost or found item. onCreate starts a Goods_AddData_Thread with type
 * 60 to fetch the base list, and the handler stores that list in listData. The area and category
 * buttons filter the list through Goods_T_type_Data.getT_type and show it in a dialog, and the
 * user's choice writes its id into the shared Goods_SW_Data. Submit copies the text fields into
 * the same object, validates it, and starts a type 6 thread. That thread's boolean result comes
 * back to the same handler, which tells the two replies apart by the "type" key.
 */
package com.torberia.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.adapter.Goods_Builder_Adapter;
import com.torberia.bus.main.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Goods_AddSW_Activity extends Activity
{
	/**
	 *  用户选择基础信息数据的控件
	 */
	ArrayList<HashMap<String, String>> listData=null;	
	TextView placeView=null;
	RadioGroup group=null;
	TextView clasView=null;
	
	/**
	 *  用户输入数据的控件
	 */
	EditText detailEdit=null;
	EditText phoneEdit=null;
	EditText nameEdit=null;
	
	/**
	 * 基础信息列表
	 */
	String c_typeId=null;
	String a_typeId=null;
	List<Goods_T_type_Data> c_list;
    List<Goods_T_type_Data> p_list;
   
    /**
	 *  builder控件
	 */
     AlertDialog.Builder builder=null;
	
	/**
	 *  关联数据对象
	 */
	Goods_SW_Data sw=new Goods_SW_Data();	
	
	/**
     * handler对象
     */
    public static Handler handler = null;
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.goods_sw_add);
          Date d=new Date(System.currentTimeMillis()); 
          placeView=(TextView)findViewById(R.id.place);
          clasView=(TextView)findViewById(R.id.classify);
          group=(RadioGroup)findViewById(R.id.radioGroup1);
          nameEdit=(EditText)findViewById(R.id.tittle);
          detailEdit=(EditText)findViewById(R.id.detail);
          phoneEdit=(EditText)findViewById(R.id.phone);
          // This default flag matches the first radio button, and the listener below switches
          // between "丢失" (lost) and "捡到" (found).
          sw.setFlag("丢失");
          showToast("初始化数据");
          group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
          {
	           	@Override
	           	public void onCheckedChanged(RadioGroup group, int checkedId)
	           	{
		           		// Any checked button other than radio0 counts as found.
		           		if (checkedId==R.id.radio0) {
		           			sw.setFlag("丢失");
		           		}else{
		           			sw.setFlag("捡到");
		           		}
	           	}
          });
          //初始化基础数据          
          Goods_AddData_Thread task=new Goods_AddData_Thread(60,"");
          task.start();        
        //定义handler响应事件
         handler=new Handler(){
          	   public void handleMessage(Message msg){
          		   Bundle bundle=msg.getData();
          		   // 6 marks a submit result; any other type, here 60, carries the base list
          		   // together with its isEmpty flag.
          		   int flag=bundle.getInt("type");
          		   if(flag==6){
          			   boolean result=bundle.getBoolean("Flag");
                		if(result){
                			showToast("上传成功！");   
                		}else{
                			 showToast("与服务器通信失败");
                		}	
          		   }else{
          			 if(bundle.getBoolean("isEmpty")){
          				showToast("初始化数据失败");
              		}else{    
              			// listData stays null until this message arrives, so Select_Place and
              			// Select_Classify hand null to getT_type if they are tapped earlier or
              			// after a failed load.
              			listData=(ArrayList<HashMap<String,String>>)bundle.getSerializable("arraytList");
                 	}
          		   }          		 	            		
          	   }
         };	
    }
    /**
     *  提交数据事件
     */
    public void Submit(View v){   	    	
    	//静态保存数据    
    	sw.setName(nameEdit.getText().toString());
    	sw.setInfor(detailEdit.getText().toString());
    	sw.setPhone(phoneEdit.getText().toString());
    	// The image is set to an empty string because this form collects no picture.
    	sw.setImage("");  	
    	//数据有效性验证
		if (validate()) {
				String condition=Goods_SW_Data.upLoad_SW(sw);
				// Type 6 selects the "add_data" call and tags the reply so the handler shows an
				// upload result.
				Goods_AddData_Thread task=new Goods_AddData_Thread(6,condition);
				task.start();		    
		}    	
    }
    
    
	/**
	 *  用户输入内容的有效性验证
	 * @return
	 */
    private boolean validate() {
		boolean valid = false;
    	// Checks run in the order name, description, area, category, phone. The area and category
    	// ids are set only by Get_builder's dialog, and a negative id is rejected here.
    	if(sw.getName().equals("")){
    		showToast("物品名称不能为空！");
   	     	nameEdit.requestFocus();
    	}else if(sw.getInfor().equals("")){
    		showToast("详细描述不能为空！");
   	      detailEdit.requestFocus();
    	}else if(sw.getAddressId()<0){
    		showToast("区域信息不能为空！");
    	    placeView.requestFocus();
    	}else if(sw.getClassifyId()<0){
    		showToast("物品类别不能为空！");
    		clasView.requestFocus();
    	}else if(! sw.getPhone().equals("")){   	
    		// This is the same phone pattern as on the reply form: an 11-digit number starting
    		// with 13, 15 or 18, or a 0-prefixed area-code number with an optional hyphen and an
    		// optional extension of one to four digits.
    		String str= "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";   	       
    	   Pattern p=Pattern.compile(str);   
    	   Matcher m=p.matcher(sw.getPhone());  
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
     *   用户点击选择区域函数
     * @param v
     */
	public void Select_Place(View v){
		// The area list uses filter -1 and the category list uses -2 on the same listData;
		// Get_builder's click handler applies the choice.
		p_list=Goods_T_type_Data.getT_type(listData,-1);
		Log.v("p_list",p_list.toString());
		Get_builder(p_list,"place");
	}
	/**
	  *   用户点击选择类别函数
	 * @param v
	 */
	public void Select_Classify(View v){
		c_list=Goods_T_type_Data.getT_type(listData,-2);
		Get_builder(c_list,"classify");
	}
	/**
     * 弹出区域或类别选择对话框
     */
    public void Get_builder(List<Goods_T_type_Data> list,String type) {    
    	 builder=new AlertDialog.Builder(this);
    	 if(type.equals("place"))
    		 builder.setTitle("请选择区域信息:");   	
    	 else
    		 builder.setTitle("请选择类别信息:");   
		 // Copied into a final local so that the anonymous click listener can read it.
		 final String selectedType=type;
		View view= LayoutInflater.from(this).inflate(R.layout.goods_main, null);
		ListView listView=(ListView)view.findViewById(R.id.listView);
		 final Goods_Builder_Adapter simpleAdapter =new Goods_Builder_Adapter(this,list,type);	 	 
		 builder.setAdapter(simpleAdapter,new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// which is the tapped row, so the adapter item at that position supplies both the
				// label shown and the id stored.
				Goods_T_type_Data data=(Goods_T_type_Data) simpleAdapter.getItem(which);
					// A type containing "place" sends the choice to the area view and addressId;
					// anything else updates the category view and classifyId.
					if (selectedType.contains("place")) {
						placeView.setText(data.getName());
						a_typeId=String.valueOf(data.getId());
						sw.setAddressId(data.getId());
						Log.v("aaa", a_typeId);		
					}else{
						clasView.setText(data.getName());
						c_typeId=String.valueOf(data.getId());
						sw.setClassifyId(data.getId());
					}      	
	            dialog.dismiss();
			}
		});
		 builder.setView(view);
		 // The positive button is labeled cancel and has no listener, so it only closes the
		 // dialog.
		 builder.setPositiveButton("取消", null);
		 builder.create().show();	
      }
    /**
     * 提示
     */
    private void showToast(String strMessage) {
		Toast toast = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
