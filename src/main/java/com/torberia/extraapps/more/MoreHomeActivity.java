/*
 * Shows a grid of entries whose data is loaded off the UI thread. onCreate sizes the grid, creates
 * the adapter, and then starts MoreDataLoader with a handler. Messages with what ==
 * MSG_UPDATE_ITEM that reach the handler make the adapter refresh its items.
 */
package com.torberia.extraapps.more;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.extraapps.more.data.MoreDataLoader;

import java.lang.ref.WeakReference;

public class MoreHomeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MoreAdapter adapter;

    public static final int MSG_UPDATE_ITEM = 0;
    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * posted from the loader run on the UI thread.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        initRecyclerView();

        // Picks the column count from screen width in pixels: a width of 1080 gives 3 columns, and
        // 720 or unknown metrics give 2. The same count goes to both the layout manager and
        // MoreAdapter.
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(this);
        int spanCount = 2;
        if (displayMetrics != null && displayMetrics.widthPixels > 1000) {
            spanCount = 3;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoreAdapter(this, spanCount);
        recyclerView.setAdapter(adapter);

        // Started last, after adapter is assigned, so an update message never finds adapter null.
        new MoreDataLoader(this, handler).start();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.more_main_recycler_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a closed activity alive. Messages arriving after the activity is collected or finishing are
     * dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<MoreHomeActivity> activityRef = null;

        MessageHandler(MoreHomeActivity activity) {
            this.activityRef = new WeakReference<MoreHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) return;
            MoreHomeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case MSG_UPDATE_ITEM:
                    activity.adapter.updateItems();
                    break;
            }
        }
    }
}
