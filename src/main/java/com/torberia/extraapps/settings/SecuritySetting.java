/*
 * Lets the user turn fingerprint and gesture-pattern locks on or off and pick which of the modules
 * keyed "GradesHomeActivity" and "RechargeEncry" require them. The state lives in
 * AuthenticationManager. refreshUi reads it back on every resume and sets the switches with
 * listeners detached, so those programmatic changes never reach onCheckedChanged. Enabling or
 * disabling locks, and removing a module lock, is handed to FingerAuthActivity, LockSetupActivity
 * or LockActivity, whose results show up when onResume refreshes the screen. When views are first
 * found, one analytics event records fingerprint support, the fingerprint switch state and whether
 * a pattern is stored.
 */
package com.torberia.extraapps.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.grades.lock.AuthenticationManager;
import com.torberia.grades.lock.FingerAuthActivity;
import com.torberia.grades.lock.LockActivity;
import com.torberia.grades.lock.LockSetupActivity;

public class SecuritySetting extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    RelativeLayout fingerLayout, gestureLayout, gradeModelLayout, cardModelLayout;
    SwitchCompat fingerSwitch, gestureSwitch, gradeModelSwitch, cardModelSwitch;
    TextView fingerTipsText, fingerDescText, gestureCloseTips;
    private boolean settingChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encry_model);
        Toolbar toolbar =  (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // Up navigation arrives as android.R.id.home in onOptionsItemSelected. The icon is tinted
        // white only when the toolbar has one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        findViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        fingerLayout = (RelativeLayout) findViewById(R.id.settings_security_layout_finger);
        gestureLayout = (RelativeLayout) findViewById(R.id.settings_security_layout_gesture);
        fingerSwitch = (SwitchCompat) findViewById(R.id.sb_settings_security_finger_show);
        fingerTipsText = (TextView) findViewById(R.id.security_layout_finger_tips);
        gestureCloseTips= (TextView) findViewById(R.id.text_gesture_close_tips);
        // Both tip texts start hidden, and refreshUi decides whether to show them.
        gestureCloseTips.setVisibility(View.GONE);
        fingerDescText = (TextView) findViewById(R.id.setting_security_finger_des);
        fingerDescText.setVisibility(View.GONE);
        gestureSwitch = (SwitchCompat) findViewById(R.id.sb_settings_security_gesture_show);
        gradeModelLayout = (RelativeLayout) findViewById(R.id.settings_security_layout_grade_model);
        cardModelLayout = (RelativeLayout) findViewById(R.id.settings_security_layout_card_model);
        gradeModelSwitch = (SwitchCompat) findViewById(R.id.sb_settings_security_grade_model_show);
        cardModelSwitch = (SwitchCompat) findViewById(R.id.sb_settings_security_card_model_show);
        // Listeners are set before refreshUi, which detaches and re-attaches them around its own
        // setChecked calls.
        setListeners();
        refreshUi();
        // 统计指纹、手势的设置情况。
        MobclickAgent.onEvent(this.getApplicationContext(), "USER_ENCRYPT_CHOICES",
                AuthenticationManager.isFingerprintSupported(getBaseContext()) + "_" +
                        fingerSwitch.isChecked() + "_" + (!AuthenticationManager.getPattern(getBaseContext()).equals("")));
    }

    /**
     * Attaches every switch except the fingerprint one. refreshUi attaches that one only when
     * fingerprint is usable, so an unusable fingerprint switch never reaches onCheckedChanged.
     */
    private void setListeners() {
        gestureSwitch.setOnCheckedChangeListener(this);
        gradeModelSwitch.setOnCheckedChangeListener(this);
        cardModelSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Detaches all four switches, the fingerprint one included, so refreshUi can set checked
     * states without re-entering onCheckedChanged.
     */
    private void removeListeners() {
        fingerSwitch.setOnCheckedChangeListener(null);
        gestureSwitch.setOnCheckedChangeListener(null);
        gradeModelSwitch.setOnCheckedChangeListener(null);
        cardModelSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_settings_security_finger_show://指纹密码的判定。
                if (isChecked) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示").setMessage("开启指纹密码后，在进入部分模块时可以凭此认证,以保护您的隐私")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm button opens FingerAuthActivity only when
                                    // fingerprint is available. The isOpen extra marks the request
                                    // as turning fingerprint on.
                                    if (AuthenticationManager.isFingerprintAvailable(getBaseContext())) {
                                        Intent intent = new Intent(SecuritySetting.this, FingerAuthActivity.class);
                                        intent.putExtra("fromFingerSwitchSetting", true);
                                        intent.putExtra("isOpen", true);
                                        startActivity(intent);
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buttonView.setChecked(!isChecked);
                        }
                    });
                    dialog.show();
                    // dialog.show() does not wait for a choice, so this runs at once and adds
                    // fingerprint to each module whose switch is already on.
                    syncModelLocks(R.id.sb_settings_security_finger_show);
                } else {
                    // When fingerprint is enabled, turning it off opens FingerAuthActivity without
                    // the isOpen extra.
                    if (!AuthenticationManager.isFingerEnabled(getBaseContext())) {
                    } else {
                        Intent intent = new Intent(this, FingerAuthActivity.class);
                        intent.putExtra("fromFingerSwitchSetting", true);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.sb_settings_security_gesture_show://密码判定。
                if (isChecked) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Back presses and outside touches cannot dismiss this dialog, so one of its
                    // two buttons decides.
                    dialog.setTitle("提示").setCancelable(false)
                            .setMessage("开启手势密码后，在进入部分模块时可以凭此认证,以保护您的隐私")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pattern setup opens only when no pattern is stored yet; an
                                    // existing pattern is kept.
                                    if (AuthenticationManager.getPattern(getBaseContext()).equals("")) {
                                        Intent intent = new Intent(SecuritySetting.this, LockSetupActivity.class);
                                        intent.putExtra("fromSwitchSetting", true);
                                        startActivity(intent);
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buttonView.setChecked(!isChecked);
                        }
                    });
                    dialog.show();

                    syncModelLocks(R.id.sb_settings_security_gesture_show);
                } else {
                    // With a stored pattern, turning gesture off asks for it through LockActivity.
                    // On resume, refreshUi checks the switch again if the pattern still exists.
                    if (!AuthenticationManager.getPattern(getBaseContext()).equals("")) {
                        Intent intent = new Intent(this, LockActivity.class);
                        intent.putExtra("fromSwitchSetting", true);
                        startActivity(intent);
                    } else {
                    }
                }
                break;
            // For a module switch, turning it on adds every lock that is currently on to that
            // module, while turning it off requires verification through launchModelVerify.
            case R.id.sb_settings_security_grade_model_show:
                if (isChecked) {
                    applyModelLock("GradesHomeActivity");
                } else {
                    launchModelVerify("GradesHomeActivity");
                }
                break;
            case R.id.sb_settings_security_card_model_show:
                if (isChecked) {
                    applyModelLock("RechargeEncry");
                } else {
                    launchModelVerify("RechargeEncry");
                }
                break;

        }
        buttonView.invalidate();
    }

    /**
     * Adds the module to each lock type whose switch is on. With neither on nothing is stored, and
     * refreshUi makes module switches unclickable in that state.
     */
    private void applyModelLock(String modelName) {
        if (fingerSwitch.isChecked())
            AuthenticationManager.setFingerModel(getBaseContext(), modelName, true);
        if (gestureSwitch.isChecked())
            AuthenticationManager.enablePatternModel(getBaseContext(), modelName);
    }

    /**
     * Picks the verifier from the locks that are on. Both on uses FingerAuthActivity with
     * fromModelClose, gesture alone uses LockActivity, and fingerprint alone uses
     * FingerAuthActivity. The modelName extra names the module being turned off.
     */
    private void launchModelVerify(String modelName) {
        Intent intent = new Intent();
        if (gestureSwitch.isChecked() && fingerSwitch.isChecked()) {
            intent.putExtra("fromModelClose", true);
            intent.setClass(this, FingerAuthActivity.class);
        } else if (gestureSwitch.isChecked() && !fingerSwitch.isChecked()) {
            intent.setClass(this, LockActivity.class);
        } else if (fingerSwitch.isChecked() && !gestureSwitch.isChecked()) {
            intent.setClass(this, FingerAuthActivity.class);
        }
        intent.putExtra("fromSwitchSetting", true);
        intent.putExtra("modelName", modelName);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made by the lock activities started from this screen.
        refreshUi();
    }

    /**
     * Called after a lock is turned on, to extend that lock to every module switch already on. For
     * example, turning on gesture with only the grades switch on enables the pattern for
     * "GradesHomeActivity" alone.
     */
    private void syncModelLocks(int switchWhat) {
        //通过开关是否被选中，判定是不是要自动添加所有模块都具备的密码。
        switch (switchWhat) {//首先判定下开的是哪个开关。
            case R.id.sb_settings_security_finger_show:
                if (gradeModelSwitch.isChecked())
                    AuthenticationManager.setFingerModel(getBaseContext(), "GradesHomeActivity", true);
                if (cardModelSwitch.isChecked())
                    AuthenticationManager.setFingerModel(getBaseContext(), "RechargeEncry", true);
                break;
            case R.id.sb_settings_security_gesture_show:
                if (gradeModelSwitch.isChecked())
                    AuthenticationManager.enablePatternModel(getBaseContext(), "GradesHomeActivity");
                if (cardModelSwitch.isChecked())
                    AuthenticationManager.enablePatternModel(getBaseContext(), "RechargeEncry");
                break;

        }
    }

    /**
     * Rebuilds every switch from AuthenticationManager with listeners removed and re-attaches them
     * at the end. The fingerprint listener is attached only in the usable branch below.
     */
    private void refreshUi() {
        removeListeners();
        //finger判定。
        fingerSwitch.setChecked(AuthenticationManager.isFingerEnabled(getBaseContext()));
        // Fingerprint stays unclickable unless the device supports it, it is available, and a
        // gesture pattern exists. The description then gives the blocking reason. Supported but
        // unavailable asks the user to enable device fingerprint; otherwise a missing pattern asks
        // for a gesture password first.
        if (!AuthenticationManager.isFingerprintSupported(getBaseContext())
                || !AuthenticationManager.isFingerprintAvailable(getBaseContext())
                || AuthenticationManager.getPattern(getBaseContext()).equals("")) {
            fingerTipsText.setTextColor(getResources().getColor(R.color.date_picker_text_normal));
            fingerSwitch.setClickable(false);
            if (!AuthenticationManager.isFingerprintAvailable(getBaseContext()) && AuthenticationManager.isFingerprintSupported(getBaseContext())) {
                fingerTipsText.setTextColor(Color.BLACK);
                fingerDescText.setText("请在设置中开启设备指纹认证");
                fingerDescText.setVisibility(View.VISIBLE);
            } else if (AuthenticationManager.getPattern(getBaseContext()).equals("")) {
                fingerTipsText.setTextColor(Color.BLACK);
                fingerDescText.setText("开启手势密码后可添加指纹验证");
                fingerDescText.setVisibility(View.VISIBLE);
            } else {
                fingerDescText.setVisibility(View.VISIBLE);
            }
        } else {
            fingerLayout.setAlpha((float)1.0);
            fingerDescText.setText("设置掌上理工大指纹验证");
            fingerSwitch.setOnCheckedChangeListener(this);
            fingerSwitch.setClickable(true);
        }
        //手势密码判定。
        if (!AuthenticationManager.getPattern(getBaseContext()).equals("")) {
            gestureSwitch.setChecked(true);
            gestureCloseTips.setVisibility(View.VISIBLE);
        } else {
            gestureSwitch.setChecked(false);
            gestureCloseTips.setVisibility(View.GONE);
        }
        // A module switch is on whenever that module's encryption state is anything other than
        // STATE_NONE.
        gradeModelSwitch.setChecked(AuthenticationManager.getEncryState(getBaseContext(), "GradesHomeActivity") == AuthenticationManager.STATE_NONE ? false : true);
        // When neither lock is on, module switches are drawn at half alpha and made unclickable,
        // because applyModelLock would have nothing to add.
        if (!fingerSwitch.isChecked() && !gestureSwitch.isChecked()) {
            gradeModelSwitch.setClickable(false);
            gradeModelLayout.setAlpha((float)0.5);
            cardModelSwitch.setClickable(false);
            cardModelLayout.setAlpha(0.5f);
        } else {
            gradeModelLayout.setAlpha((float)1.0);
            cardModelLayout.setAlpha(1f);
            gradeModelSwitch.setClickable(true);
            cardModelSwitch.setClickable(true);
        }
        cardModelSwitch.setChecked(AuthenticationManager.getEncryState(getBaseContext(), "RechargeEncry") == AuthenticationManager.STATE_NONE ? false : true);

        setListeners();
    }
}
