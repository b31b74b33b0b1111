/*
 * Shows a static help page on finding the portal address, with a back button that only closes the
 * screen.
 */
package com.torberia.whutwlan.lab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;

public class LabCustomPortalAddressGuideActivity extends BaseActivity {
    private TextView guideText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_lab_custom_portal_guide_address);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        View backHome = findViewById(R.id.wifi_back_home);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the next line, which would otherwise hit a null guideText.
        initViews();
        // The string resource is parsed as HTML, so its markup renders as formatting instead of
        // raw tags.
        guideText.setText(Html.fromHtml(getResources().getString(R.string.wifi_lab_custom_portal_address_guide)));
    }

    private void initViews() {
        guideText = (TextView) findViewById(R.id.wifi_lab_custom_portal_guide_main);
    }
}
