/*
 * Handles a dialog button by asking the owning ScoreFrag to load scores again; which button was
 * pressed is ignored.
 */
package com.torberia.grades;

import android.content.DialogInterface;

class RetryClickListener implements
        android.content.DialogInterface.OnClickListener {

    final ScoreFrag scoreFrag;

    RetryClickListener(ScoreFrag scoreFrag) {
        super();
        this.scoreFrag = scoreFrag;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        scoreFrag.loadScores();
    }
}
