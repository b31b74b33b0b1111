/*
 * Dialog button handler that starts the fragment's inner RenewThread for one barcode and shows a
 * short toast at once, without waiting for the thread to finish.
 */
package com.torberia.library;

import android.content.DialogInterface;

import com.torberia.bus.commen.DialogUtils;

class RenewClickListener implements DialogInterface.OnClickListener {
    final LoaningFragment fragment;
    final String barcode;

    RenewClickListener(LoaningFragment fragment, String barcode) {
        this.fragment = fragment;
        this.barcode = barcode;
    }

    @Override
    public void onClick(DialogInterface di, int s) {
        fragment.new RenewThread(barcode).start();
        DialogUtils.showShortToast(fragment.getActivity(), "续借中");
    }
}
