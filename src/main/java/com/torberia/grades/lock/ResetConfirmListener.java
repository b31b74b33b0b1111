/*
 * Yes button of the reset dialog. It opens LockSetupActivity with fromSettings set to false, so
 * isFromSettings skips the old-pattern check, and then finishes ForgetPassword.
 */
package com.torberia.grades.lock;

import android.content.DialogInterface;
import android.content.Intent;

class ResetConfirmListener implements DialogInterface.OnClickListener {
    final PasswordCheckListener parent;

    ResetConfirmListener(PasswordCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(parent.forgetPassword,
                LockSetupActivity.class);
        intent.putExtra("fromSettings", false);
        parent.forgetPassword.startActivity(intent);
        parent.forgetPassword.finish();
    }
}
