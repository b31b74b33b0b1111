/*
 * Reset link on LockSetupActivity, shown after a mismatch. It clears patternMismatch, restores the
 * guide text, hides the link and the error tip, and sets step to 1 (STEP_DRAW). updateUi then
 * drops the first pattern and reopens input.
 */
package com.torberia.grades.lock;

import android.util.Log;
import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final LockSetupActivity activity;

    ResetClickListener(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("LockSetupActivity", "reset patternView");
        activity.patternMismatch = false;
        activity.guideText.setText("请绘制手势密码");
        activity.resetLockView.setVisibility(View.GONE);
        activity.errorTipView.setVisibility(View.INVISIBLE);
        activity.step = 1;
        activity.updateUi();
    }
}
