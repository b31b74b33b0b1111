/*
 * Shows where a book sits in the library: it reads the book name, call number and reserve flag
 * from the launching intent, asks ShelfLocator for the shelf, and points the LibraryView at that
 * shelf and floor. A floor spinner swaps the drawn floor behind a squeeze animation.
 * ShelfCompassController turns the map with the phone's heading and shows a calibration hint until
 * the reading is accepted. The menu switch turns compass following on and off. A
 * ComputerPollThread, started once per activity, posts tip strings through TipsHandler to the
 * animated tip line.
 */
package com.torberia.library.shelf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.util.AnimationFactory;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.library.search.AdvSearchActivity;
import com.torberia.library.shelf.model.ShelfPosition;
import com.torberia.library.shelf.util.ShelfCompassController;
import com.torberia.library.shelf.util.ShelfLocator;
import com.torberia.library.shelf.util.ShelfPreferences;
import com.torberia.library.shelf.views.LibraryView;
import com.torberia.whutwlan.computer.task.ComputerPollThread;
import com.torberia.whutwlan.computer.view.AnimTextView;

import java.lang.ref.WeakReference;

public class ShelfHomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String[] FLOOR_LABELS = {"三楼", "四楼", "五楼", "六楼", "七楼", "八楼"};
    private static final int[] COMPASS_IMAGES = {
            R.drawable.lib_compass_correct_1, R.drawable.lib_compass_correct_2, R.drawable.lib_compass_correct_3,
            R.drawable.lib_compass_correct_4, R.drawable.lib_compass_correct_5, R.drawable.lib_compass_correct_6};
    private static final int COLOR_BLACK = Color.parseColor("#000000");
    private static final int COLOR_GRAY = Color.parseColor("#999999");
    /**
     * The only message kind TipsHandler acts on; the poll thread's message must carry a String in
     * obj.
     */
    private static final int MSG_UPDATE_TIP = 1;
    private LibraryView libraryView;
    private LinearLayout menuContainer;
    private AppCompatSpinner floorSpinner;
    private SwitchCompat menuSwitch;
    private TextView bookNameView;
    private TextView callNoView;
    private ShelfCompassController compassController;
    /**
     * Stays null when there is no call number or the lookup throws; the null case keeps the menu
     * visible and shows the search action.
     */
    private ShelfPosition shelf = null;
    private String bookName;
    private String callNo;
    private AnimTextView tipsView;
    private Thread scanThread;
    private TipsHandler tipsHandler = new TipsHandler(this);
    private ImageView compassImage;
    private RelativeLayout compassContainer;
    private AnimationDrawable compassAnimation;
    /**
     * Once true, the orientation listener stops showing or hiding the hint. It is set by an
     * accepted reading or by the continue button.
     */
    private boolean compassDone = false;
    /**
     * Guards switchFloor so a new floor change cannot start while the squeeze animation runs.
     */
    private boolean floorAnimating = false;

    /**
     * The extra keys here must match the ones read back in onCreate; a missing reserve extra reads
     * as false there.
     */
    public static Intent launch(Context context, String bookName, String callNo, boolean hasReserved) {
        Intent intent = new Intent(context, ShelfHomeActivity.class);
        intent.putExtra("book", bookName);
        intent.putExtra("call_no", callNo);
        intent.putExtra("reserve", hasReserved);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
        if (getIntent() != null) {
            bookName = getIntent().getStringExtra("book");
            callNo = getIntent().getStringExtra("call_no");
            boolean hasReserved = getIntent().getBooleanExtra("reserve", false);
            Log.e("reserve", hasReserved + "|" + callNo);
            // The locator runs only with a call number; its exception is only printed and leaves
            // shelf null.
            if (callNo != null) {
                try {
                    shelf = ShelfLocator.locate(this, callNo, hasReserved);
                } catch (CountdownException e) {
                    e.printStackTrace();
                }
            }
        }
        if (shelf != null) {
            libraryView.setCurrentShelf(shelf);
            // Spinner index 0 is the third floor, so floor 5 selects index 2; the listener below
            // undoes this with i + 3.
            floorSpinner.setSelection(shelf.getFloor() - 3);
            // The floor menu starts hidden when a shelf is found and is reopened through the menu
            // show button.
            menuContainer.setVisibility(View.INVISIBLE);
            if (bookName != null) {
                bookNameView.setText("《" + bookName + "》");
            }
            if (callNo != null) callNoView.setText(callNo + "  " + shelf.getLocation());
        }
        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switchFloor(i + 3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        compassController = new ShelfCompassController(this);
        compassController.setCompassView(libraryView);
        compassController.setDebugView((TextView) findViewById(R.id.debug));
        compassController.setOrientationListener(new ShelfCompassController.OrientationListener() {
            @Override
            public void onOrientationChanged(float degree, int trueQuadrant, int quadrant) {
                if (!compassDone) {
                    // A reading is accepted only when quadrant is 3 and trueQuadrant is 3 or 0;
                    // any other reading shows the hint.
                    if ((trueQuadrant == 3 && quadrant == 3) || (trueQuadrant == 0 && quadrant == 3)) {
                        // 指南针校正ok
                        compassDone = true;
                        hideCompassHint();
                    } else {
                        showCompassHint();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_shelf,menu);
        // Search is offered only when no shelf was located, and it depends on onCreate having set
        // shelf first.
        menu.findItem(R.id.library_search_view).setVisible(shelf==null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.library_search_view:
                startActivity(new Intent(this,AdvSearchActivity.class));
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                MobclickAgent.onEvent(this, "library_search");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCompassHint() {
        // The null check stops repeated readings from restarting the animation; hideCompassHint
        // clears it again.
        if (compassAnimation == null) {
            compassContainer.setVisibility(View.VISIBLE);
            // The image's drawable is expected to be an AnimationDrawable; the cast fails
            // otherwise.
            compassAnimation = (AnimationDrawable) compassImage.getDrawable();
            compassAnimation.start();
        }
    }

    private void hideCompassHint() {
        if (compassAnimation != null) {
            compassAnimation.stop();
            compassContainer.setVisibility(View.GONE);
            compassAnimation = null;
        }
    }

    private void bindViews() {
        libraryView = (LibraryView) findViewById(R.id.library_shelf_library_view);
        menuContainer = (LinearLayout) findViewById(R.id.library_shelf_menu_container);
        floorSpinner = (AppCompatSpinner) findViewById(R.id.library_shelf_floor_select);
        menuSwitch = (SwitchCompat) findViewById(R.id.library_shelf_menu_switch);
        bookNameView = (TextView) findViewById(R.id.library_shelf_bookname);
        callNoView = (TextView) findViewById(R.id.library_shelf_bookno);
        tipsView = (AnimTextView) findViewById(R.id.library_shelf_tips);
        compassImage = (ImageView) findViewById(R.id.library_shelf_compass_correct);
        compassContainer = (RelativeLayout) findViewById(R.id.library_shelf_compass_correct_container);
        menuSwitch.setOnCheckedChangeListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.activity_adv_search_way_item, FLOOR_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compassController != null && menuSwitch.isChecked()) compassController.start();
        // The thread is created only once per activity instance, so returning from pause does not
        // start a second poller; onDestroy interrupts it and clears the field.
        if (scanThread == null) {
            scanThread = new ComputerPollThread(this, tipsHandler, new ShelfPreferences(this).getShelfData());
            scanThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the compass updates while in the background; onResume starts them again.
        if (compassController != null) compassController.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
    }

    private void switchFloor(final int floor) {
        // Selections made while an animation runs, or selections of the floor already shown, are
        // dropped.
        if (!floorAnimating && libraryView.getFloor() != floor) {
            // Scales width from 1 to 0 around the centre while height stays 1, so the map folds to
            // a vertical line.
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setRepeatMode(Animation.REVERSE);
            // One reversed repeat folds in for 300 ms and back out for 300 ms, 600 ms in all.
            animation.setRepeatCount(1);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    floorAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The repeat point is when the map has zero width, so the floor swap is hidden
                    // from view.
                    libraryView.setFloor(floor);
                }
            });
            floorAnimating = true;
            libraryView.startAnimation(animation);
        }
    }

    /**
     * Dispatches clicks by view id: the show and hide buttons fade the floor menu in or out, and
     * the continue button ends calibration by hand.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.library_shelf_menu_show:
                menuContainer.setAnimation(AnimationFactory.createShowAnimation());
                menuContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.library_shelf_menu_hide:
                menuContainer.setAnimation(AnimationFactory.createHideAnimation());
                menuContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.library_shelf_compass_correct_continue:
                // Setting compassDone first keeps later readings from bringing the hint back.
                compassDone = true;
                hideCompassHint();
                break;
        }
    }

    private void onFloorChanged(int newFloor) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.library_shelf_menu_switch:
                // Unchecking stops compass following and turns the map back to a fixed -14
                // degrees.
                if (!checked) {
                    if (compassController != null) compassController.stop();
                    // getRotation includes LibraryView's 14-degree offset, which setRotation adds
                    // again, so the animation starts at the angle shown: a rotation of 30 runs
                    // from 16 to -14 over 500 ms.
                    ValueAnimator animator = ValueAnimator.ofFloat(libraryView.getRotation() - 14, -14);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            libraryView.setRotation((Float) animator.getAnimatedValue());
                        }
                    });
                    animator.start();
                    // Enables the map view while it is no longer following the compass.
                    libraryView.setEnabled(true);
                } else {
                    if (compassController != null) {
                        // Checking the switch resumes compass-driven rotation.
                        compassController.start();
                    }
                }
                break;
        }
    }

    /**
     * Static, with only a weak reference to the activity, so queued tip messages do not keep a
     * destroyed activity reachable.
     */
    private static class TipsHandler extends Handler {
        WeakReference<ShelfHomeActivity> activityRef;

        public TipsHandler(ShelfHomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                ShelfHomeActivity activity = activityRef.get();
                // Messages that arrive after the activity is collected or finishing are dropped.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case MSG_UPDATE_TIP:
                            activity.tipsView.setTextSmooth((String) msg.obj);
                            break;
                    }
                }
            }
        }
    }

}
