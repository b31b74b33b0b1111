/*
 * Click handler for the forgot-pattern link. It opens ForgetPassword and finishes LockActivity, so
 * pressing back from that screen does not return to the lock.
 */
package com.torberia.grades.lock;

import android.content.Intent;
import android.view.View;

class ForgetClickListener implements View.OnClickListener {
    final LockActivity activity;

    ForgetClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgetPassword.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
