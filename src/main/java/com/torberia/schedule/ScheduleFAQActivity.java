/*
 * Shows the result of the last background data update and lets the user start an update by hand.
 * onCreate binds SilentlyUpdateService, and once connected the activity registers itself as the
 * binder's callback. Each receiveMsg call re-reads the stored result, time and plugin version
 * through JwcDataHelper on the UI thread. The manual-update button follows the binder's status:
 * status 1 is shown as an update in progress with the button disabled, and any other status
 * enables it. The detail rows are revealed by a long press on the sync text, and the binding is
 * released in onDestroy.
 */
package com.torberia.schedule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.jwcdata.service.SilentlyUpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleFAQActivity extends AppCompatActivity implements SilentlyUpdateService.SilentlyUpdateCallback {

    private static final String TAG = "iz_v0";

    /**
     * Shared by every instance. SimpleDateFormat is not thread-safe, but here it is only used from
     * refreshResult, which runs on the UI thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private JwcDataHelper dataHelper;

    private TextView syncText;
    private LinearLayout lastUpdateResultLayout;
    private LinearLayout lastUpdateTimeLayout;
    private LinearLayout pluginVersionLayout;
    private TextView lastUpdateResultText;
    private TextView lastUpdateTimeText;
    private TextView pluginVersionText;
    private Button manualUpdateButton;

    /**
     * Null until onServiceConnected runs. Every use outside that callback checks for null, so
     * clicks before the connection is made do nothing.
     */
    private SilentlyUpdateService.SilentlyUpdateBinder updateBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"ServiceConnection.onServiceConnected ts:" + System.currentTimeMillis());
            // The cast requires the service's onBind to return a SilentlyUpdateBinder; any other
            // binder type throws ClassCastException here.
            updateBinder = (SilentlyUpdateService.SilentlyUpdateBinder) service;
            // Registering the callback is what routes later update results into receiveMsg.
            updateBinder.setCallback(ScheduleFAQActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 1 means an update is already running, so the button shows the
                    // updating label and stays disabled. onResume applies the same rule.
                    if(1 == updateBinder.getStatus()){
                        manualUpdateButton.setText(updatingLabel);
                        manualUpdateButton.setEnabled(false);
                        Log.d(TAG,"www");
                    }else{
                        manualUpdateButton.setText(updateLabel);
                        manualUpdateButton.setEnabled(true);
                        Log.d(TAG,"zzz");
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Both labels are loaded in onCreate before bindUpdateService is called, because the
     * connection callback reads them.
     */
    private String updateLabel;
    private String updatingLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lay out content behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_schedule_faq);

        dataHelper=new JwcDataHelper(this);

        updatingLabel = getString(R.string.schedule_faq_updating);
        updateLabel = getString(R.string.schedule_faq_update);

        initViews();

        setListeners();

        // Binding comes last, so that the views and labels exist before the connection callback
        // touches manualUpdateButton.
        bindUpdateService();
    }



    @Override
    protected void onResume() {
        Log.d(TAG,"onResume ts:" + System.currentTimeMillis());
        super.onResume();
        // refreshResult always re-enables the button. The status check below then disables it
        // again if an update is still running.
        refreshResult();
        // On the first resume the asynchronous bind has usually not connected yet, so this is
        // skipped and onServiceConnected sets the button state instead.
        if(updateBinder != null){

            if(1 == updateBinder.getStatus()){
                manualUpdateButton.setText(updatingLabel);
                manualUpdateButton.setEnabled(false);
                Log.d(TAG,"www");
            }else{
                manualUpdateButton.setText(updateLabel);
                manualUpdateButton.setEnabled(true);
                Log.d(TAG,"zzz");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindUpdateService();
    }

    /**
     * find views
     */
    private void initViews(){

        syncText = (TextView)findViewById(R.id.textView_sync);

        lastUpdateResultLayout = (LinearLayout)findViewById(R.id.linearLayout_lastUpdateResult);
        lastUpdateTimeLayout = (LinearLayout)findViewById(R.id.linearLayout_lastUpdateTime);
        pluginVersionLayout = (LinearLayout)findViewById(R.id.linearLayout_pluginVersion);

        lastUpdateResultText = (TextView)findViewById(R.id.textView_lastUpdateResult);
        lastUpdateTimeText = (TextView)findViewById(R.id.textView_lastUpdateTime);
        pluginVersionText = (TextView)findViewById(R.id.textView_pluginVersion);


        manualUpdateButton = (Button)findViewById(R.id.button_manualUpdateData);

    }

    /**
     * set listener
     */
    private void setListeners(){

        // Returning true consumes the long press so that no click follows it; the revealed rows
        // stay visible for the rest of the activity's life.
        syncText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                lastUpdateResultLayout.setVisibility(View.VISIBLE);
                lastUpdateTimeLayout.setVisibility(View.VISIBLE);
                pluginVersionLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        manualUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled until the next refreshResult call, from receiveMsg or
                // onResume, re-enables it.
                if(updateBinder != null){
                    updateBinder.startUpdate();
                    manualUpdateButton.setText(updatingLabel);
                    manualUpdateButton.setEnabled(false);
                }

            }
        });

    }

    /**
     * Binds the update service.
     */
    private void bindUpdateService(){
        Intent bindIntent = new Intent(ScheduleFAQActivity.this, SilentlyUpdateService.class);
        Log.d(TAG, "bindSilentlyUpdateService ts:" + System.currentTimeMillis());
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the update service.
     */
    private void unbindUpdateService(){
        unbindService(serviceConnection);
    }

    @Override
    public void receiveMsg(int what, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshResult();
            }
        });
    }

    private void refreshResult(){

        manualUpdateButton.setText(updateLabel);
        manualUpdateButton.setEnabled(true);


        String lastUpdateResult = dataHelper.getLastUpdateResult();
        // Strips the marker prefix before display, for example "JWCHELPER_ERRMSG_timeout" becomes
        // "timeout". replace removes every occurrence of the marker, not only the leading one.
        if(!TextUtils.isEmpty(lastUpdateResult) && lastUpdateResult.startsWith("JWCHELPER_ERRMSG_")){
            lastUpdateResult = lastUpdateResult.replace("JWCHELPER_ERRMSG_", "");
        }

        long updateTime = dataHelper.getLastUpdateTime();

        lastUpdateResultText.setText(lastUpdateResult);
        // A stored time of 0 formats as the epoch in the device's time zone.
        lastUpdateTimeText.setText(""+dateFormat.format(new Date(updateTime)));
        pluginVersionText.setText(dataHelper.getPluginVersion());

        // The result counts as a success if it contains either of the two success markers; any
        // other text gets the error color.
        if(lastUpdateResult.contains("成功") || lastUpdateResult.contains("success")){
            lastUpdateResultText.setTextColor(0xFF32CD32);
        }else{
            lastUpdateResultText.setTextColor(0xFFCD0000);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of going through the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
