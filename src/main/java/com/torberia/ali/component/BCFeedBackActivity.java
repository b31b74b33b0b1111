/*
 * Hosts the Alibaba feedback SDK's feedback fragment inside this activity's fragment container.
 * onCreate points the SDK at this activity and hands it a callback that swaps the fragment in, and
 * onDestroy releases both the fragment and the activity reference held by the SDK.
 */
package com.torberia.ali.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.torberia.bus.main.R;

import java.util.concurrent.Callable;

public class BCFeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bcfeed_back);

        FeedbackAPI.activity = this; //将feedback SDK初始化时得到的activity设置为当前activity


        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = FeedbackAPI.getFeedbackFragment();

        // The replace and commit run inside the callback, so the fragment is attached only when
        // the SDK invokes it, using the transaction and fragment captured just above.
        FeedbackAPI.setFeedbackFragment(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
                return null;
            }
        }, null);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedbackAPI.cleanFeedbackFragment(); //不需要的Fragment释放，避免资源浪费
        FeedbackAPI.cleanActivity();
    }
}
