/*
 * Gives JavaScript in the page read access to the device IMEI and to stored account fields, plus
 * write access to the stored meter value. Account data comes from the AccountStore singleton,
 * looked up through the saved context on every call. The IMEI comes from a static AppConstants
 * field instead. The student number is stored encrypted and is decrypted on each request.
 */
package com.oblaria.power;

import android.content.Context;

import com.torberia.bus.commen.AppConstants;
import com.torberia.assistant.AccountStore;
import com.torberia.extraapps.teacherclass.DesCipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class JavaScriptinterface {

	private Context context;

	public JavaScriptinterface(Context c) {
		context = c;
	}

	@android.webkit.JavascriptInterface
	public String getPhoneImei() {
		// Null and empty IMEI both collapse to "", so the page always receives a string.
		if (AppConstants.imei != null && !AppConstants.imei.equals("")) {
			return AppConstants.imei;
		} else {
			return "";
		}

	}

	@android.webkit.JavascriptInterface
	public String getStuNo() {

		String key = "0b9838f3efc51c67";
		String encryptedStuNo = AccountStore.getInstance(context)
				.getStuNoEncrypted();

		String result = "";
		// A stored value that contains the fixed string in key is never decrypted, and the page
		// gets "".
		if (encryptedStuNo.indexOf(key) != -1) {
			result = "";

		} else {

			// Each listed crypto failure prints its stack trace and yields "". Exceptions not
			// caught here reach the JavaScript caller.
			try {
				result = DesCipher.decrypt(encryptedStuNo, "DECRYPTION_KEY_PLACEHOLDER");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = "";
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				result = "";
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = "";
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = "";
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = "";
			}

		}
		return result;
	}

	@android.webkit.JavascriptInterface
	public String getStuCardNo() {
		return AccountStore.getInstance(context).getStuCardNo();
	}

	@android.webkit.JavascriptInterface
	public String getStuName() {
		return AccountStore.getInstance(context).getStuName();
	}

	@android.webkit.JavascriptInterface
	public String getMeter() {
		return AccountStore.getInstance(context).getMeter();

	}

	/**
	 * Writes through to the store, so a later getMeter reads back whatever the page set.
	 */
	@android.webkit.JavascriptInterface
	public void setMeter(String meter) {
		AccountStore.getInstance(context).setMeter(meter);
	}

}
