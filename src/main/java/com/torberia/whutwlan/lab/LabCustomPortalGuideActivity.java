/*
 * Walks the user through copying the portal login address and saving it. The submit button reads
 * the first clipboard item and checks that it carries the switchip, mac, ip and ac_id query keys.
 * It then builds AuthParams from the whole string and stores it through PortalSettings, and any
 * problem arrives as a CountdownException shown in a toast. updateSubmitState shows whether settings
 * exist: a disabled submit button and a visible finish button once saved, otherwise an enabled
 * submit button and a hidden finish button.
 */
package com.torberia.whutwlan.lab;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.config.PortalSettings;

public class LabCustomPortalGuideActivity extends BaseActivity {
    private Button submitButton;
    private Button finishButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_lab_custom_portal_guide);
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
        // Sets the starting state from what is already stored, so reopening the screen after a
        // successful setup shows the finished state.
        updateSubmitState();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.wifi_lab_custom_portal_submit);
        finishButton = (Button) findViewById(R.id.wifi_lab_custom_portal_finish);
    }

    private void updateSubmitState() {
        PortalSettings portalSettings = new PortalSettings(this);
        if (portalSettings.load() != null) {
            submitButton.setEnabled(false);
            submitButton.setText("设置成功");
            finishButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setEnabled(true);
            submitButton.setText("我已复制电脑认证地址,现在提交");
            finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Has the signature the layout onClick attribute needs; no listener is set in code.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_lab_custom_portal_help: {
                startActivity(new Intent(this, LabCustomPortalAddressGuideActivity.class));
                break;
            }
            case R.id.wifi_lab_custom_portal_submit: {
                // An empty clipboard yields "", which parsePortalAddress rejects with its
                // nothing-copied message.
                String clipboardText = getClipboardText(this);
                try {
                    AuthParams authParams = parsePortalAddress(clipboardText);
                    PortalSettings portalSettings = new PortalSettings(this);
                    portalSettings.save(authParams);
                    // Re-reads storage, so the buttons switch to the saved state only if load now
                    // returns non-null.
                    updateSubmitState();
                } catch (CountdownException ex) {
                    Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.wifi_lab_custom_portal_finish: {
                finish();
                break;
            }
        }
    }

    /**
     * Returns an empty string, never null, when there is no clipboard service, no clip or no
     * items, or when the first item has no text or empty text; later items are ignored.
     */
    private static String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String clipboardText = "";
        if (clipboardManager != null
                && clipboardManager.getPrimaryClip() != null
                && clipboardManager.getPrimaryClip().getItemCount() != 0) {
            ClipData.Item itemAt = clipboardManager.getPrimaryClip().getItemAt(0);
            if (itemAt != null
                    && itemAt.getText() != null
                    && !itemAt.getText().equals("")) {
                clipboardText = itemAt.getText().toString();
            }
        }
        return clipboardText;
    }

    private static AuthParams parsePortalAddress(String address) throws CountdownException {
        if (address == null || address.equals("")) {
            throw new CountdownException("未复制任何内容,请先复制认证地址");
        }
        // Each key is matched with its leading ampersand, so a key placed first after the '?' does
        // not count as present.
        if (true
                && address.contains("&switchip=")
                && address.contains("&mac=")
                && address.contains("&ip=")
                && address.contains("&ac_id=")) {
            return new AuthParams(address);
        }
        // Counts the missing keys for the message: an address holding only &ip= and &mac= gives
        // failCount 2.
        int failCount = 0;
        if (!address.contains("&switchip=")) {
            failCount++;
        }
        if (!address.contains("&mac=")) {
            failCount++;
        }
        if (!address.contains("&ip=")) {
            failCount++;
        }
        if (!address.contains("&ac_id=")) {
            failCount++;
        }
        throw new CountdownException("复制的认证地址有误,4个关键参数缺失" + failCount + "个");
    }
}
