/*
 * Base screen for pattern and fingerprint checks: it receives AuthListener callbacks and turns
 * each verdict into a Handler message with AUTH_SUCCESS, AUTH_FAILED or PATTERN_START. A subclass
 * must call setHandler before any callback arrives, since the callbacks use the handler without a
 * null check.
 */
package com.torberia.grades.lock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

public class AuthenticateActivity extends AppCompatActivity implements AuthListener {
    public static final int AUTH_SUCCESS = 1001;
    public static final int AUTH_FAILED = 1002;
    public static final int PATTERN_START = 1003;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPatternStart() {
        Message m = handler.obtainMessage();
        m.what = PATTERN_START;
        handler.sendMessage(m);
    }

    @Override
    public void onFingerKeyAdd(FingerprintManagerCompat manager, CancellationSignal cancelObj) {

    }

    @Override
    public void onCellAdd(List<JwcLockPatternView.PatternCell> cellList) {

    }

    @Override
    public void onDetected(List<JwcLockPatternView.PatternCell> cellList, FingerprintManagerCompat.AuthenticationResult result) {
        // A cell list means a drawn pattern, and its string form must equal the stored pattern to
        // succeed. With no cells, a non-null fingerprint result counts as success; if both are
        // null, no message is sent.
        if (cellList != null) {
            Message m = handler.obtainMessage();
            if (JwcLockPatternView.patternToString(cellList).equals(AuthenticationManager.getPattern(getBaseContext())))
                m.what = AUTH_SUCCESS;
            else m.what = AUTH_FAILED;
            handler.sendMessage(m);
        } else if (result != null) {
            Message m = handler.obtainMessage();
            m.what = AUTH_SUCCESS;
            handler.sendMessage(m);
        }
    }

    @Override
    public void onFingerAuthError(int errorCode) {
    }

    public void setHandler(Handler mHandler) {
        handler = mHandler;
    }

    @Override
    public void onFailed() {
        // Unlike the other callbacks, this one shows its message directly instead of posting to
        // the handler.
        Toast.makeText(getBaseContext(), "验证失败，请重试", Toast.LENGTH_SHORT).show();
    }

}
