package com.torberia.assistant;

import android.content.Context;

import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.power.PowerCache;

/**
 * 账号信息：教务处登录名和密码（加密保存，与 MyPreference 同一份）、一卡通号、姓名、电表号。
 * 各项都读写已有的存储：教务处登录见 MyPreference，一卡通号见登录后保存的 StuInfo，电表号见 PowerCache。
 */
public class AccountStore {
	private static AccountStore instance;
	private final Context context;

	private AccountStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AccountStore getInstance(Context context) {
		if (instance == null) {
			instance = new AccountStore(context);
		}
		return instance;
	}

	/** 加密后的教务处登录名 */
	public String getUserName() {
		return MyPreference.getInstance(context).getJwcLoginName();
	}

	/** 加密后的教务处密码 */
	public String getPassword() {
		return MyPreference.getInstance(context).getJwcPassword();
	}

	/** 加密后的学号（即教务处登录名） */
	public String getStuNoEncrypted() {
		return getUserName();
	}

	public String getStuCardNo() {
		StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
		return stuInfo == null || stuInfo.getCardno() == null ? "" : stuInfo.getCardno();
	}

	public String getStuName() {
		return MyPreference.getInstance(context).getJwcStudentName();
	}

	public String getMeter() {
		return new PowerCache(context).getMeter();
	}

	public void setMeter(String meter) {
		new PowerCache(context).setMeter(meter);
	}
}
