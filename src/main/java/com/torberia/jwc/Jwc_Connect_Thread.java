/*
 * Fetches a student's score or timetable data, a free-room search result or a generic server reply
 * on a background thread, then reports the outcome to the caller's Handler as a message code. run
 * picks one branch from the string form of the Context and from two boolean flags in the stored
 * static-message JSON. Each branch either asks a helper server through ConnectServer or logs in to
 * the academic site itself. getCourse and doGetScore each use one DefaultHttpClient, so login,
 * data requests and logout share its cookies, and its connection manager is shut down afterwards.
 * The text each branch produces is kept in response, and getLoginJson returns it.
 */
package com.torberia.jwc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.assistant.Config;
import com.torberia.assistant.ConnectServer;
import com.torberia.extraapps.teacherclass.DesCipher;
import com.torberia.assistant.Jwc_CourseJson;
import com.torberia.assistant.MyPreference;
import com.torberia.assistant.ScoreJson;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jwc_Connect_Thread extends Thread {
	public Handler handler;
	public Context context;
	/**
	 * Raw text or JSON from the last branch that ran in run; it stays "" until run has assigned
	 * it.
	 */
	String response = "";
	/**
	 * Query string for the free-room and default branches, appended to a base URL; only the first
	 * constructor sets it.
	 */
	String param = "";
	public static String str;
	/**
	 * Both credentials are held encrypted: getCourse and doGetScore DES-decrypt them, while the
	 * helper-server branches send them in the URL as they are.
	 */
	String username = "";
	String password = "";
	String FindMethod = "";
	String SchoolSemester = "";
	
	/**
	 * Used for requests that need only a query string, not credentials.
	 */
	public Jwc_Connect_Thread(Context context,Handler handler,String param) {
		this.handler = handler;
		this.param = param;
		this.context = context;
	}
	
	/**
	 * Used for the score and timetable branches, which need the encrypted credentials.
	 */
	public Jwc_Connect_Thread(Context context,Handler handler,String username,String password) {
		this.handler = handler;
		this.username = username;
		this.password = password;
		this.context = context;
	}
	
	public Jwc_Connect_Thread(Context context,Handler handler,String username,String password,String FindMethod,String SchoolSemester) {
		this.FindMethod = FindMethod;
		this.SchoolSemester = SchoolSemester;
		this.handler =handler;
		this.username = username;
		this.password = password;
		this.context = context;
	}
	
	/**
	 * Returns response as run left it, so it is meaningful only after run has completed.
	 */
	public String getLoginJson(){
		return response;
	}
	/**
	 * Sets message.what to 1 for a recognised reply, 3 for the deployment page, -2 when the reply
	 * contains NoHttpResponseException, -1 for any other reply and 0 when an exception escapes;
	 * exactly one message is sent per run.
	 */
	@Override
	public void run() {
		Message message = handler.obtainMessage();
		message.what = 1;
		try {
			// Every branch needs this parse first; if the stored string is not valid JSON, the
			// catch block sends code 0.
			JSONObject jsonOb = new JSONObject(MyPreference.getInstance(context).getStaticMessage());
			// The score branch also needs a non-empty username; with an empty one, control falls
			// to the later checks and usually reaches the default branch.
			if(context.toString().indexOf("Chengji")!=-1&&username.length()!=0){
				// When the flag is false, the app logs in to the site itself; when it is true, the
				// helper server's score.jsp does the work.
				if(!jsonOb.getBoolean("jwc_chengji_use_bae")){
					response = doGetScore();
					String paramm = "param1="+username+"&type=score";
					// The reply from this usage call is discarded; only response decides which
					// message is sent.
					ConnectServer.GetInfo(context,"http://jwc-assist.example/userEnterServlet?",paramm);
				}
				else{
					// The still-encrypted credentials go into the query string as they are.
					response =  ConnectServer.GetInfo(context,"http://jwc-assist.example/","score.jsp?username="+username+"&password="+password);
				}
			}
			else if(context.toString().indexOf("Kebiao")!=-1){
				if(!jsonOb.getBoolean("jwc_kebiao_use_bae")){
					response = getCourse();
					String paramm = "param1="+username+"&type=course";
					ConnectServer.GetInfo(context,"http://jwc-assist.example/userEnterServlet?",paramm);
				}
				else{
					response =  ConnectServer.GetInfo(context,"http://jwc-assist.example/","mycourse.jsp?username="+username+"&password="+password);
				}
			}
			
			else if(context.toString().indexOf("Zixishi")!=-1){
				// The free-room search goes to a different host, with param as the path and query;
				// the usage call after it sends the same param as search.
				response = ConnectServer.GetInfo(context,"http://app.newsapp.example:8080/duapp/",param);
				String paramm = "param1="+username+"&type=zixishi&search="+param;
				ConnectServer.GetInfo(context,"http://jwc-assist.example/userEnterServlet?",paramm);
			}
			else{
				// Used when no branch name matches, so param must hold the full path and query
				// under the helper server.
				response = ConnectServer.GetInfo(context,"http://jwc-assist.example/",param);
			}
			
			// This Chinese marker text says the deployment succeeded, and it gets its own code 3.
			if (response.contains("看到这个页面说明部署成功")) {
				
				message.what = 3;
				handler.sendMessage(message);
			}else if (response.contains("xnjd")||response
					.contains("cname")||response
					.contains("登录成功")||response
					.contains("Details")||response
					.contains("wrong name or password")||response
					.contains("没有该老师")||response
					.contains("c5")) {
				
				// Any one marker is enough: "xnjd" appears in doGetScore's summaries, and "wrong
				// name or password!" from either local method also counts as a recognised reply,
				// so it is sent as code 1.
				handler.sendMessage(message);
			}
			else{
				// ConnectServer may return exception text instead of a page; this text gets code
				// -2, and anything else unrecognised, including "", gets -1.
				if(response.indexOf("NoHttpResponseException")!=-1){
					message.what = -2;
					handler.sendMessage(message);
					Log.e("jwc thread response", response);
						
				}
				else{
				Log.e("jwc thread response", response);
				message.what = -1;
				handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			// This covers JSON, decryption, I/O and parse failures from all branches; response may
			// still be "" here.
			message.what = 0;
			handler.sendMessage(message);
			e.printStackTrace();
			Log.e("jwc thread response", response);
		}

	}
	/**
	 * Logs in, requests the course page, then the course data, and ends with a logout. It returns
	 * parsed course text, raw data, or "wrong name or password!".
	 */
	public String getCourse() throws IOException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException{
		String response = "";
		
		HttpClient httpclient = new DefaultHttpClient();
		// The stored credentials are decrypted before the client is used; a decryption failure
		// throws before the try, so shutdown is not needed for it.
		String deuname = DesCipher.decrypt(username, "DES_KEY_PLACEHOLDER");
		String depass = DesCipher.decrypt(password, "DES_KEY_PLACEHOLDER");
		try {
		//login
		HttpResponse httpresponse = httpclient.execute(Config.loginJwcPost(Config.jwc_login_url, deuname, depass));
		// The page returned after login is searched only for the Chinese wrong-credentials text.
		String welcomeData = EntityUtils.toString(httpresponse.getEntity(), HTTP.UTF_8);
				
				if(welcomeData.indexOf("用户名或密码错误")!=-1){
					response = response + "wrong name or password!";
				}else{
					//get the gr course page
					HttpGet httpget = new HttpGet(Config.jwc_course_url);
					httpget.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
					// The body of this page is read and dropped; only the request is made before
					// the data request on the same client.
					EntityUtils.toString(httpclient.execute(httpget).getEntity(), HTTP.UTF_8);
					//get the gr course data
					HttpGet httpget1 = new HttpGet(Config.jwc_grkb_url);
					httpget1.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
					String courseData = EntityUtils.toString(httpclient.execute(httpget1).getEntity(), HTTP.UTF_8);
					//取得课程表
					if(courseData.indexOf("t01")!=-1){
						// When "t01" is in the data, Jwc_CourseJson turns it into list text;
						// otherwise the raw page goes back and run classifies it by markers.
						Jwc_CourseJson courseJson = new Jwc_CourseJson(courseData);
						response = response + courseJson.getListString();
					}
					else{
						response = response + courseData;
					}
					//get logout page
					HttpGet httpget2 = new HttpGet("http://sso.jwc.whut.edu.cn/logout.do");
					httpget2.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
					// The logout response is not read.
					httpclient.execute(httpget2);
				}
				return response;
		} finally {
			// Runs on both return and exception, releasing all connections of this client.
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Logs in, fetches score rows and groups them into eight fixed semesters from 2010-2011-1 to
	 * 2013-2014-2, each followed by a credit and grade-point summary. The result is a JSON array
	 * of eight arrays as a string, or "wrong name or password!", or "".
	 */
	public String doGetScore() throws IOException, JSONException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException{
		String response = "";
		JSONObject jsonObject = new JSONObject();
		JSONArray json;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
		String deuname = DesCipher.decrypt(username, "DES_KEY_PLACEHOLDER");
		String depass = DesCipher.decrypt(password, "DES_KEY_PLACEHOLDER");
		HttpResponse httpresponse = httpclient.execute(Config.loginJwcPost(Config.jwc_login_url, deuname, depass));
		String welcomeData = EntityUtils.toString(httpresponse.getEntity(), HTTP.UTF_8);
		
				// When the page shows neither the error text nor the logged-in text, response
				// stays "", no logout is sent, and run reports -1.
				if(welcomeData.indexOf("用户名或密码错误")!=-1){
					response = response + "wrong name or password!";
				}
				//登录成功
				else if(welcomeData.indexOf("确定注销用户")!=-1){
					//获取scorePage
					HttpGet httpget = new HttpGet("http://203.0.113.10/Score");
					httpget.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
					httpget.setHeader("Referer",Config.jwc_login_url);
					httpget.setHeader("Accept-Language", "zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");
					httpget.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					httpget.setHeader("Accept-Encoding", "identity");
					
					String scoreData = EntityUtils.toString(httpclient.execute(httpget).getEntity(), HTTP.UTF_8);
					// Scores are posted only when the score page links to lscjList.do; otherwise
					// the method logs out and returns "".
					if(scoreData.indexOf("lscjList.do")!=-1){
						//提交请求lscjList.do
						HttpPost httppost = new HttpPost("http://203.0.113.10/Score/lscjList.do");
						httppost.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
						httppost.setHeader("X-Requested-With", "XMLHttpRequest");
						httppost.setHeader("Connection", "keep-alive");
						httppost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
						
						// Asks for page 1 with up to 200 rows for this student number; the other
						// filters are left blank.
						String param = "pageNum=1&numPerPage=200&xh="+deuname+"&xn=&xnxq=&nj=&xydm=&zydm=&bjmc=&kcmc=&kcmc=&xslb=";
						
						StringEntity seEn = new StringEntity(param,"UTF-8");
						httppost.setEntity(seEn);
						
						String sData = EntityUtils.toString(httpclient.execute(httppost).getEntity(), HTTP.UTF_8);
						ScoreJson scoreJson = new ScoreJson(sData);
						// Only page "第1页" is ever stored, so the loop below runs exactly once.
						jsonObject.put("第1页", scoreJson.getJsonArray());
						JSONArray da11 = new JSONArray();
						JSONArray da12 = new JSONArray();
						JSONArray da21 = new JSONArray();
						JSONArray da22 = new JSONArray();
						JSONArray da31 = new JSONArray();
						JSONArray da32 = new JSONArray();
						JSONArray da41 = new JSONArray();
						JSONArray da42 = new JSONArray();
						// For each semester there is one credit sum (xqxf..) and one sum of credit
						// times grade point (xqjd..).
						Double xqxf11 = 0.0;
						Double xqxf12 = 0.0;
						Double xqxf21 = 0.0;
						Double xqxf22 = 0.0;
						Double xqxf31 = 0.0;
						Double xqxf32 = 0.0;
						Double xqxf41 = 0.0;
						Double xqxf42 = 0.0;
						Double xqjd11 = 0.0;
						Double xqjd12 = 0.0;
						Double xqjd21 = 0.0;
						Double xqjd22 = 0.0;
						Double xqjd31 = 0.0;
						Double xqjd32 = 0.0;
						Double xqjd41 = 0.0;
						Double xqjd42 = 0.0;
						// Keys run from "第1页" to "第N页", with N equal to jsonObject.length().
						for(int i=1;i<=jsonObject.length();i++){
							JSONArray arrayJson = jsonObject.getJSONArray("第"+i+"页");
							if(arrayJson.length()!=0){
								for(int j=0;j<arrayJson.length();j++){
									JSONObject jTemp = arrayJson.getJSONObject(j);
									
									// Each row is matched on its semester string; rows whose
									// semester is none of the eight are dropped and count toward
									// no total.
									if(jTemp.getString("学年学期").equals("2010-2011-1")){
										da11.put(jTemp);
										// Example: rows with credit 3 and grade point 4.0 and
										// credit 2 and grade point 3.0 give xqxf11 = 5 and xqjd11
										// = 12 + 6 = 18.
										xqxf11 = xqxf11+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd11 = xqjd11+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									else if(jTemp.getString("学年学期").equals("2010-2011-2")){
										da12.put(jTemp);
										xqxf12 = xqxf12+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd12 = xqjd12+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									else if(jTemp.getString("学年学期").equals("2011-2012-1")){
										da21.put(jTemp);
										xqxf21 = xqxf21+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd21 = xqjd21+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									else if(jTemp.getString("学年学期").equals("2011-2012-2")){
										da22.put(jTemp);
										xqxf22 = xqxf22+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd22 = xqjd22+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									
									else if(jTemp.getString("学年学期").equals("2012-2013-1")){
										da31.put(jTemp);
										xqxf31 = xqxf31+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd31 = xqjd31+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									else if(jTemp.getString("学年学期").equals("2012-2013-2")){
										da32.put(jTemp);
										xqxf32 = xqxf32+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd32 = xqjd32+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									
									else if(jTemp.getString("学年学期").equals("2013-2014-1")){
										da41.put(jTemp);
										xqxf41 = xqxf41+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd41 = xqjd41+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
									else if(jTemp.getString("学年学期").equals("2013-2014-2")){
										da42.put(jTemp);
										xqxf42 = xqxf42+Double.parseDouble(jTemp.getString("学分"));
										Double jdtemp = Double.parseDouble(jTemp.getString("学分绩点"));
										xqjd42 = xqjd42+Double.parseDouble(jTemp.getString("学分"))*jdtemp;
									}
								}
							}
						}
						//计算总学分
						Double zxf = xqxf11+xqxf12+xqxf21+xqxf22+xqxf31+xqxf32+xqxf41+xqxf42;
						//计算总绩点
						Double zjd = (xqjd11+xqjd12+xqjd21+xqjd22+xqjd31+xqjd32+xqjd41+xqjd42)/zxf;
						
						//将计算结果添加到各个学期末端
						//将2010-2011-1学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj = new JSONObject();
						// Summary keys: xqxf is the semester credit, xqjd the weighted point, xnxf
						// and xnjd are the same for both semesters of that year, and zxf and zjd
						// cover all eight. With the example above, xqjd is 18/5, formatted as
						// "3.600". A semester with no rows divides 0.0 by 0.0, and the format
						// gives "NaN".
						jsonObj.put("xqxf", xqxf11);
						jsonObj.put("xqjd", String.format("%.3f",xqjd11/xqxf11));
						jsonObj.put("xnxf", xqxf11+xqxf12);
						// Both semesters of a school year carry identical xnxf and xnjd values.
						jsonObj.put("xnjd", String.format("%.3f",(xqjd11+xqjd12)/(xqxf11+xqxf12)));
						jsonObj.put("zxf", zxf);
						jsonObj.put("zjd", String.format("%.3f",zjd));
						da11.put(jsonObj);
						//将2010-2011-2学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj1 = new JSONObject();
						jsonObj1.put("xqxf", xqxf12);
						jsonObj1.put("xqjd", String.format("%.3f",xqjd12/xqxf12));
						jsonObj1.put("xnxf", xqxf11+xqxf12);
						jsonObj1.put("xnjd", String.format("%.3f",(xqjd11+xqjd12)/(xqxf11+xqxf12)));
						jsonObj1.put("zxf", zxf);
						jsonObj1.put("zjd", String.format("%.3f",zjd));
						da12.put(jsonObj1);
						
						//将2011-2012-1学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj2 = new JSONObject();
						jsonObj2.put("xqxf", xqxf21);
						jsonObj2.put("xqjd",String.format("%.3f", xqjd21/xqxf21));
						jsonObj2.put("xnxf", xqxf21+xqxf22);
						jsonObj2.put("xnjd", String.format("%.3f",(xqjd21+xqjd22)/(xqxf21+xqxf22)));
						jsonObj2.put("zxf", zxf);
						jsonObj2.put("zjd", String.format("%.3f",zjd));
						da21.put(jsonObj2);
						//将2011-2012-2学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj3 = new JSONObject();
						jsonObj3.put("xqxf", xqxf22);
						jsonObj3.put("xqjd", String.format("%.3f",xqjd22/xqxf22));
						jsonObj3.put("xnxf", xqxf21+xqxf22);
						jsonObj3.put("xnjd", String.format("%.3f",(xqjd21+xqjd22)/(xqxf21+xqxf22)));
						jsonObj3.put("zxf", zxf);
						jsonObj3.put("zjd", String.format("%.3f",zjd));
						da22.put(jsonObj3);
						
						//将2012-2013-1学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj4 = new JSONObject();
						jsonObj4.put("xqxf", xqxf31);
						jsonObj4.put("xqjd",String.format("%.3f", xqjd31/xqxf31));
						jsonObj4.put("xnxf", xqxf31+xqxf32);
						jsonObj4.put("xnjd", String.format("%.3f",(xqjd31+xqjd32)/(xqxf31+xqxf32)));
						jsonObj4.put("zxf", zxf);
						jsonObj4.put("zjd", String.format("%.3f",zjd));
						da31.put(jsonObj4);
						//将2012-2013-2学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj5 = new JSONObject();
						jsonObj5.put("xqxf", xqxf32);
						jsonObj5.put("xqjd", String.format("%.3f",xqjd32/xqxf32));
						jsonObj5.put("xnxf", xqxf31+xqxf32);
						jsonObj5.put("xnjd", String.format("%.3f",(xqjd31+xqjd32)/(xqxf31+xqxf32)));
						jsonObj5.put("zxf", zxf);
						jsonObj5.put("zjd", String.format("%.3f",zjd));
						da32.put(jsonObj5);
						
						//将2013-2014-1学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj6 = new JSONObject();
						jsonObj6.put("xqxf", xqxf41);
						jsonObj6.put("xqjd",String.format("%.3f", xqjd41/xqxf41));
						jsonObj6.put("xnxf", xqxf41+xqxf42);
						jsonObj6.put("xnjd", String.format("%.3f",(xqjd41+xqjd42)/(xqxf41+xqxf42)));
						jsonObj6.put("zxf", zxf);
						jsonObj6.put("zjd", String.format("%.3f",zjd));
						da41.put(jsonObj6);
						//将2013-2014-2学期的总学分、学分绩点等数据添加到末尾
						JSONObject jsonObj7 = new JSONObject();
						jsonObj7.put("xqxf", xqxf42);
						jsonObj7.put("xqjd", String.format("%.3f",xqjd42/xqxf42));
						jsonObj7.put("xnxf", xqxf41+xqxf42);
						jsonObj7.put("xnjd", String.format("%.3f",(xqjd41+xqjd42)/(xqxf41+xqxf42)));
						jsonObj7.put("zxf", zxf);
						jsonObj7.put("zjd", String.format("%.3f",zjd));
						da42.put(jsonObj7);
						// Order is fixed: index 0 is 2010-2011-1 and index 7 is 2013-2014-2; each
						// inner array holds that semester's rows and then its one summary object.
						json = new JSONArray();
						json.put(da11);
						json.put(da12);
						json.put(da21);
						json.put(da22);
						json.put(da31);
						json.put(da32);
						json.put(da41);
						json.put(da42);
						response = response + json.toString();
					}
					//get logout page
					HttpGet httpget1 = new HttpGet("http://sso.jwc.whut.edu.cn/logout.do");
					// This logout is sent whether or not the score post was made, but only after a
					// successful login.
					httpget1.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
					httpclient.execute(httpget1);
				}
				// Holds "" when neither login marker was found.
				return response;
		} finally {
			// Runs on both return and exception, releasing this client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
