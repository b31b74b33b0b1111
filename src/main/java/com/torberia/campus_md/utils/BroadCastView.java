/*
 * Shows a one-line broadcast banner built from broadcast JSON cached in AppPreferences, and
 * fetches fresh JSON from the server into that cache. refreshCache runs the request on a new
 * thread and only writes the cache; setDataFromCache reads the cache, builds a Broadcast and picks
 * a handler by its type, and each handler sets visibility, text and click listener. The stored
 * read version is shared state: notices show only while it is below the broadcast version, and the
 * activity (when shown) and other-type handlers overwrite it with that version.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DateUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.Broadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastView extends RelativeLayout {
    private TextView broadcastTxt;

    public BroadCastView(Context context) {
        super(context);
        // attachToRoot true makes the layout's views children of this view, so the lookup finds
        // them.
        View view = LayoutInflater.from(context).inflate(R.layout.broadcast, this, true);
        broadcastTxt = (TextView) view.findViewById(R.id.broadcast_txt);
    }

    public BroadCastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.broadcast, this, true);
        broadcastTxt = (TextView) view.findViewById(R.id.broadcast_txt);
    }

    public void setDataFromCache(AppPreferences cache, Context context) {

        // With either argument null the current visibility is left as it is.
        if(cache == null || context == null){
            return;
        }
        String jsonString = cache.getBroadcast();
        Broadcast broadcast = null;

        // An empty cache goes to the first-show path; otherwise a JSON parse failure leaves
        // broadcast null and hides the view.
        if(jsonString.equals("")){
            handleFirstShow(cache,context);
        }else {
            try {
                JSONObject broadcastJson = new JSONObject(jsonString);
                broadcast = new Broadcast(broadcastJson);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (broadcast != null) {
                String BCR = "bc" + broadcast.getRawJson();
                Log.d("dev", BCR);
                // Type "0" is a notice and "1" an activity; every other type, including "6" and
                // "7" for the robot setting, goes to handlerevoke.
                if (broadcast.getType().equals("0")) {
                    handleNotice(broadcast, cache, context);
                } else if (broadcast.getType().equals("1")) {
                    handleActivites(broadcast, cache, context);
                } else {
                    handlerevoke(broadcast, cache);
                }
            } else {
                setVisibility(GONE);
            }
        }
    }

    private void handleFirstShow(AppPreferences cache,  Context context){
        // The read version is stored as a string; a non-numeric value throws
        // NumberFormatException, not caught here. Only a stored -2 shows the declaration text.
        int oldBroadVer = Integer.parseInt(cache.getBroadcastReadVer());

        if(oldBroadVer==-2){
            setVisibility(VISIBLE);
            broadcastTxt.setText("关于首次使用掌上理工大的声明");
            setOnClickListener(new BroadcastDeclareListener(this, context, cache));
        }else{
            setVisibility(GONE);
        }
    }

    private void handleNotice(Broadcast broadcast,AppPreferences cache, Context context) {

        int saved = Integer.parseInt(cache.getBroadcastReadVer());
        // Shown only when the stored read version is below this version, all four text fields are
        // non-null and non-empty, and today lies between the dates; e.g. read 3 with version 5 in
        // range shows, read 5 hides. The read version is not written here; the version goes to the
        // listener as a string.
        if (saved < broadcast.getVersion() && (broadcast.getTitle() != null && broadcast.getLink() != null
                && broadcast.getBeginDate() != null && broadcast.getEndDate() != null)
                && !(broadcast.getTitle().equals("")
                || broadcast.getLink().equals("")
                || broadcast.getBeginDate().equals("")
                || broadcast.getEndDate().equals(""))) {
            if (DateUtils.isDateInRange(broadcast.getBeginDate(), broadcast.getEndDate())) {
                final String link = broadcast.getLink();
                final String version = String.valueOf(broadcast.getVersion());
                setVisibility(VISIBLE);
                broadcastTxt.setText(broadcast.getTitle());
                final String title = broadcast.getTitle();
                setOnClickListener(new BroadcastLinkListener(this, title, context, cache, version, link));

            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void handleActivites(Broadcast broadcast, AppPreferences cache, Context context) {
        // No version check here: an activity with filled fields shows whenever the date is in
        // range, and each display stores its version as read.
        if ((broadcast.getTitle() != null && broadcast.getLink() != null && broadcast.getBeginDate() != null && broadcast.getEndDate() != null)
                && !(broadcast.getTitle().equals("")
                || broadcast.getLink().equals("")
                || broadcast.getBeginDate().equals("")
                || broadcast.getEndDate().equals(""))) {
            if (DateUtils.isDateInRange(broadcast.getBeginDate(), broadcast.getEndDate())) {
                Log.d("dev", "我进入这里了");
                final String link = broadcast.getLink();
                cache.setBroadcastReadVer(String.valueOf(broadcast.getVersion()));
                setVisibility(VISIBLE);
                broadcastTxt.setText(broadcast.getTitle());
                final String title = broadcast.getTitle();
                setOnClickListener(new BroadcastOpenListener(this, title, context, link));
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void handlerevoke(Broadcast broadcast, AppPreferences cache) {
        // The version is recorded as read even though nothing is shown.
        cache.setBroadcastReadVer(String.valueOf(broadcast.getVersion()));
        setVisibility(GONE);
        setRobotConfig(broadcast,cache);
    }

    private void setRobotConfig(Broadcast broadcast, AppPreferences cache){
        // Only types "6" and "7" change the robot state; any other type leaves it as it was.
        if(broadcast.getType().equals("6")){

            cache.setRobotState(false);
        }else if(broadcast.getType().equals("7")){
            cache.setRobotState(true);
        }
    }

    public void refreshCache(final AppPreferences cache) {
        // The view changes only on a later setDataFromCache call.
        Thread refreshThread = new Thread(new CacheRefreshTask(cache));
        refreshThread.start();
    }

    private class CacheRefreshTask implements Runnable {
        private AppPreferences cache;

        public CacheRefreshTask(AppPreferences cache) {
            this.cache = cache;
        }

        @Override
        public void run() {
            ApiRequest loadBroadcast = new ApiRequest("member", "get_broadcast");
            String rawJson = loadBroadcast.request(true);
            JSONObject broadcastJson;
            Broadcast broadcast = null;
            // A null response or any JSON error leaves the cache untouched.
            if(rawJson!=null) {
                try {
                    broadcastJson = new JSONObject(rawJson).getJSONObject("data");
                    if (broadcastJson != null) {
                        broadcast = new Broadcast(broadcastJson);
                        // The data object is cached as re-serialized by Broadcast, and
                        // setDataFromCache parses it back.
                        cache.setBroadcast(broadcast.getRawJson());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
