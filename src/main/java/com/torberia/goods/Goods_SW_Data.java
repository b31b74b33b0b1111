/*
 * Holds one goods record and converts it to and from the server's JSON. getSW reads a server
 * JSONObject into a new record, passing the Time text through getTimestampByString. upLoad_SW does
 * the reverse, wrapping one record as the single element of a JSON array string. The two
 * directions use different keys: getSW reads no Id, ClickCount, ClassifyId or AddressId, while
 * upLoad_SW sends Time, Clasname and Addrname as empty strings.
 */
package com.torberia.goods;

import android.util.Log;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods_SW_Data implements Serializable {
    private int id;
    private String name ;
	private Timestamp time ;
	private String flag ;
	private int clickCount ;
	/**
	 * classifyId and addressId start at -1 rather than 0, and upLoad_SW sends them as they stand,
	 * so an id that was never set goes to the server as -1.
	 */
	private int classifyId = -1;
	private int addressId = -1;
	private String infor ;
	private String phone;
	private String image ;
	private String clasname;
	private String addrname;
	/**
	 * Boxed, so it stays null until set; getSW fills it from the JSON boolean Imag_flag.
	 */
	private Boolean imagflag;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Timestamp getTime() {
		return time;
	}
	public void setTime(Timestamp time) {
		this.time = time;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getClassifyId() {
		return classifyId;
	}
	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}
	public int getAddressId() {
		return addressId;
	}
	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
	public String getInfor() {
		return infor;
	}
	public void setInfor(String infor) {
		this.infor = infor;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getClasname() {
		return clasname;
	}
	public void setClasname(String clasname) {
		this.clasname = clasname;
	}
	public String getAddrname() {
		return addrname;
	}
	public void setAddrname(String addrname) {
		this.addrname = addrname;
	}
	public Boolean getImagflag() {
		return imagflag;
	}
	public void setImagflag(Boolean imagflag) {
		this.imagflag = imagflag;
	}
	
	/**
	 * Returns null for a null input. Each getString or getBoolean throws JSONException when its
	 * key is missing or not convertible. The exception is only printed, so the record is still
	 * returned, with the fields read before the failing key filled and the rest left at their
	 * defaults.
	 */
	public static Goods_SW_Data getSW(JSONObject jobject){
		
		Goods_SW_Data sw=new Goods_SW_Data();
		
		//将服务器发来的JSONObject转成Goods_SW_Data
				if(jobject==null){
					sw=null;
				}else{
				    try {
					sw.setName(jobject.getString("Name"));
					sw.setFlag(jobject.getString("Flag"));
					sw.setAddrname(jobject.getString("Addrname"));
					sw.setClasname(jobject.getString("Clasname"));
					sw.setInfor(jobject.getString("Infor"));
					sw.setPhone(jobject.getString("Phone"));
					// getTimestampByString gives null for an empty or unparseable value instead of
					// throwing, so a bad Time alone never aborts the conversion.
					sw.setTime(getTimestampByString(jobject.getString("Time")));
					sw.setImage(jobject.getString("Image"));
					sw.setImagflag(jobject.getBoolean("Imag_flag"));
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				    return sw;
	}
	
	/**
	 * Returns null when sw is null or when building the JSON fails. Otherwise it returns the text
	 * of a one-element array holding the record's object.
	 */
	public static String upLoad_SW(Goods_SW_Data sw){
    	
		String userInfo=null;
		
    	if(sw!=null){
    		            JSONArray userArray = new JSONArray();
    		            try{
    		            JSONObject userObject = new JSONObject();
    		            	userObject.put("Id", sw.getId());
    		            	userObject.put("Name",sw.getName());
    		            	// Time, Clasname and Addrname are always sent as empty strings,
    		            	// whatever the record holds.
    		            	userObject.put("Time","");
    		            	userObject.put("ClickCount",sw.getClickCount());
    		            	userObject.put("Flag",sw.getFlag());
    		            	userObject.put("ClassifyId",sw.getClassifyId());
    		            	userObject.put("AddressId",sw.addressId);
    		            	userObject.put("Infor",sw.getInfor());
    		            	userObject.put("Phone", sw.getPhone());
    		            	userObject.put("Image", sw.getImage());
    		            	userObject.put("Clasname", "");
    		            	userObject.put("Addrname", "");
    		            	userObject.put("Imag_flag", sw.getImagflag());
    					    userArray.put(userObject);//存入JSONArray
    					    Log.v("oo", userArray.toString());
    					    userInfo=userArray.toString();
    			}catch(JSONException e){
    				e.printStackTrace();
    			}
    	}
    	return userInfo;
	}

	/**
	 * 服务器返回字符串转换成Timestamp
	 */
	public static Timestamp getTimestampByString(String string) {
		// Null or empty input gives null without parsing. The pattern needs a space between date
		// and time, so every T is replaced first, which turns an ISO 8601 style value into the
		// expected form. DateFormat.parse reads from the start and may leave trailing text, such
		// as fractional seconds, unused. Any parse failure is swallowed and also yields null.
		if (string != null && string.length() != 0) {
			// 服务器返回的时间格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Timestamp time = null;
			try {
				time = new Timestamp(sdf.parse(string.replace("T", " "))
						.getTime());
			} catch (Exception e) {

			}
			return time;
		} else {
			return null;
		}
	}
    

}
