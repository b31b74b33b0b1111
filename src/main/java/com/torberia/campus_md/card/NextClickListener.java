/*
 * Click listener that moves a ScheduleCard to its next class row; at the last row (index size-1)
 * it does nothing.
 */
package com.torberia.campus_md.card;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final ScheduleCard card;

    NextClickListener(ScheduleCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        if (card.pageIndex >= 0 && card.pageIndex < card.classRows.size()-1) {
            ++card.pageIndex;
            card.showPeriod(card.pageIndex);
        }
    }
}
