/*
 * Dialog button listener that cancels its own dialog; NetUtils puts it on the negative button of
 * its network-error dialog.
 */
package com.torberia.extraapps.teacherclass;

import android.content.DialogInterface;

/**
 * 取消对话框
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
