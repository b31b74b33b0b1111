/*
 * Handles the login button of LoaningFragment's password dialog. The typed text is always stored
 * in fragment.password. Only when it is non-empty does a LibLoginTask start on a new thread, with
 * the fragment's handler and card number, and the dialog close.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.torberia.mainlogin.LibLoginTask;

class LoaningLoginListener implements View.OnClickListener {

    final LoaningFragment fragment;
    final EditText input;
    final AlertDialog dialog;

    LoaningLoginListener(LoaningFragment fragment, EditText input, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.password = input.getText().toString();
        if (0 != fragment.password.length()) {
            String name = fragment.student.getCardno();
            LibLoginTask task = new LibLoginTask(fragment.getActivity(), fragment.handler, name, fragment.password);
            new Thread(task).start();
            dialog.dismiss();
        }
    }
}
