/*
 * Shows a student's course timetable one week at a time and keeps it in step with data fetched in
 * the background. Course data and credentials come either from local storage, when launched from
 * the widget, or from intent extras, which are then written back to storage. Refreshes run the
 * crawler on an RxJava io thread and deliver results on the main thread, where the view, storage
 * and widget are updated. Add, edit and delete requests from the schedule view go through the same
 * crawler the same way. The shared flag isUpdatingData blocks overlapping work; a refresh sets it,
 * and it is cleared by onUpdateUIFinished, a load error, the 20-second refresh timer or the end of
 * an add, edit or delete call. onCreate must run findViews before initAnimations, because the
 * arrow animators bind to the arrow view, and initAnimations before either menu is built, because
 * it assigns resources.
 */
package team.itoken.schedule;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import team.itoken.dialog.BottomSheetBuilder;
import team.itoken.popmenu.PopMenu;
import team.itoken.popmenu.PopMenuItem;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseList;
import team.itoken.schedule.util.AppInitializer;
import com.torberia.bus.commen.ApiRequest;
import team.itoken.schedule.util.ScheduleUtils;
import team.itoken.schedule.util.SnoHasher;
import team.itoken.schedule.view.TokenScheduleView;
import team.itoken.schedule.widget.PopMenuBuilder;
import team.itoken.schedule.widget.ScheduleWidgetProvider_4_2;
import team.itoken.share.ShareContent;

/**
 * Also serves as the click listener for the toolbar views, and onClick tells them apart by view
 * id.
 */
