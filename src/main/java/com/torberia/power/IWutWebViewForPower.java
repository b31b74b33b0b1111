/*
 * A WebView for the electricity pages that sends a fixed Referer header with every load, keeping
 * whatever headers HeaderUtil supplies for the URL.
 */
package com.torberia.power;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.HeaderUtil;
import com.torberia.reading.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IWutWebViewForPower extends IWutWebView {

    private static final String REFERRER = "https://web.campus.example/electric/pay/charge.html";
    private Context context;
    private View overlayView;
    private AVLoadingIndicatorView loadingIndicator;
    private ArrayList<String> urlHistory;

    public IWutWebViewForPower(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    public void loadUrl(String url) {

        final Map<String, String> urlTokenMap = HeaderUtil.getHeaders(url,context);

        if (urlTokenMap != null) {

            // put overwrites any Referer that HeaderUtil already supplied, so this page value
            // always wins.
            urlTokenMap.put("Referer",REFERRER);

            super.loadUrl(
                    url,
                    urlTokenMap
            );
        } else {
            // Without HeaderUtil headers, the request still carries the Referer on its own.
            HashMap<String, String> headerWithReferer = new HashMap<>();
            headerWithReferer.put("Referer",REFERRER);
            super.loadUrl( url ,headerWithReferer);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Writes into the caller's map, so the caller sees the added Referer afterwards, and a
        // null map throws here.
        additionalHttpHeaders.put("Referer",REFERRER);
        super.loadUrl(url,additionalHttpHeaders);
    }
}
