/*
 * Fingerprint prompt that finishes a lock check. onCreate installs a ResultHandler on the main
 * looper as the base class's handler, and each onResume starts fingerprint authentication. The
 * sensor callback forwards to the inherited AuthListener methods, which post the verdict to that
 * handler. On success the handler acts on the extras of the intent that opened this screen and
 * then finishes. A text button can hand the same intent to LockActivity so the check is done by
 * pattern instead.
 */
package com.torberia.grades.lock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;

public class FingerAuthActivity extends AuthenticateActivity {

    private boolean gestureSwitchEnabled = true;
    private CancellationSignal cancelSignal;
    private FingerprintManagerCompat fingerprintManager;

    private TextView switchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window closes the screen with the default canceled result.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.lock_finger_activity);
        fingerprintManager = FingerprintManagerCompat.from(this);
        setupGestureSwitch();
        cancelSignal = new CancellationSignal();
        ResultHandler handler = new ResultHandler(Looper.getMainLooper());
        setHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fingerprint listening starts on every resume with a fresh cancel signal and is
        // cancelled in onPause; any failure just leaves the screen waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            try {
                FingerCryptoProvider provider = new FingerCryptoProvider();
                FingerprintCallback callback = new FingerprintCallback(this);
                cancelSignal = new CancellationSignal();
                fingerprintManager.authenticate(provider.getCipher(), 0, cancelSignal, callback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening while the screen is in the background. onResume makes a new signal
        // because a cancelled one stays cancelled.
        if (cancelSignal != null) cancelSignal.cancel();
    }

    private void setupGestureSwitch() {
        switchText = (TextView) findViewById(R.id.switch_gesture_text);
        switchText.setVisibility(View.VISIBLE);
        if (getIntent() != null) {
            // The switch is hidden when this screen was opened from the fingerprint switch
            // setting, or when no pattern is saved, since there is then nothing to switch to.
            if (getIntent().getBooleanExtra("fromFingerSwitchSetting", false)) gestureSwitchEnabled = false;
            else if (AuthenticationManager.getPattern(getBaseContext()).equals(""))
                gestureSwitchEnabled = false;
            if (!gestureSwitchEnabled) {
                switchText.setVisibility(View.GONE);
                return;
            }
        }
        //切换为手势密码验证
        switchText
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Reusing the incoming intent carries every extra over, so LockActivity
                        // sees the same flags. A recharge check waits for the pattern screen's
                        // answer (request 2) instead of finishing.
                        Intent intent = getIntent();
                        if (intent == null) intent = new Intent(FingerAuthActivity.this, LockActivity.class);
                        else
                            intent.setClass(FingerAuthActivity.this, LockActivity.class);
                        if (intent.getBooleanExtra("fromRecharge", false))
                            startActivityForResult(intent, 2);
                        else {
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The first matching extra, in the order tested, decides the action, and the
                // screen finishes in every case once an intent is present.
                case AUTH_SUCCESS:
                    if (getIntent() != null) {
                        // From the fingerprint switch setting, isOpen chooses between enabling and
                        // disabling. Enabling still needs a saved pattern, since enableFingerprint
                        // writes nothing otherwise.
                        if (getIntent().getBooleanExtra("fromFingerSwitchSetting", false))
                            if (getIntent().getBooleanExtra("isOpen", false))
                                AuthenticationManager.enableFingerprint(getBaseContext());
                            else {
                                AuthenticationManager.disableFingerprint(getBaseContext());
                                Toast.makeText(getBaseContext(), "加密已关闭", Toast.LENGTH_SHORT).show();
                            }
                        else if (getIntent().getBooleanExtra("fromSwitchSetting", false)) {
                            if (getIntent().getStringExtra("modelName") != null) {
                                AuthenticationManager.disableFingerModel(getBaseContext(), getIntent().getStringExtra("modelName"));
                                // fromModelClose also removes the page's pattern flag, so both
                                // flags are off and getEncryState gives STATE_NONE for that page.
                                if (getIntent().getBooleanExtra("fromModelClose", false))
                                    AuthenticationManager.disablePatternModel(getBaseContext(), getIntent().getStringExtra("modelName"));
                            }
                            Toast.makeText(getBaseContext(), "加密已关闭", Toast.LENGTH_SHORT).show();
                        } else if (getIntent().getSerializableExtra("target") != null) {
                            TargetHolder holder = (TargetHolder) getIntent().getSerializableExtra("target");
                            // Opens the real target with scoreFlag set to true.
                            Intent it = new Intent(getApplication(), holder.getTarget());
                            it.putExtra("scoreFlag", true);
                            startActivity(it);
                        } else if (getIntent().getBooleanExtra("fromSwitchSettingShowGpa", false)) {
                            Toast.makeText(getBaseContext(), "不显示GPA", Toast.LENGTH_SHORT).show();
                        } else if (getIntent().getBooleanExtra("fromRecharge", false)) {
                            // Only the recharge path sets a result; the other paths finish with
                            // the default result.
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                    break;
                // Only a wrong drawn pattern produces this message; an unrecognized finger goes
                // through onFailed instead.
                case AUTH_FAILED:
                    Toast.makeText(getApplication(), "指纹认证失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the pattern screen's answer back to this screen's caller: OK stays OK, and
        // anything else becomes RESULT_CANCELED.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) setResult(RESULT_OK);
            else setResult(RESULT_CANCELED);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapts sensor callbacks to AuthListener: success becomes onDetected with no cells, a
     * rejected finger becomes onFailed, errors go to onFingerAuthError, and help messages are
     * dropped.
     */
    private class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {
        private AuthListener listener;

        public FingerprintCallback(AuthListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            // The base listener does nothing with the code, so an error shows no message and
            // leaves the screen open.
            listener.onFingerAuthError(errMsgId);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            listener.onDetected(null, result);
        }

        @Override
        public void onAuthenticationFailed() {
            listener.onFailed();
        }
    }

}
