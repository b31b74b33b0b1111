/*
 * Confirm-button handler for ForgetPassword. It compares the student number and password saved in
 * stuInfo with the two text inputs. If either one differs, a wrong-password dialog with a single
 * dismiss button is shown. If both match, a dialog offers yes (ResetConfirmListener) and no
 * (SkipResetListener). Both dialogs use the same dialogBuilder, so each click overwrites its
 * title, message and positive button before calling show.
 */
package com.torberia.grades.lock;

import android.util.Log;
import android.view.View;

class PasswordCheckListener implements View.OnClickListener {
    final ForgetPassword forgetPassword;

    PasswordCheckListener(ForgetPassword forgetPassword) {
        this.forgetPassword = forgetPassword;
    }

    @Override
    public void onClick(View v) {
        try{
            forgetPassword.savedSno = forgetPassword.stuInfo.getSno();
            forgetPassword.savedPassword = forgetPassword.stuInfo.getJwcPwd();
            forgetPassword.enteredSno = forgetPassword.snoInput.getText().toString();
            forgetPassword.enteredPassword = forgetPassword.passwordInput.getText()
                    .toString();
            // Both comparisons use exact, case-sensitive String.equals with the entered text as
            // the receiver, so a null saved value simply counts as a mismatch.
            if (!(forgetPassword.enteredSno.equals(forgetPassword.savedSno))
                    || !(forgetPassword.enteredPassword
                    .equals(forgetPassword.savedPassword))) {
                Log.e("---------------", "wrong password");
                forgetPassword.dialogBuilder.setTitle("提示");
                forgetPassword.dialogBuilder.setMessage("密码错误");
                forgetPassword.dialogBuilder.setPositiveButton("确认",
                        null);
                forgetPassword.dialogBuilder.show();
            } else {
                forgetPassword.dialogBuilder.setTitle("提示");
                forgetPassword.dialogBuilder.setMessage("密码已重置,是否继续设置手势密码");
                forgetPassword.dialogBuilder.setPositiveButton("是",
                        new ResetConfirmListener(this));
                forgetPassword.dialogBuilder
                        .setNegativeButton("否", new SkipResetListener(this));
                forgetPassword.dialogBuilder.show();
            }
        }
        catch(Exception e){
            // Any exception, such as a null stuInfo, is printed and no dialog is shown.
            e.printStackTrace();
        }
    }
}
