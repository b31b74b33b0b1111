/*
 * Dialog button handler that only closes its dialog; it serves as the button of the read-only
 * course alert.
 */
package com.torberia.schedule;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final CourseItemClickListener parent;

    DismissDialogListener(CourseItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
