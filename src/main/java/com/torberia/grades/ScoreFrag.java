/*
 * Shows the user's grades as one ViewPager page per term, built from a JSON string that ScoreCache
 * caches. onCreateView reads the logged-in student's credentials, reads the cache and calls
 * loadScores. That method prompts for login, fetches from the network when the cache is empty or
 * holds ERROR, or builds the pages directly. Fetching runs ScoreFetchTask on a new thread, and its
 * results return through ScoreHandler, which caches and shows good data, reports error codes (with
 * retry or relogin) and closes the loading dialog.
 */
package com.torberia.grades;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.torberia.assistant.ConnectServer;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.grades.model.GradeRecord;
import com.torberia.grades.util.GradeParser;
import com.torberia.grades.util.ScoreFetchTask;
import com.torberia.grades.util.ScoreCache;
import com.torberia.bus.main.R;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.ScoreDetailFragment;
import com.torberia.grades.ScorePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFrag extends SherlockFragment {
	/** View Components */
	private ViewPager viewPager;
	PagerTabStrip tabStrip;
	/** 表单页面 */
	private ArrayList<Fragment> pages;
	/** 主Activity上下文 */
	private Context context;
	private GradeParser scoreData;
	/** 处理点击后取回后台数据 */
	private ScoreHandler handler;
	ScoreCache scoreCache;
	/** 各学期的学期绩点，顺序与页面相同，供 ScoreDetailFragment 画折线 */
	ArrayList<Double> gpaList = new ArrayList<Double>();
	/** 所在的 Activity，供对话框的监听器使用 */
	static Context activity;
	/** 缓存的成绩json字符串 */
	String cachedScores = "";
	private Dialog progressDialog;
	private View rootView = null;
	private String userName = "";
	private String password = "";
	/**
	 * Static, so all instances share it; GradesHomeActivity reads it before opening the lock
	 * screen and resets it to false.
	 */
	static public boolean lockChecked = false;
	
	/**
	 * While true, a successful fetch is parsed but neither cached nor displayed.
	 */
	boolean paused = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		activity = context;
		rootView = inflater.inflate(R.layout.jwc_score_vp, container, false);
		scoreCache = new ScoreCache(context);
		handler = new ScoreHandler(this);
		
		// 登录后保存的学生信息（StuInfoStore）里的学号和教务处密码
		StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
		if (stuInfo != null) {
			userName = stuInfo.getSno();
			password = stuInfo.getJwcPwd();
		}
		
		cachedScores = scoreCache.getScoreData();
		loadScores();
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity == context) {
			activity = null;
		}
	}
	
	
	/**
	 * 未登录过时，弹出提示用户登录框
	 */
	private void showLoginPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示")
				.setMessage("发现你还未登录，是否登录之后查看成绩?")
				.setPositiveButton("登录", new LoginClickListener(this))
				.setNegativeButton("不了", null);
		builder.create().show();
	}

	/**
	 * 加载成绩入口，判断是否应该从网络加载还是直接显示本地缓存
	 */
	void loadScores() {
		// 用户未登录过
		if(new StuInfoStore(getActivity()).getStuInfo() == null){
			showLoginPrompt();
		}
		// 没有缓存数据，或缓存数据出错
		else if (cachedScores.length() == 0 || cachedScores.contains("ERROR")) {
			// 没有网络可用，提示
			if (!ConnectServer.isNetworkAvailable(context)) {
				ConnectServer.setNetwork(context);
			} else {
				// The dialog opens before the fetch thread starts, and ScoreHandler closes it
				// after any message.
				showLoadingDialog();
				fetchScores();
			}
		} else {
			populatePages();
		}
	}

	/**
	 * 加载时的等待提示框
	 */
	private void showLoadingDialog() {
		// Dismisses an earlier dialog first so a second refresh does not stack another one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("请耐心等待...");
		progressDialog.show();
	}

	/**
	 * 用从网络获取或者本地缓存取得的成绩填充界面
	 */
	private void populatePages() {
		// Rereads the cache because ScoreHandler saves fresh scores just before calling this.
		// getTerms fixes the page order, and each term's records and stats go to
		// ScoreDetailFragment. Any exception is only printed and leaves the pager without a new
		// adapter.
		cachedScores = scoreCache.getScoreData();
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		tabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_title_strip);
		tabStrip.setTabIndicatorColor(Color.WHITE);
		pages = new ArrayList<Fragment>();
		try {
			scoreData = new GradeParser(cachedScores);
			ArrayList<String> titles = scoreData.getTerms();
			HashMap<String, ArrayList<GradeRecord>> courseMap = scoreData
					.getGradesByTerm();
			HashMap<String, JSONObject> scoreMap = scoreData.getTermStats();
			gpaList.clear();
			for (String term : titles) {
				ArrayList<GradeRecord> scores = courseMap.get(term);
				gpaList.add(scoreMap.get(term).getDouble("xqjd"));
				pages.add(ScoreDetailFragment.newInstance(scores, scoreMap.get(term), 0));
			}
			// Child fragment manager, because the term pages are nested inside this fragment.
			viewPager.setAdapter(new ScorePagerAdapter(getChildFragmentManager(),
					pages, titles));
			viewPager.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭等待框，忽略dismiss时抛出的IllegalArgumentException
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// Clears the reference even when dismiss throws.
				progressDialog = null;
			}
		}
	}
	
	/** 
	 * 手动刷新，强制从教务处更新成绩
	 */
	public void refreshScores(){
		// 用户未登录过
		if(new StuInfoStore(getActivity()).getStuInfo() == null){
			showLoginPrompt();
		}
		// 无网络，提示
		else if (!ConnectServer.isNetworkAvailable(context)) {
			ConnectServer.setNetwork(context);
		} else {
			showLoadingDialog();
			fetchScores();
		}
	}

	/**
	 * 从网络拉官网的数据
	 */
	public void fetchScores() {
		StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
		if (stuInfo != null) {
			userName = stuInfo.getSno();
			password = stuInfo.getJwcPwd();
		}
		Runnable r = new ScoreFetchTask(handler, userName, password);
		new Thread(r).start();
	}
	

	public void offerGestureSetup() {
		context = getActivity();
		String gesturePassword = scoreCache.getLockKey();
		if(gesturePassword.equals("")){
			AlertDialog temp = new AlertDialog.Builder(context)
			.setTitle("提示！").setMessage("是否设置手势查看密码？")
			.setPositiveButton("确定", new GestureSetupClickListener(this)).setNegativeButton("取消", null).create();
			if(!temp.isShowing()){
				temp.show();
			}
		}
	}
	
	public void openGestureSetup(){
		Intent intent = new Intent(context,LockSetupActivity.class);
		// false marks setup as coming from the post-fetch prompt; GradesHomeActivity's menu passes
		// true.
		intent.putExtra("fromSettings", false);
		startActivity(intent);
	}
	
	/** 
	 * 接受{@code ScoreFetchTask}返回的数据的Handler
	 */
	static class ScoreHandler extends Handler {
		ScoreFrag fragRef;

		public ScoreHandler(ScoreFrag frag) {
			this.fragRef = frag;
		}
		
		/**
		 * 接收到网络加载任务的消息时
		 */
		@Override
		public void handleMessage(Message msg) {
			ScoreFrag frag = fragRef;
			if (frag.getActivity() == null) {
				frag.dismissDialog();
				return;
			}
			switch (msg.what) {
			case 9: // 成绩获取成功
				Bundle data = msg.getData();
				String s = data.getString("data");
				try {
					// Parsing comes first. On a JSONException nothing is saved or shown, the error
					// toast appears, and the success toast below is skipped.
					frag.scoreData = new GradeParser(s);
					if(!frag.paused){
						frag.scoreCache.setScoreData(s); // 缓存成绩
						frag.populatePages();
						// 此处提示设置手势密码
						frag.offerGestureSetup();
					}
				} catch (JSONException e) {
					Toast.makeText(frag.getActivity(), "成绩返回数据异常", Toast.LENGTH_LONG)
							.show();
					System.gc();
					e.printStackTrace();
					break;
				}
				Toast.makeText(frag.getActivity(), "成绩get√", Toast.LENGTH_SHORT)
					.show();
				break;
			case 0: // 网络错误
				new AlertDialog.Builder(frag.getActivity()).setTitle("提示").setMessage("网络错误，请检查设置")
						.setPositiveButton("重试", new RetryClickListener(frag)).setNegativeButton("取消", null).show();
				break;
			case 3: // 用户名或密码错误
				new AlertDialog.Builder(frag.getActivity()).setTitle("提示").setMessage("用户名或密码错误")
						.setPositiveButton("重新登录", new ReloginClickListener(this)).setNegativeButton("取消", null).show();
				break;
			case 2: // 用户名或密码为空
				Toast.makeText(frag.getActivity(), "用户名或密码不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every code, including unknown ones, so the loading dialog always closes.
			frag.dismissDialog();
		}
	}

}
