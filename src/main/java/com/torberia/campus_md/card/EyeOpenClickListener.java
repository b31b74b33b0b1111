/*
 * Click listener for the open-eye icon; it also calls GradesCard.toggleVisibility to flip the
 * score.
 */
package com.torberia.campus_md.card;

import android.view.View;

class EyeOpenClickListener implements View.OnClickListener{
    final GradesCard card;

    EyeOpenClickListener(GradesCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.toggleVisibility();
    }
}
