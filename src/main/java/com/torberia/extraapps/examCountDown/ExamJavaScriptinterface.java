/*
 * Gives page JavaScript access to the exam countdown cache and the stored student password. Each
 * method first asks the supplied UrlAllowedCallback whether the current page may use the bridge.
 */
package com.torberia.extraapps.examCountDown;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

public class ExamJavaScriptinterface extends BaseJSBridge {

    public ExamJavaScriptinterface(Context context,String homeUrl, BaseJSBridge.UrlAllowedCallback checker) {
        super(context,homeUrl,checker);

    }

    @JavascriptInterface
    public void setExamCountDownCache(String s){
        // For disallowed pages, and for null input, nothing is written and nothing is reported
        // back.
        if (urlChecker.isUrlAllowed()){
            ExamCountDownCache cache = new ExamCountDownCache(context);
            if(s != null)
                cache.saveCache(s);
        }

    }

    @JavascriptInterface
    public String getExamCountDownCache(){
        String s;
        if (urlChecker.isUrlAllowed()){
            s = new ExamCountDownCache(context).loadCache();
        } else {
            s = "ILLEGAl_URL";
        }
        return s;
    }

    @JavascriptInterface
    public String getStuPWD(){
        String s;
        if (urlChecker.isUrlAllowed()){
            StuInfo stuinfo = new StuInfoStore(context).getStuInfo();
            // Returns "" when no student info is stored instead of dereferencing null.
            s =stuinfo==null?"":stuinfo.getJwcPwd();

        }else {
            s="ILLEGAl_URL";
        }

        return s;
    };
}
