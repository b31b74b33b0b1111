/*
 * Click listener that moves a ScheduleCard back one class row; at index 0 it does nothing, so the
 * first row stays shown.
 */
package com.torberia.campus_md.card;

import android.view.View;

class PrevClickListener implements View.OnClickListener{
    final ScheduleCard card;

    PrevClickListener(ScheduleCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        if (card.pageIndex > 0 && card.pageIndex  < card.classRows.size()) {
            --card.pageIndex;
            card.showPeriod(card.pageIndex);
        }
    }
}
