/*
 * Forwards send-button clicks to RobotHomeActivity.sendMessage, passing on the clicked view.
 */
package com.torberia.tokenrobot;

import android.view.View;

class SendClickListener  implements View.OnClickListener{
    final RobotHomeActivity robotHomeActivity;

    SendClickListener(RobotHomeActivity robotHomeActivity) {
        this.robotHomeActivity=robotHomeActivity;
    }

    @Override
    public void onClick(View v) {
        robotHomeActivity.sendMessage(v);
    }
}
