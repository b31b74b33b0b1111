/*
 * Handles the login button of LoanedHistoryFragment's password dialog. The typed text is stored in
 * fragment.inputPassword, which the handler's what 1 case saves. Only non-empty input starts a
 * LibLoginTask on a new thread, with the fragment's handler and card number, and closes the
 * dialog.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.torberia.mainlogin.LibLoginTask;

class ReturnedLoginListener implements View.OnClickListener {
    final LoanedHistoryFragment fragment;
    final EditText input;
    final AlertDialog dialog;

    ReturnedLoginListener(LoanedHistoryFragment fragment, EditText input, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.inputPassword = input.getText().toString();
        if (0 != fragment.inputPassword.length()) {
            String name = fragment.student.getCardno();
            LibLoginTask task = new LibLoginTask(fragment.getActivity(), fragment.handler, name, fragment.inputPassword);
            new Thread(task).start();
            dialog.dismiss();
        }
    }
}
