package com.torberia.grades.lock;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import java.util.List;

/**
 * 手势与指纹验证过程的回调。
 */
public interface AuthListener {

    void onPatternStart();

    void onFingerKeyAdd(FingerprintManagerCompat manager, CancellationSignal cancelObj);

    void onCellAdd(List<JwcLockPatternView.PatternCell> cellList);

    /** 手势画完（cellList 非空）或指纹验证通过（result 非空） */
    void onDetected(List<JwcLockPatternView.PatternCell> cellList, FingerprintManagerCompat.AuthenticationResult result);

    void onFingerAuthError(int errorCode);

    void onFailed();
}
