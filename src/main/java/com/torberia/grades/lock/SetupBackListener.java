/*
 * Toolbar back button on LockSetupActivity. It writes LOCK_KEY as the lock key through ScoreCache,
 * returns result 3 and finishes, so a partly drawn pattern is never saved.
 */
package com.torberia.grades.lock;

import android.view.View;

import com.torberia.grades.util.ScoreCache;

class SetupBackListener implements View.OnClickListener {
    final LockSetupActivity activity;

    SetupBackListener(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ScoreCache patternPrefs = new ScoreCache(activity.getApplication());
        patternPrefs.setLockKey(LockSetupActivity.LOCK_KEY);
        activity.setResult(3);
        activity.finish();
    }
}
