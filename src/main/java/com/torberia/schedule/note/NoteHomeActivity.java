/*
 * Shows one timetable course's details in a collapsing header, with a paged list of notes for that
 * course below it. onCreate requires a logged-in user and reads the course from the launch intent
 * through NoteCourseArgs. If the course's note state is available, it calls refreshNotes, which
 * fetches the user's own note and then chains into loadNotes for page 1. loadNotes shares the
 * loading flag and the page counter with the adapter's refresh and load-more callbacks and with
 * the scroll listener. Editing the course or the user's note round-trips through onActivityResult.
 * Deleting a custom course rewrites the stored custom courses and reports back through
 * HomeHandler.
 */
package com.torberia.schedule.note;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DebugLog;
import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.util.AnimationFactory;
import com.torberia.grades.statistics.RotationRefreshButton;
import com.torberia.jwcdata.JwcDataSyncTask;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.ScheduleEditCourseActivity;
import com.torberia.schedule.util.ScheduleSettings;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.note.model.Note;
import com.torberia.schedule.note.model.MyNote;
import com.torberia.schedule.note.model.NoteCourseArgs;
import com.torberia.schedule.note.utils.NoteAdapter;
import com.torberia.schedule.note.utils.NoteApi;
import com.torberia.schedule.note.utils.NoteStorage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteHomeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other.
     */
    private static final int REQUEST_EDIT_COURSE = 1;
    private static final int REQUEST_EDIT_NOTE = 2;
    private NoteAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Current course arguments, shared with the adapter and with every NoteApi request; replaced
     * when the course edit screen returns.
     */
    private NoteCourseArgs course;
    private TextView courseNameView;
    private TextView teacherView;
    private TextView creditView;
    private TextView timeView;
    private TextView placeView;
    private ImageView editButton;
    private ImageView deleteButton;
    private LinearLayout container;
    private CollapsingToolbarLayout collapsingToolbar;
    private RotationRefreshButton refreshButton;
    /**
     * Created in onCreate on the main thread, so the delete sync task's messages are handled
     * there.
     */
    private HomeHandler handler;
    /**
     * 1-based page number sent to fetchNotes; set back to 1 on refresh and advanced only after a
     * page arrives successfully.
     */
    private int page = 1;
    /**
     * True while a fetchNotes request is outstanding; loadNotes ignores calls while it is set, so
     * scroll, load-more and refresh triggers cannot overlap.
     */
    private boolean loading = false;
    /**
     * cardNo and isTeacher come from the logged-in StuInfo in onCreate and are passed to every
     * NoteApi.
     */
    private String cardNo;
    private boolean isTeacher;

    /**
     * Builds the intent that opens this screen for a course at a given time slot and weekday; onCreate
     * decodes the bundle back with the same NoteCourseArgs class.
     */
    public static Intent launch(Context context, Course course, int timeSlot, int weekDay) {
        Intent intent = new Intent(context, NoteHomeActivity.class);
        Log.e("NoteHomeActivity","launch|"+timeSlot+"|"+weekDay);
        intent.putExtras(new NoteCourseArgs(course, timeSlot, weekDay).toBundle());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelled edits leave the course and note
        // unchanged; callers returning RESULT_OK are expected to attach an intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_COURSE:
                    // The course edit screen returns the full updated course bundle; the header is
                    // rebound, the cached timetable is patched, and the adapter is given the new
                    // course so later fetches use it.
                    course = new NoteCourseArgs(data.getExtras());
                    bindCourseInfo();
                    updateScheduleCourse();
                    adapter.setCourse(course);
                    break;
                case REQUEST_EDIT_NOTE:
                    String jsonData = data.getStringExtra("my_note");
                    // A missing my_note extra clears the user's note in the adapter; otherwise the
                    // extra is parsed as MyNote JSON, and a parse error leaves the adapter's note
                    // as it was.
                    if (jsonData == null) {
                        adapter.setMyNote(null);
                    } else {
                        try {
                            adapter.setMyNote(new MyNote(new JSONObject(jsonData)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the nested period object and returns {week, section}; a missing key throws
     * JSONException to the caller.
     */
    private int[] getPeriod(JSONObject object) throws JSONException {
        JSONObject scheduleJson = object.getJSONObject("period");
        int week = scheduleJson.getInt("week");
        int section = scheduleJson.getInt("section");
        return new int[]{week, section};
    }

    /**
     * Patches the cached timetable JSON so the edited course's name, teacher, score, place and
     * time appear in the schedule, then saves it. The course array is walked as rows of per-slot
     * lists of course objects. Each entry whose id matches course.getId() gets the new fields, is
     * appended to the list at [timeSlot][weekDay], and is removed from its old list. A JSON or
     * reflection error is only printed, and nothing is saved in that case.
     */
    private void updateScheduleCourse() {
        ScheduleSettings scheduleSettings=new ScheduleSettings(this);
        String json = scheduleSettings.getScheduleJson();
        JSONObject originJsonObj;
        try {
            originJsonObj = new JSONObject(json);
            JSONArray originCourseArray = originJsonObj.getJSONArray("course");
            DebugLog.d("asmith", "origin is " + originJsonObj.toString());
            JSONArray[][] courseArray = new JSONArray[7][5];

            List<Course> courseList = new ArrayList<Course>();
            for(int i = 0; i < 7; i++) {
                for(int j = 0; j < 5; j++)
                    courseArray[i][j] = null;
            }

            for(int i = 0; i < originCourseArray.length(); i++) {
                JSONArray originCourseArrayByDay = originCourseArray.optJSONArray(i);
                for (int j = 0; j < originCourseArrayByDay.length(); j++) {
                    JSONArray originCourseArrayByWeekDayTime = originCourseArrayByDay.optJSONArray(j);
                    if (originCourseArrayByWeekDayTime != null) {
                        for(int k = 0; k < originCourseArrayByWeekDayTime.length(); k++) {
                            // Ids are compared as strings, so the stored id must have the same
                            // form that NoteCourseArgs reports.
                            if (originCourseArrayByWeekDayTime.getJSONObject(k).getString("id").equals(course.getId())) {
                                originCourseArrayByWeekDayTime.getJSONObject(k).put("name", course.getName());
                                originCourseArrayByWeekDayTime.getJSONObject(k).put("teacher", course.getTeacher());
                                originCourseArrayByWeekDayTime.getJSONObject(k).put("score", course.getScore());
                                originCourseArrayByWeekDayTime.getJSONObject(k).put("place", course.getPlace());
                                originCourseArrayByWeekDayTime.getJSONObject(k).put("time", course.getTime());

                                // 忽略修改周的部分, 当做单节课修改处理
                                int newWeekDay = course.getWeekDay(), newTime = course.getTimeSlot();
                                // The copy is placed only if the outer array has a row at newTime:
                                // an existing list there gets it appended, and a missing list at
                                // newWeekDay is created holding it; with no row, no copy is
                                // placed.
                                if (originCourseArray.optJSONArray(newTime) != null && originCourseArray.optJSONArray(newTime).optJSONArray(newWeekDay) != null) {
                                    originCourseArray.optJSONArray(newTime).optJSONArray(newWeekDay).put(originCourseArrayByWeekDayTime.getJSONObject(k));
                                } else if (originCourseArray.optJSONArray(newTime) != null && originCourseArray.optJSONArray(newTime).optJSONArray(newWeekDay) == null) {
                                    originCourseArray.optJSONArray(newTime).put(newWeekDay, new JSONArray().put(originCourseArrayByWeekDayTime.getJSONObject(k)));
                                }

                                // Removal comes after the copy, so an unchanged slot keeps the
                                // course. Example: old list [A] at the same slot becomes [A, A]
                                // after the put, and removing index 0 leaves [A].
                                removeJsonArrayItem(k, originCourseArrayByWeekDayTime);

                                // An emptied list is replaced by JSON null at index j, so the row
                                // keeps its length and later lookups see no list in that slot.
                                if (originCourseArrayByWeekDayTime.length() == 0) {
                                    originCourseArrayByDay.put(j, null);
                                }
                            }
                        }
                    }
                }
            }

            scheduleSettings.saveScheduleJson(originJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    // JSONArray has no remove() on older Android, so the backing list is edited via reflection
    private void removeJsonArrayItem(int index, JSONArray arr) throws NoSuchFieldException, IllegalAccessException {
        // A negative index, or one past the end, is ignored, so no exception is thrown for it.
        if (index < 0) return;
        // values is the private backing list inside the platform JSONArray; if that field is
        // absent, NoSuchFieldException reaches updateScheduleCourse, which prints it.
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);
        List values = (List) valuesField.get(arr);
        if (index < values.size()) values.remove(index);
    }

    /**
     * Rebinds the header views from course after an edit and repeats onCreate's login check, so
     * the screen finishes if the login has gone. The credit view and its icon are hidden when the
     * score is "0", empty or "unknown". For the two student types checked, the score is shown
     * bare; for other types it gets a suffix marking it as a student count.
     */
    private void bindCourseInfo() {
        StuInfoStore stuInfoLoader=new StuInfoStore(NoteHomeActivity.this);
        StuInfo stuInfo=stuInfoLoader.getStuInfo();
        if (stuInfo==null||stuInfo.getCardno().equals("")){
            Toast.makeText(this, "请先登录掌上理工大", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        collapsingToolbar.setTitle(course.getName());
        teacherView.setText(course.getTeacher());
        placeView.setText(course.getPlace());
        timeView.setText(course.getTime() + " " + course.getTimeDetail());
        if(course.getScore().equals("0") || course.getScore().equals("") || course.getScore().equals("unknown")){
            creditView.setVisibility(View.INVISIBLE);
            findViewById(R.id.note_course_credit_icon).setVisibility(View.INVISIBLE);
        }else{
            creditView.setVisibility(View.VISIBLE);
            findViewById(R.id.note_course_credit_icon).setVisibility(View.VISIBLE);
            Log.d("jdoe", stuInfo.getType());
            if(stuInfo.getType().equals("本科生") || stuInfo.getType().equals("研究生")){
                creditView.setText(course.getScore());
            }else{
                creditView.setText(course.getScore() + "名学生");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before the toolbar and the views can be looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("xxxx");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        handler=new HomeHandler(this);

        // The up arrow is tinted with colour -1, which is opaque white as an ARGB int; the icon
        // can be null, hence the check.
        if (toolbar.getNavigationIcon()!=null)
            toolbar.getNavigationIcon().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        actionBar.setDisplayShowTitleEnabled(true);
        StuInfoStore stuInfoLoader=new StuInfoStore(NoteHomeActivity.this);
        StuInfo stuInfo=stuInfoLoader.getStuInfo();
        // Without a login, a toast is shown and onCreate returns before findViews, so the views,
        // the adapter and refreshButton stay unset.
        if (stuInfo==null||stuInfo.getCardno().equals("")){
            Toast.makeText(this, "请先登录掌上理工大", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.cardNo =stuInfo.getCardno();
        this.isTeacher =stuInfo.isTeacher();
        findViews();

        // Decodes the bundle produced by launch or by the course edit screen.
        course = new NoteCourseArgs(getIntent().getExtras());
        collapsingToolbar.setTitle(course.getName());
        placeView.setText(course.getPlace());
        teacherView.setText(course.getTeacher());
        // Same credit rule as in bindCourseInfo.
        if(course.getScore().equals("0") || course.getScore().equals("") || course.getScore().equals("unknown")){
            creditView.setVisibility(View.INVISIBLE);
            findViewById(R.id.note_course_credit_icon).setVisibility(View.INVISIBLE);
        }else{
            Log.d("jdoe", stuInfo.getType());
            if(stuInfo.getType().equals("本科生") || stuInfo.getType().equals("研究生")){
                creditView.setText(course.getScore());
            }else{
                creditView.setText(course.getScore() + "名学生");
            }
        }
        timeView.setText(course.getTime() + " " + course.getTimeDetail());

        // Custom courses can only be deleted and timetable courses can only be edited, so exactly
        // one of the two buttons is visible.
        editButton.setVisibility(course.isCustom()?View.GONE:View.VISIBLE);
        deleteButton.setVisibility(course.isCustom()?View.VISIBLE:View.GONE);

        // Measured sizes exist only after layout, so the expanded-title margins are set in a
        // one-shot global layout listener that removes itself first, using the older method name
        // below API 16.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT>=16)
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(DisplayUtils.spToPx(NoteHomeActivity.this, 20.0F));
                // Container height minus the 20sp font's descent, plus its ascent (which is
                // negative), gives the space above one text line. Example: a 300px container with
                // descent 5 and ascent -19 gives 276. With an 18dp margin of 54px at 3x density,
                // the bottom margin is 222px.
                float exactlyHeight=container.getMeasuredHeight()-textPaint.getFontMetrics().descent;
                float ascent = textPaint.getFontMetrics().ascent;
                int lineHeight = (int) (exactlyHeight + ascent);
                int margin= DisplayUtils.dpToPx(NoteHomeActivity.this, 18.0F);
                collapsingToolbar.setExpandedTitleMarginBottom(lineHeight - margin);
                collapsingToolbar.setExpandedTitleMarginStart(DisplayUtils.dpToPx(NoteHomeActivity.this, 20.0F));
            }
        });
        // Vertical scrolling follows the refresh button's enabled state, which refreshNotes turns
        // off until its first page succeeds or fails.
        recyclerView.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return refreshButton.getEnable();
            }
        });
        // The recycler's measured height is read before any layout pass, when Android normally
        // reports 0.
        recyclerView.setAdapter(adapter = new NoteAdapter(this, course, recyclerView.getMeasuredHeight()));
        adapter.setListener(new NoteAdapter.NoteAdapterListener() {

            // A refresh from the adapter clears the list and restarts at page 1, but it does not
            // re-fetch the user's own note or touch the refresh button.
            @Override
            public void onRefresh() {
                page = 1;
                NoteHomeActivity.this.adapter.clear();
                NoteHomeActivity.this.loadNotes(false);
            }

            @Override
            public void onLoadMore() {
                NoteHomeActivity.this.loadNotes(false);
            }
        });
        // Loads the next page when scrolling stops with the last item fully visible. scrollingDown
        // keeps the sign of the latest dy, so coming to rest at the bottom after scrolling up does
        // not trigger a load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1
                        && scrollingDown) {
                    NoteHomeActivity.this.loadNotes(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    scrollingDown = true;
                else
                    scrollingDown = false;
            }
        });

        // Notes are fetched on open only when the course's note state reports available.
        if (course.getNoteState().isAvailable()) {
            refreshNotes(true);
        }
    }

    /**
     * Full reload: fetches the user's own note, stores it with NoteStorage, and then loads page 1
     * with isRefresh true, so the refresh button is re-enabled and the list shown once that page
     * settles. If the fetch fails, the last stored note is shown instead and the list still loads.
     * The whole call is skipped while a page load is running.
     */
    private void refreshNotes(final boolean isRefresh) {
        if (!loading) {
            refreshButton.setEnable(false);
            // onCreate passes true and skips clearing because its adapter is new; the menu refresh
            // passes false and clears the old notes.
            if (!isRefresh) adapter.clear();
            page = 1;
            NoteApi noteApi = new NoteApi(course, cardNo, isTeacher);
            noteApi.fetchMyNote(new NoteApi.NoteFetchCallback<MyNote>() {
                @Override
                public void onSuccess(final MyNote data) {
                    // The note is saved on the callback's thread before the UI update is posted.
                    NoteStorage noteStorage = new NoteStorage(NoteHomeActivity.this);
                    noteStorage.saveMyNote(course, data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoteHomeActivity.this.adapter.setMyNote(data);
                            NoteHomeActivity.this.loadNotes(true);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoteStorage noteStorage = new NoteStorage(NoteHomeActivity.this);
                            MyNote my = noteStorage.loadMyNote(course);
                            NoteHomeActivity.this.adapter.setMyNote(my);
                            NoteHomeActivity.this.loadNotes(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Plays the show animation only on the first change to visible; later calls do nothing, so
     * repeated refreshes do not replay it.
     */
    private void showRecyclerView() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationFactory.createShowAnimation();
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            recyclerView.setAnimation(animation);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one page using page and the adapter's cursor, and appends the results. For custom
     * courses no request is made; the call only re-enables the refresh button and reveals the
     * list. isRefresh marks the load that ends a refreshNotes cycle, and only that load re-enables
     * the button and reveals the list.
     */
    private void loadNotes(final boolean isRefresh) {
        if (course.isCustom()) {
            refreshButton.setEnable(true);
            showRecyclerView();
            return;
        }
        if (!loading) {
            loading = true;
            adapter.setStatusText("加载中...");
            NoteApi noteApi = new NoteApi(course, cardNo, isTeacher);
            noteApi.fetchNotes(page, adapter.getCursor(), new NoteApi.NoteFetchCallback<List<Note>>() {
                @Override
                public void onSuccess(final List<Note> data) {
                    // The flag is cleared and page advanced before the UI post, so a following
                    // call asks for the next page. An empty page still advances it and shows the
                    // end-of-list text.
                    loading = false;
                    page++;
                    NoteHomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isRefresh) {
                                refreshButton.setEnable(true);
                                showRecyclerView();
                            }
                            if (data.size() != 0) {
                                adapter.addNotes(data);
                            } else {
                                adapter.setStatusText("没有了呢~");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String message) {
                    // page is left unchanged on failure, so the next load asks for the same page
                    // again.
                    loading = false;
                    NoteHomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The API's failure message replaces the loading status text.
                            adapter.setStatusText(message);
                            if (isRefresh) {
                                refreshButton.setEnable(true);
                                showRecyclerView();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Puts the rotating refreshButton in place of the refresh item's view and forwards its clicks
     * to onOptionsItemSelected, because a custom action view takes the clicks itself.
     * refreshButton is null only when onCreate finished before findViews, and returning false then
     * keeps the menu hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);

        final MenuItem refresh = menu.findItem(R.id.action_note_refresh);
        MenuItemCompat.setActionView(refresh, refreshButton);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(refresh);
                }
            });
        }
        return refreshButton != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_note_refresh:
                // Like the first load, a manual refresh runs only when the course's note state is
                // available.
                if (course.getNoteState().isAvailable()) {
                    refreshNotes(false);
                }
                break;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
        }
        return true;
    }

    /**
     * refreshButton is created in code rather than found in the layout, so it exists before
     * onCreateOptionsMenu attaches it to the menu.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.note_recycler_view);
        courseNameView = (TextView) findViewById(R.id.note_course_name);
        teacherView = (TextView) findViewById(R.id.note_course_teacher);
        creditView = (TextView) findViewById(R.id.note_course_credit);
        timeView = (TextView) findViewById(R.id.note_course_time);
        placeView = (TextView) findViewById(R.id.note_course_place);
        editButton = (ImageView) findViewById(R.id.note_course_edit);
        deleteButton = (ImageView) findViewById(R.id.note_course_delete);
        container = (LinearLayout) findViewById(R.id.note_course_container);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        refreshButton = new RotationRefreshButton(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_course_delete:
                AlertDialog.Builder dialog=new AlertDialog.Builder(this);
                dialog.setTitle("删除");
                dialog.setMessage("即将删除该门课程，删除后该课程下的笔记也会删除，删除后不可恢复，是否继续?");
                dialog.setPositiveButton("继续删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // StuInfo is read again when the user confirms; with no login only a toast
                        // is shown and nothing is deleted.
                        StuInfoStore stuInfoLoader=new StuInfoStore(NoteHomeActivity.this);
                        StuInfo stuInfo=stuInfoLoader.getStuInfo();
                        if (stuInfo!=null){
                            ScheduleSettings scheduleSettings = new ScheduleSettings(NoteHomeActivity.this);
                            String originJson = scheduleSettings.getCustomCourses();
                            String newJson="";
                            // Custom courses are stored as JSON arrays joined by PPPPPPPPP, and
                            // element 1 of each array holds a course object with a numeric id.
                            // Pieces whose id differs from the course's are rejoined with the same
                            // separator, and unparseable pieces are dropped. Example: pieces A (id
                            // 3), B (id 7) and C (id 9) with course id "7" give A, the separator,
                            // then C.
                            String[] originArray = originJson.split("PPPPPPPPP");
                            for (String str : originArray) {
                                try {
                                    JSONArray observe = new JSONArray(str);
                                    JSONObject courseInfo = observe.getJSONObject(1);
                                    int id = courseInfo.getInt("id");
                                    if (!course.getId().equals(id + "")) {
                                        if (!newJson.equals(""))
                                            newJson += "PPPPPPPPP" + str;
                                        else
                                            newJson += str;


                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            }
                            // The local store is rewritten before the sync starts. JwcDataSyncTask
                            // then runs on a new thread and reports its outcome to handler, and
                            // the refresh button stays disabled meanwhile.
                            scheduleSettings.clearCustomCourses();
                            scheduleSettings.saveCustomCourses(newJson);
                            refreshButton.setEnable(false);
                            new Thread(new JwcDataSyncTask(NoteHomeActivity.this, handler, course.getId(), "course", "delete")).start();
                        }
                        else {
                            Toast.makeText(NoteHomeActivity.this, "当前未登录", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
                break;
            case R.id.note_course_edit:
                // The edited course comes back through onActivityResult under REQUEST_EDIT_COURSE.
                startActivityForResult(ScheduleEditCourseActivity.editCourse(this, course), REQUEST_EDIT_COURSE);
                break;
            // Opens NotePublishActivity prefilled with the user's current note content and id, if
            // there is a note. The result returns under REQUEST_EDIT_NOTE with the note JSON or
            // without it.
            case R.id.note_home_header_my_delete:
                Intent intent = new Intent(this, NotePublishActivity.class);
                MyNote note = adapter.getMyNote();
                if (note != null) {
                    intent.putExtra("note_content", note.getContent());
                    intent.putExtra("note_id", note.getId());
                }
                intent.putExtras(course.toBundle());
                startActivityForResult(intent, REQUEST_EDIT_NOTE);
                break;
        }
    }

    /**
     * Handles the course-delete sync's messages on the looper of the thread that created it. The
     * activity is held through a WeakReference so a destroyed activity can be collected while
     * messages are pending; messages arriving after that are dropped.
     */
    private static class HomeHandler extends Handler {
        private WeakReference<NoteHomeActivity> activityRef;
        public HomeHandler(NoteHomeActivity activity) {
            this.activityRef=new WeakReference<NoteHomeActivity>(activity);
        }

        public WeakReference<NoteHomeActivity> getActivityRef() {
            return activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) return;
            switch (msg.what) {
                // On DELETE_OK_TABLE_FAILED only a toast is shown and the screen stays open.
                case JwcDataSyncTask.DELETE_OK_TABLE_FAILED:
                    Toast.makeText(activityRef.get(), "删除课程成功,但未能成功获取新课表,请手动刷新课表", Toast.LENGTH_SHORT).show();
                    activityRef.get().refreshButton.setEnable(true);

                    break;
                // On DELETE_OK, msg.obj must be the new schedule JSON string; it replaces the saved
                // schedule and the screen closes.
                case JwcDataSyncTask.DELETE_OK:
                    new ScheduleSettings(activityRef.get()).saveScheduleJson((String)msg.obj);
                    Toast.makeText(activityRef.get(), "删除课程成功", Toast.LENGTH_SHORT).show();

                    activityRef.get().finish();
                    break;
                // After its toast, DELETE_FAILED falls through to default, which only breaks.
                case JwcDataSyncTask.DELETE_FAILED:
                    Toast.makeText(activityRef.get(), "删除自定义课程失败, 请稍后再试", Toast.LENGTH_SHORT).show();
                    activityRef.get().refreshButton.setEnable(true);
                default:
                    break;
            }
        }
    }
}
