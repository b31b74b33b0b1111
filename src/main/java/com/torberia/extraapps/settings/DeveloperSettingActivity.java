/*
 * Shows a developer settings screen with one switch for connection logging, stored through
 * AccountState. onCreate finds the switch, loads the stored value and only then attaches the
 * listener. That order keeps the initial setChecked from writing the value back or showing the
 * restart toast.
 */
package com.torberia.extraapps.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.countdown.BaseActivity;

public class DeveloperSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Bound in findViews. Each change is written straight to a fresh AccountState in
     * onCheckedChanged.
     */
    SwitchCompat connectLogSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        findViewById(R.id.developer_setting_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViews();
        loadSetting();
        bindListener();
    }

    private void bindListener() {
        connectLogSwitch.setOnCheckedChangeListener(this);
    }

    private void findViews() {
        connectLogSwitch = (SwitchCompat) findViewById(R.id.sb_developer_connect_log);
    }

    private void loadSetting() {
        connectLogSwitch.setChecked(new AccountState(this).isConnectLogEnabled());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id, and only the connect-log switch is handled. Only turning it on
        // shows the warning that the app must be restarted for the change to take effect; turning
        // it off just stores the value.
        switch (buttonView.getId()) {
            case R.id.sb_developer_connect_log:
                new AccountState(this).setConnectLogEnabled(isChecked);
                if (isChecked)
                    Toast.makeText(this, "重启掌理方能生效！", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
