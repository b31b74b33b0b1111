/*
 * Handles the login button of the library password dialog. It stores the typed password on the
 * fragment and, on empty input, returns with the dialog still open. Otherwise it runs LibLoginTask
 * on a new thread with the fragment's handler, the card number and the password, then dismisses
 * the dialog; the handler receives the outcome.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.torberia.mainlogin.LibLoginTask;

class LibraryLoginClickListener implements View.OnClickListener {

    final LibraryLikeFragment fragment;

    final EditText passwordInput;
    final AlertDialog dialog;

    LibraryLoginClickListener(LibraryLikeFragment fragment, EditText passwordInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        fragment.password = passwordInput.getText().toString();
        if (fragment.password.length() == 0) return;

        String uid = fragment.student.getCardno();

        LibLoginTask loginThread = new LibLoginTask(fragment.getActivity(), fragment.handler, uid, fragment.password);

        Thread thread = new Thread(loginThread);
        thread.start();

        dialog.dismiss();
    }
}
