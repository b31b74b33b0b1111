/*
 * Handles a dialog button by marking the user as logged out in SettingsPrefs and refreshing the
 * score fragment's cache. It then opens JwcLoginActivity in a new task.
 */
package com.torberia.grades;

import android.content.DialogInterface;
import android.content.Intent;

import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.mainlogin.JwcLoginActivity;

class ReloginClickListener implements android.content.DialogInterface.OnClickListener {

    final ScoreFrag.ScoreHandler scoreHandler;

    ReloginClickListener(ScoreFrag.ScoreHandler scoreHandler) {
        super();
        this.scoreHandler = scoreHandler;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        SettingsPrefs sp = new SettingsPrefs(ScoreFrag.activity);
        sp.setLoggedIn(false);
        scoreHandler.fragRef.scoreCache.refresh();
        Intent i = new Intent();
        // CLEAR_TASK together with NEW_TASK clears the current task, so Back cannot return to the
        // grade screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(ScoreFrag.activity, JwcLoginActivity.class);
        scoreHandler.fragRef.startActivity(i);
    }
}
