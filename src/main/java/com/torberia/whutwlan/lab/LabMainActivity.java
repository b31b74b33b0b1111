/*
 * Entry screen for the lab features, dispatching clicks by view id. The custom portal entry opens
 * the setup guide when PortalSettings.load returns null and the detail page otherwise, so the
 * guide appears only until a configuration is saved. The second entry shows a toast with the
 * current connection state and details from WlanInfo.
 */
package com.torberia.whutwlan.lab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.wifi.WlanInfo;
import com.torberia.whutwlan.config.PortalSettings;

public class LabMainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_lab_main);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        View backHome = findViewById(R.id.wifi_back_home);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
    }

    private void initViews() {
    }

    /**
     * Nothing in this class registers this listener; it reacts only to clicks routed here from
     * elsewhere, such as the layout.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_lab_main_custom_portal: {
                Intent intent;
                PortalSettings portalSettings = new PortalSettings(this);
                // Storage is read fresh on every click, so a configuration saved or cleared on
                // another screen picks the target here.
                if (portalSettings.load() == null) {
                    intent = new Intent(this, LabCustomPortalGuideActivity.class);
                } else {
                    intent = new Intent(this, LabCustomPortalDetailActivity.class);
                }
                startActivity(intent);
            }
            break;
            case R.id.wifi_lab_main_second: {
                // Two separate WlanInfo instances supply the state and the detail, which are
                // joined with a pipe.
                Toast.makeText(this, new WlanInfo(this).getConnectionState().toString() + "|" + new WlanInfo(this).getConnectionDetail(), Toast.LENGTH_SHORT).show();
            }
            break;

        }
    }
}
