package com.torberia.whutwlan.computer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.WifiLoginActivity;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.setting.PortalHeaderSelectThread;

import java.io.IOException;

/**
 * 校园网认证（桌面快捷方式的入口）：用保存的账号和选中的请求头算法一键认证。
 */
public class ComputerHomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView accountText, statusText;
    private Button loginButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_computer_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountText = (TextView) findViewById(R.id.wifi_computer_account);
        statusText = (TextView) findViewById(R.id.wifi_computer_status);
        loginButton = (Button) findViewById(R.id.wifi_computer_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String account = new PortalSettings(this).getCardNo();
        accountText.setText(account.equals("") ? "未保存校园网账号" : "账号：" + account);
    }

    @Override
    public void onClick(View v) {
        final PortalSettings settings = new PortalSettings(this);
        if (settings.getCardNo().equals("") || settings.getCardPwd().equals("")) {
            startActivity(new Intent(this, WifiLoginActivity.class));
            return;
        }
        loginButton.setEnabled(false);
        statusText.setText("正在认证...");
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    String response = PortalHeaderSelectThread.login(settings, settings.getSelectedFunction());
                    if (response.contains("login_ok")) {
                        result = "认证成功";
                    } else if (response.contains("已在线") || response.contains("already online")) {
                        result = "已认证，无需重复认证";
                    } else {
                        result = "认证失败：" + response;
                    }
                } catch (IOException e) {
                    result = "网络异常，请连接校园网后再试";
                }
                final String text = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            statusText.setText(text);
                            loginButton.setEnabled(true);
                        }
                    }
                });
            }
        }.start();
    }
}
