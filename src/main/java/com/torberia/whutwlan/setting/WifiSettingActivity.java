/*
 * Shows the campus network options as switches, loads each one from PortalSettings and saves it
 * again whenever it is toggled. Every read and write creates a fresh PortalSettings. The teaching
 * and dorm switches also control the SSID-limit row: they decide whether it is active and what its
 * hint says. Clicks on the shortcut and header entries add a home screen shortcut or open
 * WifiPortalHeaderSettingActivity.
 */
package com.torberia.whutwlan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torberia.bus.commen.ShortcutHelper;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.computer.ComputerHomeActivity;

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each switch mirrors one PortalSettings flag; the ssidLimit switch only takes clicks while
     * teaching or dorm is on.
     */
    private SwitchCompat dormSwitch, teachingSwitch, vibrateSwitch, notificationSwitch, ssidLimitSwitch, screenOffSwitch;
    private TextView ssidLimitTip;
    private View ssidLimitLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
        // Stored values are loaded before the listeners are attached, so these setChecked calls do
        // not trigger onCheckedChanged and cause writes, enableDormAccount or the SSID warning
        // dialog.
        loadSettings();
        setListeners();
        // Runs after loading so the SSID row matches the stored teaching and dorm flags.
        updateSsidTip();
    }

    private void bindViews() {
        dormSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_dorm);
        teachingSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_teaching);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_vibrate_on_success);
        notificationSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_show_notification);
        ssidLimitSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_ssid_limit);
        screenOffSwitch = (SwitchCompat) findViewById(R.id.sb_wifi_screen_off_limit);
        ssidLimitTip = (TextView) findViewById(R.id.wifi_setting_ssid_limited_tip);
        ssidLimitLayout = findViewById(R.id.wifi_setting_ssid_limited_layout);
    }

    private void setListeners() {
        dormSwitch.setOnCheckedChangeListener(this);
        teachingSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        ssidLimitSwitch.setOnCheckedChangeListener(this);
        screenOffSwitch.setOnCheckedChangeListener(this);
    }

    private void loadSettings() {
        PortalSettings portalSettings = new PortalSettings(this);
        dormSwitch.setChecked(portalSettings.isDorm());
        teachingSwitch.setChecked(portalSettings.isTeaching());
        vibrateSwitch.setChecked(portalSettings.isVibrate());
        notificationSwitch.setChecked(portalSettings.isNotification());
        ssidLimitSwitch.setChecked(portalSettings.isSsidLimit());
        screenOffSwitch.setChecked(portalSettings.isScreenOffLimit());
    }

    /**
     * Builds the list of SSID names from the two switches. Teaching alone gives "WHUT-WLAN", dorm
     * alone gives "WHUT-WLAN-DORM", and both give "WHUT-WLAN/WHUT-WLAN-DORM".
     */
    private void updateSsidTip() {
        String tip = "";
        if (teachingSwitch.isChecked()) {
            tip = "WHUT-WLAN";
        }

        if (dormSwitch.isChecked()) {
            if (tip.equals("")) {
                tip += "WHUT-WLAN-DORM";
            } else {
                tip += "/WHUT-WLAN-DORM";
            }
        }
        // With neither switch on, the row is dimmed to 0.3 alpha and its switch stops taking
        // clicks. The hint text is left as it was.
        if (tip.equals("")) {
            if (ssidLimitLayout.getAlpha() == 1) {
                ssidLimitLayout.setAlpha(0.3f);
                ssidLimitSwitch.setClickable(false);
            }
        } else {
            // The alpha checks make sure clickability changes only when the row moves between
            // dimmed and full opacity.
            if (ssidLimitLayout.getAlpha() != 1) {
                ssidLimitLayout.setAlpha(1);
                ssidLimitSwitch.setClickable(true);
            }
            ssidLimitTip.setText("仅认证" + tip + "的Wifi名");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id; any other id does nothing.
        switch (v.getId()) {

            case R.id.wifi_setting_portal_shortcut:
                ShortcutHelper.addShortcut(this, "校园网认证", R.drawable.wifi_computer_shortcut2_128, ComputerHomeActivity.class);

                break;
            case R.id.wifi_setting_portal_header_entry:
                startActivity(new Intent(this, WifiPortalHeaderSettingActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_wifi_teaching:
                new PortalSettings(this).setTeaching(isChecked);
                updateSsidTip();
                break;
            case R.id.sb_wifi_dorm:
                new PortalSettings(this).setDorm(isChecked);
                // Turning dorm on saves the flag and also calls enableDormAccount. Turning it off
                // only saves the flag.
                if (isChecked) {
                    new PortalSettings(this).enableDormAccount();
                }
                updateSsidTip();
                break;
            case R.id.sb_wifi_vibrate_on_success:
                new PortalSettings(this).setVibrate(isChecked);
                break;
            case R.id.sb_wifi_show_notification:
                new PortalSettings(this).setNotification(isChecked);
                break;
            case R.id.sb_wifi_screen_off_limit:
                new PortalSettings(this).setScreenOffLimit(isChecked);
                break;
            case R.id.sb_wifi_ssid_limit:
                new PortalSettings(this).setSsidLimit(isChecked);
                // Only turning the limit off shows the reminder; turning it on just saves the
                // value.
                if (!isChecked) {
                    new AlertDialog.Builder(this)
                            .setTitle("提醒")
                            .setMessage("关闭后可以自动认证Wifi名特殊的校园网，但是并不是说能够认证CMCC-EDU之类的非校园网")
                            .setPositiveButton("我知道了", null)
                            .show();
                }
                break;
        }
    }
}
