/*
 * Click listener for the closed-eye icon; it flips the GPA score's visibility through
 * GradesCard.toggleVisibility.
 */
package com.torberia.campus_md.card;

import android.view.View;

class EyeCloseClickListener implements View.OnClickListener {
    final GradesCard card;

    EyeCloseClickListener(GradesCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.toggleVisibility();
    }
}