public class ScheduleMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag shared by every Log.d call in this activity.
     */
    private static final String LOG_TAG = "SP_iz_v3";

    /**
     * Raw timetable text as received or stored. It can become null when the intent lacks the
     * extra, and onWindowFocusChanged treats null or anything shorter than 10 characters as no
     * data.
     */
    private String courseData = "";
    private String sno;
    private String pwd;
    private String fromSource;
    /**
     * initIntentData sets this when the student number or password is null or empty; while it is
     * set, onWindowFocusChanged shows the account dialog and onClick blocks every toolbar action.
     */
    public boolean isInvalidSnoAndPwd;     //是否是错误的学号和密码，错误时弹窗
    /**
     * The refresh timer's background thread writes this as well as the main thread, so volatile
     * makes each write visible to the other thread.
     */
    public volatile boolean isUpdatingData;
    /**
     * Recreated on every call to initIntentData, which happens in both onCreate and onNewIntent.
     */
    private CourseStorage storage;
    /**
     * Recreated with the current credentials on every initIntentData call, so a new intent also
     * replaces the account the crawler uses.
     */
    private CourseCrawler crawler;
    /**
     * Time of the last accepted save-image request, used for the 700 ms debounce in
     * saveScheduleImage.
     */
    private long lastClickTime = 0;
    /**
     * Created in initIntentData on the main thread, so runnables posted to it, such as the delayed
     * bitmap capture, run on the main thread.
     */
    private Handler handler;

    /**
     * Handle taken from the schedule view in onCreate; loadCourses is given it, and the option
     * menu uses it to open the add-course dialog.
     */
    private TokenScheduleView.EventHandler eventHandler;

    //region View元素定义
    private RelativeLayout rootLayout;
    private TokenScheduleView scheduleView;

    private TextView toolbarTitle;
    private ImageView selectWeekArrow;
    private ImageView optionIcon;
    private ImageView refreshIcon;
    private ImageView goBackIcon;

    /**
     * Builders, not menus: onClick calls build() each time a menu is opened, and weekPopMenu is
     * replaced whenever the current week changes.
     */
    private PopMenuBuilder optionPopMenu;
    private PopMenuBuilder weekPopMenu;

    /**
     * Assigned in initAnimations, so initOptionMenu, initWeekMenu and every toast that reads a
     * string must run after it.
     */
    private Resources resources;
    /**
     * Spins the refresh icon while an update is in progress; clearAnimation on the icon stops it.
     */
    private RotateAnimation rotateAnim;
    /**
     * Turns the week arrow from 0 to 180 degrees when the week menu opens; arrowDownAnim turns it
     * back when the menu shows or an item is picked.
     */
    private ObjectAnimator arrowUpAnim;
    private ObjectAnimator arrowDownAnim;

    /**
     * Only set when a long press starts a forced refresh; onDestroy and the crawl-finished
     * receiver cancel it.
     */
    private Timer refreshTimer;
    /**
     * onClick rejects a refresh tap that comes within 1200 ms of this time; onWindowFocusChanged
     * also stamps it when it starts a load.
     */
    private long lastRefreshTime;            //记录上次更新数据的时间

    /**
     * Also the index of this week in the week menu, because item 0 is the pre-term entry and items
     * 1 to 25 are weeks 1 to 25. It stays 0 until a course list parses.
     */
    private int seqWeek;                    //当前周次
    /**
     * requestCrawl increments this before testing it, so the first call sees 2.
     */
    public int validRefreshTimes = 1;       //App单次运行中有效刷新次数

    //endregion

    private static final String EXTRA_CLASS_TABLE_DATA = "PLUGIN_CLASS_TABLE_DATA";
    /**
     * Extra keys are read in initIntentData and written again when opening the help screen, so
     * both screens use the same keys.
     */
    private static final String EXTRA_CLASS_TABLE_SNO = "PLUGIN_CLASS_TABLE_SNO";
    private static final String EXTRA_CLASS_TABLE_PWD = "PLUGIN_CLASS_TABLE_PWD";
    private static final String EXTRA_FROM = "FROM";

    @Override
    protected void onNewIntent(Intent intent) {
        // initIntentData reads getIntent(), so the new intent has to be stored first or the old
        // extras would be parsed again.
        setIntent(intent);
        initIntentData();
        // If the new data does not parse, the view keeps showing the course list it already had.
        CourseList courseList = CourseList.fromData(courseData);
        if (courseList != null) {
            scheduleView.setCourseList(courseList);
            scheduleView.showCurrentWeek();
            seqWeek = scheduleView.getSeqWeek();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScheduleUtils.applyTheme(this);
        AppInitializer.init(this.getApplication());
        // Reads the data before the layout is inflated so courseData and the credentials are ready
        // when the view is filled below.
        initIntentData();
        setContentView(R.layout.activity_schedule_main);
        ScheduleUtils.applyWindowStyle(this);
        // findViews must come first because initAnimations binds its animators to selectWeekArrow
        // and also loads the resources used by both menus.
        findViews();
        initAnimations();

        setListeners();
        initOptionMenu();
        // Fetched before the callback is set and before any load can start, since loadCourses and
        // the option menu use it.
        eventHandler = scheduleView.getEventHandler();
        scheduleView.setEventCallback(scheduleEventCallback);

        // If parsing fails, seqWeek keeps its default of 0, so the week menu built next preselects
        // item 0, the pre-term entry.
        CourseList courseList = CourseList.fromData(courseData);        //加载课表数据
        if (courseList != null) {
            scheduleView.setCourseList(courseList);
            scheduleView.showCurrentWeek();
            seqWeek = scheduleView.getSeqWeek();
        }
        // Built after seqWeek is known, so the current week gets the highlight colour and the
        // "this week" suffix.
        initWeekMenu();

        // Paired with unregisterCrawlReceiver in onDestroy.
        registerCrawlReceiver();
    }

    private void initIntentData() {
        isInvalidSnoAndPwd = false; //初始化立即清除标记
        Intent intent = getIntent();
        storage = new CourseStorage(this);
        fromSource = intent.getStringExtra(EXTRA_FROM);
        // Widget launches read everything from storage. Any other launch takes the extras and
        // writes them, with the current time as the last update time, into storage.
        if ("Widget".equalsIgnoreCase(fromSource)) {
            Log.d(LOG_TAG, "Start from Widget");
            courseData = storage.getScheduleData();
            sno = storage.getSno();
            pwd = storage.getPwd();
        } else {
            Log.d(LOG_TAG, "Start from other activity");
            courseData = intent.getStringExtra(EXTRA_CLASS_TABLE_DATA);
            // Logs at most the first 100 characters of the course data.
            Log.d(LOG_TAG, "getDataFromIntentBundle: \n"
                    + (courseData != null && courseData.length() > 100 ? courseData.substring(0, 100) : courseData));

            sno = intent.getStringExtra(EXTRA_CLASS_TABLE_SNO);
            Log.d(LOG_TAG, "getDataFromIntentBundle: \n" + sno);

            pwd = intent.getStringExtra(EXTRA_CLASS_TABLE_PWD);
            // Only the password's length is logged, 0 when it is absent.
            Log.d(LOG_TAG, "getDataFromIntentBundle: \npwd_len: " + (pwd == null ? 0 : pwd.length()));
            storage.setSno(sno);
            storage.setPwd(pwd);
            storage.setCourseData(courseData);
            storage.setLastUpdateTime(System.currentTimeMillis());
        }

        // TextUtils.isEmpty covers both null and "", so a missing extra also sets the flag.
        if (TextUtils.isEmpty(sno) || TextUtils.isEmpty(pwd)) {
            isInvalidSnoAndPwd = true;
        }

        // Reset here so a new intent does not inherit a busy state from the previous data.
        isUpdatingData = false;
        crawler = new CourseCrawler(this);
        crawler.setCredentials(sno, pwd);

        handler = new Handler();
    }

    /**
     * Dialog that cannot be cancelled. The negative button closes this activity; the positive
     * button opens the account binding screen by explicit component and then finishes. If starting
     * that screen throws, the exception is printed and this activity stays open.
     */
    private void showInvalidAccountDialog() {
        new BottomSheetBuilder(ScheduleMainActivity.this)
                .setMessage(R.string.schedule_dlg_invalid_sno_and_pwd_msg)
                .setTitle(R.string.schedule_dlg_invalid_sno_and_pwd_title)
                .setNegativeButton(resources.getString(R.string.schedule_dlg_invalid_sno_and_pwd_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ScheduleMainActivity.this.finish();
                            }
                        })
                .setPositiveButton(resources.getString(R.string.schedule_dlg_invalid_sno_and_pwd_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ComponentName componentName = new ComponentName(
                                            "com.torberia.bus.main", "com.torberia.mainlogin.AccountBindingActivity");
                                    Intent intent = new Intent();
                                    intent.putExtra("from", "ScheduleMainActivity");
                                    intent.setComponent(componentName);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setCancelable(false)
                .setButtonColor(R.color.red)
                .build()
                .show();
    }

    /**
     * Also assigns resources, which later setup steps depend on.
     */
    private void initAnimations() {
        resources = getResources();
        // The cast requires continuous_rotate_anim to be a rotate animation resource; any other
        // root element would throw ClassCastException here.
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.continuous_rotate_anim);

        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnim.setInterpolator(interpolator);
        // fillAfter keeps the last rotation applied if the animation ends on its own instead of
        // snapping back.
        rotateAnim.setFillAfter(true);

        // Both animators last 200 ms. The down animation runs from -180 to 0, which looks the same
        // as 180, so the arrow keeps turning in one direction rather than reversing.
        arrowUpAnim = ObjectAnimator.ofFloat(selectWeekArrow, "rotation", 0, 180).setDuration(200);
        arrowUpAnim.setInterpolator(new LinearInterpolator());
        arrowDownAnim = ObjectAnimator.ofFloat(selectWeekArrow, "rotation", -180, 0).setDuration(200);
        arrowDownAnim.setInterpolator(new LinearInterpolator());
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        scheduleView = (TokenScheduleView) findViewById(R.id.token_schedule_view);
        toolbarTitle = (TextView) findViewById(R.id.token_schedule_toolbar_title);
        selectWeekArrow = (ImageView) findViewById(R.id.iv_select_week_arrow);
        optionIcon = (ImageView) findViewById(R.id.iv_option);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        goBackIcon = (ImageView) findViewById(R.id.iv_goback);
    }

    /**
     * Builds 27 items so that each list index equals its week: index 0 is the pre-term entry, 1 to
     * 25 are numbered weeks and 26 is the holiday entry. For seqWeek 3, item 3 gets the highlight
     * colour and the "this week" suffix.
     */
    private void initWeekMenu() {
        String formatSeqWeek = resources.getString(R.string.text_seq_week_format);
        String textThisWeek = resources.getString(R.string.text_this_week);
        String textPreWeek = resources.getString(R.string.text_pre_week);
        String textHolidayWeek = resources.getString(R.string.text_holiday_week);

        List<String> items = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        items.add(textPreWeek);
        colors.add(R.color.black);
        // Copied into a local so the item listener keeps the week this menu was built for; a new
        // menu is built when the week changes.
        int iThisWeek = seqWeek;
        // Starts at 1 because index 0 is already taken by the pre-term entry, which keeps the week
        // number equal to the list position.
        for (int i = 1; i < 26; i++) {
            if (iThisWeek == i) {
                colors.add(R.color.dlg_select_course_text);
                items.add(String.format(formatSeqWeek, i) + textThisWeek);
            } else {
                colors.add(R.color.black);
                items.add(String.format(formatSeqWeek, i));
            }
        }

        colors.add(R.color.black);
        items.add(textHolidayWeek);

        weekPopMenu = new PopMenuBuilder(ScheduleMainActivity.this)
                .setFixedHeight(resources.getDimensionPixelSize(R.dimen.pop_menu_select_week_fixed_height))
                .setFixedWidth(resources.getDimensionPixelSize(R.dimen.pop_menu_select_week_fixed_width))
                .setRoundRadius((float) resources.getDimensionPixelSize(R.dimen.pop_menu_select_week_rect_round_radius))
                .setGravity(Gravity.CENTER)
                .setItems(items, colors)
                .setShowArrow(false)
                .setSelectedIndex(iThisWeek)
                .setOnShowListener(new PopMenu.OnShowListener() {
                    @Override
                    public void onShow() {
                        arrowDownAnim.start();
                    }
                })
                .setOnItemClickListener(new PopMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(PopMenuItem item, int pos) {
                        // Week switches are refused while data is updating, so the view is not
                        // redrawn under a running load.
                        if (isUpdatingData) {
                            Toast.makeText(ScheduleMainActivity.this, resources.getString(R.string.toast_text_click_refresh_too_quick), Toast.LENGTH_SHORT).show();
                        } else {
                            arrowDownAnim.start();
                            // Picking the current week uses showCurrentWeek rather than showWeek.
                            if (iThisWeek == pos) {
                                scheduleView.showCurrentWeek();
                            } else {
                                scheduleView.showWeek(pos);
                            }

                            // Same title mapping as onUpdateUIFinished: position 0 shows the
                            // pre-term text, 26 the holiday text, and 1 to 25 the formatted week
                            // number.
                            if (pos < 1) {
                                toolbarTitle.setText(textPreWeek);
                            } else if (pos > 25) {
                                toolbarTitle.setText(textHolidayWeek);
                            } else {
                                toolbarTitle.setText(String.format(formatSeqWeek, pos));
                            }
                        }
                    }
                });
    }

    private void initOptionMenu() {
        // Only one entry, add course, is added, even though the lists are sized for two.
        ArrayList<String> items = new ArrayList<>(2);
        ArrayList<Integer> icons = new ArrayList<>(2);
        items.add(resources.getString(R.string.schedule_option_add_course));
        icons.add(R.drawable.ic_toolbar_add);

        optionPopMenu = new PopMenuBuilder(ScheduleMainActivity.this)
                .setShowArrow(true).setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setItems(items, icons)
                .setOnItemClickListener(new PopMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(PopMenuItem item, int pos) {
                        // Switches on the item's own position, not on pos; 0 opens the schedule
                        // view's add dialog and any other value shows an error toast and closes
                        // the menu.
                        switch (item.getPosition()) {
                            case 0:
                                optionPopMenu.dismiss();
                                eventHandler.showAddDialog();
                                break;
                            default:
                                Toast.makeText(ScheduleMainActivity.this, "optionPopMenu ERROR!", Toast.LENGTH_SHORT).show();
                                optionPopMenu.dismiss();
                                break;
                        }
                    }
                });
    }

    /**
     * 将课表保存为图片
     */
    private void saveScheduleImage() {
        long timeNow = System.currentTimeMillis();
        // A request within 700 ms of the last accepted one only shows a toast, and lastClickTime
        // is left unchanged, so repeated fast taps never extend the wait.
        if (Math.abs(lastClickTime - timeNow) < 700) {
            Toast.makeText(this, "Wait for a moment.", Toast.LENGTH_SHORT).show();
        } else {
            final View view = scheduleView;
            lastClickTime = timeNow;
            // The drawing cache is built now and read 100 ms later on the main thread through
            // handler.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = view.getDrawingCache();
                    String path = ScheduleUtils.saveBitmap(ScheduleMainActivity.this, bitmap,
                            "CourseTable_" + System.currentTimeMillis() / 1000 + ".jpg");

                    // Freed after saving so the next capture builds a fresh bitmap of the current
                    // week.
                    view.destroyDrawingCache();
                    // An empty or null path means saveBitmap failed; otherwise the saved file is
                    // offered to the share sheet.
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(ScheduleMainActivity.this, "PNG Generate failed.", Toast.LENGTH_SHORT).show();
                    } else {
                        new ShareContent(ScheduleMainActivity.this)
                                .setType("image/png")
                                .setImagePath(path)
                                .build()
                                .show();
                    }
                }
            }, 100);
        }
    }

    /**
     * Forwards the credentials and raw course data to the help screen using the same extra keys
     * this activity reads.
     */
    private void openHelp() {
        Intent it = new Intent(this, ScheduleHelpActivity.class);
        it.putExtra(EXTRA_CLASS_TABLE_SNO, sno);
        it.putExtra(EXTRA_CLASS_TABLE_PWD, pwd);
        it.putExtra(EXTRA_CLASS_TABLE_DATA, courseData);
        startActivity(it);
    }

    /**
     * One-shot timer that clears the busy flag and stops the spinner after 20 seconds if the
     * crawl-finished receiver does not cancel it first. Each call creates a new Timer, because a
     * cancelled Timer cannot schedule again.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Cleared on the timer thread even if the activity is finishing, so the flag
                    // never stays set.
                    isUpdatingData = false;
                    if (!isDestroyed() && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null checks because this runs posted from a background thread,
                                // after setup may have changed.
                                if (refreshIcon != null && rotateAnim != null) {
                                    refreshIcon.clearAnimation();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // 20000 ms, run once.
        refreshTimer.schedule(task, 20000);
    }

    private void setListeners() {
        toolbarTitle.setOnClickListener(this);
        selectWeekArrow.setOnClickListener(this);
        optionIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        // A long press forces a crawl request that skips the call counter. It does not call
        // loadCourses directly; the data is reloaded when the crawl-finished broadcast arrives, or
        // the timer ends the busy state. Returning true consumes the press so the normal click
        // handler does not also run.
        refreshIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isUpdatingData) {
                    Toast.makeText(ScheduleMainActivity.this, resources.getString(R.string.toast_text_already_update_data), Toast.LENGTH_SHORT).show();
                } else {
                    isUpdatingData = true;
                    startRefreshTimer();
                    refreshIcon.startAnimation(rotateAnim);
                    Toast.makeText(ScheduleMainActivity.this, resources.getString(R.string.toast_text_force_update_data), Toast.LENGTH_SHORT).show();
                    requestCrawl(true);
                }
                return true;
            }
        });
        goBackIcon.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, and the timer is cancelled so its task cannot run
        // against a destroyed activity.
        unregisterCrawlReceiver();

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 窗口焦点发生变化时
     * 主要用于进入应用时加载课表数据并更新
     *
     * @param hasFocus 为true即为获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window gains focus, which includes the first time it is shown. While
        // the account flag is set, the dialog appears again every time focus returns.
        if (!hasFocus || isUpdatingData) {
            return;
        }

        if (isInvalidSnoAndPwd) {
            showInvalidAccountDialog();
        } else {
            // With fewer than 10 characters, for example null or "", the data counts as missing
            // and a load starts; longer strings count as existing data and nothing is fetched
            // here.
            if (courseData == null || courseData.length() < 10) {
                lastRefreshTime = System.currentTimeMillis();
                requestCrawl(false);

                // Set before loadCourses so taps, week switches and focus changes in the meantime
                // are ignored.
                isUpdatingData = true;
                refreshIcon.startAnimation(rotateAnim);
                loadCourses(eventHandler);
            }
        }
    }

    /**
     * 用以进行自动更新数据
     *
     * @param force 为true时不论调用次数都发送广播
     */
    private void requestCrawl(boolean force) {
        // 每次运行第5，15次调用和每30次调用的时候才发送广播
        validRefreshTimes++;
        // With the counter starting at 1, the broadcast goes out on the 4th call (value 5), the
        // 14th (15), the 29th (30), then every 30 calls after that (60, 90, and so on). The
        // counter still advances when there is no network, so that call's turn is skipped.
        if ((force || validRefreshTimes == 5 || validRefreshTimes == 15 || (validRefreshTimes % 30 == 0))
                && ApiRequest.isNetworkAvailable(this)) {
            Log.d(LOG_TAG, "符合条件,发送广播,准备唤醒教务处课表爬虫");
            Intent i = new Intent("team.itoken.schedule.REQUEST_FORCE_CRAWLING");
            // Sends the value returned by SnoHasher.hash for the student number, not the number
            // itself.
            i.putExtra("HASH_SNO", SnoHasher.hash(sno));
            sendBroadcast(i);
        }
    }

    /**
     * 保存课表数据、最后更新时间至本地
     *
     * @param data 课表数据
     */
    private void saveCourseData(String data) {
        // "" + data turns a null argument into the text "null" in the broadcast, while storage
        // receives the argument unchanged.
        final Intent intent = new Intent("team.itoken.schedule.REQUEST_SAVE_COURSE_DATA");
        intent.putExtra("COURSE_DATA", "" + data);
        storage.setLastUpdateTime(System.currentTimeMillis());
        storage.setCourseData(data);
        sendBroadcast(intent);
        // Runs after storage is written so the 4x2 widget redraws from the new data.
        ScheduleWidgetProvider_4_2.refreshWidget(this);
    }

    private void registerCrawlReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        // This is the only action the receiver listens for; the crawler side announces a finished
        // crawl with it.
        intentFilter.addAction("team.itoken.schedule.JWC_CRAWL_FINISHED");
        registerReceiver(crawlFinishedReceiver, intentFilter);
    }

    private void unregisterCrawlReceiver() {
        unregisterReceiver(crawlFinishedReceiver);
    }

    /**
     * When a crawl finishes, the pending 20-second fallback is cancelled and the data is loaded
     * again through the crawler.
     */
    private BroadcastReceiver crawlFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Received:　" + intent.getAction());
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            loadCourses(eventHandler);
        }
    };

    @Override
    public void onClick(View v) {
        // Checked before the id dispatch, so no toolbar button works until the account is fixed.
        if (isInvalidSnoAndPwd) {
            showInvalidAccountDialog();
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_option) {
            // The menu is built on every click; a null build result means nothing is shown.
            PopMenu popMenu = optionPopMenu.build();
            if (popMenu != null) {
                popMenu.show(optionIcon);
            }
        } else if (id == R.id.iv_refresh) {
            // Taps during an update are dropped silently; only the 1200 ms throttle shows a toast.
            if (!isUpdatingData) {
                // Example: a tap at t=0 starts a refresh, and after it ends a tap at t=1000 gets
                // the toast; a tap at t=1300 starts a new one.
                if (System.currentTimeMillis() - lastRefreshTime > 1200) {
                    lastRefreshTime = System.currentTimeMillis();
                    requestCrawl(false);

                    isUpdatingData = true;
                    refreshIcon.startAnimation(rotateAnim);
                    loadCourses(eventHandler);
                } else {
                    Toast.makeText(this, resources.getString(R.string.toast_text_click_refresh_too_quick), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.token_schedule_toolbar_title) {
            // Title and arrow open the same week menu, with seqWeek passed as the current
            // position.
            PopMenu popMenu = weekPopMenu.build();
            if (popMenu != null) {
                popMenu.show(toolbarTitle, seqWeek);
                arrowUpAnim.start();
            }
        } else if (id == R.id.iv_select_week_arrow) {
            PopMenu popMenu = weekPopMenu.build();
            if (popMenu != null) {
                popMenu.show(toolbarTitle, seqWeek);
                arrowUpAnim.start();
            }
        } else if (id == R.id.iv_goback) {
            // A widget launch has no screen behind it, so the main app screen is opened by
            // explicit component before finishing. finish runs in every case, even if that launch
            // fails.
            if ("Widget".equalsIgnoreCase(fromSource)) {
                try {
                    ComponentName componentName = new ComponentName(
                            "com.torberia.bus.main", "com.torberia.campus_md.BusSquare");
                    Intent intent = new Intent();
                    intent.putExtra("from", "ScheduleMainActivity");
                    intent.setComponent(componentName);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        } else {
            Log.d(LOG_TAG, "onClick(): view.getId()=" + id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Outside widget launches, back keeps its default behaviour.
            if (!"Widget".equalsIgnoreCase(fromSource)) {
                return super.onKeyDown(keyCode, event);
            }

            // If launching the main screen throws, finish is skipped but true is still returned,
            // so the back press is consumed and the activity stays.
            try {
                ComponentName componentName = new ComponentName(
                        "com.torberia.bus.main", "com.torberia.campus_md.BusSquare");
                Intent intent = new Intent();
                intent.putExtra("from", "ScheduleMainActivity");
                intent.setComponent(componentName);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skips all work once the activity is finishing or destroyed, so no load can start after
     * onDestroy begins.
     */
    private void loadCourses(final TokenScheduleView.EventHandler scheduleHandler) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // 开始刷新按钮的旋转动画
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshIcon.startAnimation(rotateAnim);
            }
        });

        // The crawl runs on the io scheduler and results arrive on the main thread. Failure
        // becomes onError with the error code in parentheses, for example "(3)". RxJava ignores
        // the onComplete that follows an onError.
        Observable.create(new ObservableOnSubscribe<CourseCrawler.Result>() {
            @Override
            public void subscribe(ObservableEmitter<CourseCrawler.Result> e) {
                CourseCrawler.Result result = crawler.crawl();
                if (result.success) {
                    e.onNext(result);
                } else {
                    e.onError(new Exception("(" + result.errorCode + ")"));
                }
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    // On success isUpdatingData stays set; in the code here it is cleared by
                    // onUpdateUIFinished or the refresh timer.
                    public void onResult(CourseCrawler.Result r) {
                        courseData = r.courseData;
                        scheduleView.setCourseList(r.courseList);
                        scheduleView.showCurrentWeek();

                        int weekNow = scheduleView.getSeqWeek();
                        // The week menu is rebuilt only when the week moves, for example from 3 to
                        // 4, so the "this week" highlight follows the data.
                        if (weekNow != seqWeek) {
                            seqWeek = weekNow;
                            initWeekMenu();
                        }

                        // Saved only after the view has accepted the new list, which also
                        // broadcasts the data and refreshes the widget.
                        saveCourseData(r.courseData);

                        Toast toast = Toast.makeText(ScheduleMainActivity.this,
                                resources.getString(R.string.toast_text_updated), Toast.LENGTH_SHORT);
                        ScheduleUtils.showToast(toast, 1000);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((CourseCrawler.Result) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message ends with the parenthesised error code, or "(-1)" when the
                        // throwable is null; the spinner stops and the flag is cleared so the user
                        // can retry.
                        Toast.makeText(ScheduleMainActivity.this, resources.getString(R.string.toast_text_netrequest_get_course_err)
                                + (e == null ? "(-1)" : e.getMessage()), Toast.LENGTH_SHORT).show();

                        refreshIcon.clearAnimation();
                        isUpdatingData = false;
                    }
                });
    }

    /**
     * Runs crawler.add on the io scheduler and hands success, detail and extra to the view's
     * handler on the main thread; the busy flag is cleared when the stream completes.
     */
    private void addCourse(final TokenScheduleView.EventHandler scheduleHandler, final Course course) {
        Observable.create(new ObservableOnSubscribe<CourseCrawler.Result>() {
            @Override
            public void subscribe(ObservableEmitter<CourseCrawler.Result> e) {
                e.onNext(crawler.add(course));
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        isUpdatingData = false;
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    public void onResult(CourseCrawler.Result r) {
                        scheduleHandler.onCourseAdded(r.success, r.detail, r.extra);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((CourseCrawler.Result) result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Same flow as addCourse, using crawler.update and reporting through onCourseEdited.
     */
    private void updateCourse(final TokenScheduleView.EventHandler scheduleHandler, final Course course) {
        Observable.create(new ObservableOnSubscribe<CourseCrawler.Result>() {
            @Override
            public void subscribe(ObservableEmitter<CourseCrawler.Result> e) {
                e.onNext(crawler.update(course));
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        isUpdatingData = false;
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    public void onResult(CourseCrawler.Result r) {
                        scheduleHandler.onCourseEdited(r.success, r.detail, r.extra);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((CourseCrawler.Result) result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Same flow as addCourse, using crawler.delete and reporting through onCourseDeleted.
     */
    private void deleteCourse(final TokenScheduleView.EventHandler scheduleHandler, final Course course) {
        Observable.create(new ObservableOnSubscribe<CourseCrawler.Result>() {
            @Override
            public void subscribe(ObservableEmitter<CourseCrawler.Result> e) {
                e.onNext(crawler.delete(course));
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        isUpdatingData = false;
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    public void onResult(CourseCrawler.Result r) {
                        scheduleHandler.onCourseDeleted(r.success, r.detail, r.extra);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((CourseCrawler.Result) result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 在其中定义了用于课表事件处理的回调方法
     */
    private TokenScheduleView.EventCallback scheduleEventCallback = new TokenScheduleView.EventCallback() {

        @Override
        public void onRequestCourses(TokenScheduleView.EventHandler scheduleHandler) {
            loadCourses(scheduleHandler);
        }

        @Override
        public void onUpdateUIStarted(TokenScheduleView.EventHandler scheduleHandler) {

        }

        @Override
        public void onUpdateUIFinished(TokenScheduleView.EventHandler scheduleHandler) {
            // Ends a refresh and sets the toolbar title with the same mapping as the week menu:
            // week 0 shows the pre-term text, week 26 the holiday text, and week 7 the formatted
            // week number.
            String formatSeqWeek = resources.getString(R.string.text_seq_week_format);
            String textPreWeek = resources.getString(R.string.text_pre_week);
            String textHolidayWeek = resources.getString(R.string.text_holiday_week);

            refreshIcon.clearAnimation();
            isUpdatingData = false;
            Log.d(LOG_TAG, "onUpdateUIFinished here");
            int week = scheduleView.getSeqWeek();
            if (week < 1) {
                toolbarTitle.setText(textPreWeek);
            } else if (week > 25) {
                toolbarTitle.setText(textHolidayWeek);
            } else {
                toolbarTitle.setText(String.format(formatSeqWeek, week));
            }
        }

        @Override
        public void onDeleteCourse(TokenScheduleView.EventHandler scheduleHandler, Course course) {
            deleteCourse(scheduleHandler, course);
        }

        @Override
        public void onAddCourse(final TokenScheduleView.EventHandler scheduleHandler, final Course course) {
            addCourse(scheduleHandler, course);
        }

        @Override
        public void onUpdateCourse(TokenScheduleView.EventHandler scheduleHandler, final Course course) {
            updateCourse(scheduleHandler, course);
        }

        @Override
        public boolean isUpdating(TokenScheduleView.EventHandler scheduleHandler) {
            // Lets the schedule view read the same busy flag the activity uses to block
            // overlapping work.
            return isUpdatingData;
        }

    };

}
