// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): there is no feedback
// server, so the feedback fragment is an empty page; it is ready at once, so the success call runs at once.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static Activity activity;
    private static Fragment feedbackFragment;

    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new Fragment();
        }
        return feedbackFragment;
    }

    public static void setFeedbackFragment(Callable<?> success, Callable<?> fail) {
        try {
            if (success != null) {
                success.call();
            }
        } catch (Exception e) {
            Log.e("FeedbackAPI", "feedback fragment", e);
        }
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }
}
