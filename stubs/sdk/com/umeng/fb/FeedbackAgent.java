// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): keeps the user info in memory, syncs with
// no server and opens no Umeng feedback screen.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void closeAudioFeedback() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public void updateUserInfo() {
    }

    public void startFeedbackActivity() {
    }
}
