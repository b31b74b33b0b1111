/*
 * Lets the user view and edit the stored campus-portal account and password. On creation it binds
 * the fields and fills them from PortalSettings; on submit it writes both values back through
 * PortalSettings. An empty account also clears the password, and an empty entry reloads the form
 * and keeps the screen open. A complete pair closes the screen, first broadcasting a change action
 * if the launching intent carried a true "send" extra.
 */
package com.torberia.whutwlan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.setting.WifiSettingActivity;

public class WifiLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit, passwordEdit;
    private Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_login);
        // bindViews must run before the listener is attached and before loadCredentials, because
        // both use the fields it assigns; calling them earlier would throw a NullPointerException.
        bindViews();
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiLoginActivity.this.finish();
            }
        });
        submitButton.setOnClickListener(this);
        loadCredentials();

    }

    private void bindViews() {
        accountEdit = (EditText) findViewById(R.id.wifi_login_card);
        passwordEdit = (EditText) findViewById(R.id.wifi_login_pwd);
        submitButton = (Button) findViewById(R.id.wifi_login_submit);
    }

    /**
     * Reads both values from a fresh PortalSettings each time, so after a clearing save the form
     * shows what the store now returns rather than what was typed.
     */
    private void loadCredentials() {
        PortalSettings settings = new PortalSettings(this);
        accountEdit.setText(settings.getCardNo());
        passwordEdit.setText(settings.getCardPwd());
        //避免自动弹出键盘
        findViewById(R.id.wifi_login_empty_edt).requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_login_setting:
                Intent intent = new Intent(this, WifiSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.wifi_login_submit:
                String account = accountEdit.getText().toString();
                String password1 = passwordEdit.getText().toString();
                // Clearing the account forces the password to be cleared too, so the pair is never
                // saved half-filled this way; for example, account "" with password "abc" saves ""
                // and "".
                if (account.equals("")) {
                    password1 = "";
                }

                PortalSettings settings = new PortalSettings(this);
                settings.setAccount(account);
                settings.setPassword(password1);
                if (account.equals("")) {
                    Toast.makeText(this, "清除帐号成功", Toast.LENGTH_SHORT).show();
                    loadCredentials();
                } else if (password1.equals("")) {
                    Toast.makeText(this, "清除密码成功", Toast.LENGTH_SHORT).show();
                    loadCredentials();
                } else {
                    Intent intentIn = getIntent();
                    // getBooleanExtra falls back to false, so the broadcast goes out only when the
                    // caller explicitly set send=true.
                    if (intentIn != null && intentIn.getBooleanExtra("send", false)) {
                        sendBroadcast(new Intent("com.torberia.whutwlan.wifichange"));
                    }
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }
}
