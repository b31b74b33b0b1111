/*
 * Toolbar back button for LockActivity. When the lock was opened by LockSetupActivity's settings
 * check (fromSettingsAndReturnFinish), it sets result 11 so that activity finishes too. Otherwise
 * it starts BusSquare with FLAG_ACTIVITY_CLEAR_TOP and showToggle. In both cases LockActivity
 * finishes.
 */
package com.torberia.grades.lock;

import android.content.Intent;
import android.view.View;

import com.torberia.campus_md.BusSquare;

class LockBackListener implements View.OnClickListener {
    final LockActivity activity;

    LockBackListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.getIntent().getBooleanExtra("fromSettingsAndReturnFinish",false)){
            Intent intent = new Intent(activity, LockSetupActivity.class);
            activity.setResult(11, intent);
        }
        else {
            Intent intent = new Intent(activity, BusSquare.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("showToggle", true);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
