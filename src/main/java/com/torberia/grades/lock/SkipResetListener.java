/*
 * No button of the reset dialog. It calls clearLockKey on a new ScoreCache, then opens
 * GradesHomeActivity and finishes ForgetPassword, which skips setting a new pattern. The
 * application context is used both for the cache and for the intent.
 */
package com.torberia.grades.lock;

import android.content.DialogInterface;
import android.content.Intent;

import com.torberia.grades.GradesHomeActivity;
import com.torberia.grades.util.ScoreCache;

class SkipResetListener implements DialogInterface.OnClickListener {
    final PasswordCheckListener parent;

    SkipResetListener(PasswordCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScoreCache scoreCache = new ScoreCache(
                parent.forgetPassword.getApplicationContext());
        scoreCache.clearLockKey();
        Intent intent = new Intent(
                parent.forgetPassword.getApplicationContext(),
                GradesHomeActivity.class);
        parent.forgetPassword.startActivity(intent);
        parent.forgetPassword.finish();
    }
}
