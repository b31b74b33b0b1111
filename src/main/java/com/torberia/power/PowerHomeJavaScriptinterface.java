/*
 * Exposes reading and saving the chosen meter to page scripts through BaseJSBridge. Each method
 * first asks urlChecker whether the current page is allowed. setMeter saves a changed meter,
 * blanks the cached detail and flags the activity. getMeter returns the stored meter, or
 * "ILLEGAl_URL" when the page is refused.
 */
package com.torberia.power;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torberia.bus.commen.BaseJSBridge;

public class PowerHomeJavaScriptinterface extends BaseJSBridge {

    public PowerHomeJavaScriptinterface(Context context, String ownerUrl, UrlAllowedCallback urlDomainFetcher) {
        super(context,ownerUrl,urlDomainFetcher);
    }

    @JavascriptInterface
    public void setMeter(String meter) {
        if(!urlChecker.isUrlAllowed())
            return;
        PowerCache cache = new PowerCache(context);

        // Only a non-null value that differs from the stored one counts as a change, so resending
        // the same meter leaves the cached detail and the flag untouched.
        if (meter != null && !meter.equals(cache.getMeter())) {
            cache.setMeter(meter);
            cache.setPowerDetailJson("");
            ((PowerHomeActivity) context).isChangeDor = true;
        }
    }

    @JavascriptInterface
    public String getMeter() {
        if(!urlChecker.isUrlAllowed())
            return "ILLEGAl_URL";
        PowerCache cache = new PowerCache(context);
        return cache.getMeter();
    }
}
