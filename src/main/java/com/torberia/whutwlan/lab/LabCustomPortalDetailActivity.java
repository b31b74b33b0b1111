/*
 * Shows the saved custom portal parameters and lets the user clear them or reopen the setup guide.
 * onCreate loads AuthParams from PortalSettings and fills four text views; when load returns null,
 * the views keep their layout text. The delete handler overwrites the stored values with four
 * empty strings and closes the screen. The options menu starts the guide activity.
 */
package com.torberia.whutwlan.lab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.config.PortalSettings;

public class LabCustomPortalDetailActivity extends BaseActivity {
    private TextView ipView;
    private TextView macView;
    private TextView acIdView;
    private TextView switchIpView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_lab_custom_portal_detail);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        View backHome = findViewById(R.id.wifi_back_home);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Views must be bound before the loaded values are written into them.
        initViews();
        PortalSettings portalSettings = new PortalSettings(this);
        AuthParams authParams = portalSettings.load();
        if (authParams != null) {
            ipView.setText(authParams.ip);
            macView.setText(authParams.mac);
            acIdView.setText(authParams.acId);
            switchIpView.setText(authParams.switchIp);
        }
    }

    private void initViews() {
        switchIpView = (TextView) findViewById(R.id.wifi_lab_custom_portal_detail_switch_ip);
        acIdView = (TextView) findViewById(R.id.wifi_lab_custom_portal_detail_ac_id);
        macView = (TextView) findViewById(R.id.wifi_lab_custom_portal_detail_mac);
        ipView = (TextView) findViewById(R.id.wifi_lab_custom_portal_detail_ip);
    }

    /**
     * Has the signature that Android's layout onClick attribute calls; nothing in this class
     * registers it as a listener.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_lab_custom_portal_detail_delete:
                PortalSettings portalSettings = new PortalSettings(this);
                // Clearing works by saving empty strings, not by removing the stored entry.
                AuthParams nullAuthParams = new AuthParams("", "", "", "");
                portalSettings.save(nullAuthParams);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_lab_custom_portal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_wifi_lab_guide: {
                Intent intent = new Intent(this, LabCustomPortalGuideActivity.class);
                startActivity(intent);
                break;
            }
        }
        // Super's result is returned even for the guide item handled above.
        return super.onOptionsItemSelected(item);
    }
}
