/*
 * Lets the user add a course or edit an existing one: choose its weeks on a 20-cell grid, its
 * weekday and large class slot with two number pickers, and type its name, room, teacher and
 * credit. The activity's intent extras pick the mode: non-empty extras carry the course being
 * edited, empty extras mean a new course. Saving first checks the chosen slot against stored
 * lessons for overlapping weeks, then starts a CourseSaveTask with the fields as request
 * parameters. SaveResultHandler receives the results on the main thread, runs a follow-up
 * JwcDataSyncTask, stores the returned schedule and finishes the activity.
 */
package com.torberia.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.jwcdata.JwcDataSyncTask;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.adapter.WeekChooseAdapter;
import com.torberia.schedule.data.CourseSaveTask;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.model.CourseTable;
import com.torberia.schedule.note.NoteHomeActivity;
import com.torberia.schedule.note.model.NoteCourseArgs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the click listener for its text fields and dialog buttons and the item
 * listener for the week grid. The week-range state changed by grid taps and parity buttons is read
 * back when the week dialog is saved and when the course is submitted.
 */
public class ScheduleEditCourseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected TextView cweekTv, cslotTv,addCourseBut, singleWeekTv, allWeekTv, doubleWeekTv;
    protected EditText cnameTv,croomTv, cteacherTv, cscoreTv;
    /**
     * clickCount's parity tells whether a grid tap starts a new range or closes one. indexStart
     * and indexEnd are the zero-based bounds of that range, and oldItemId is the first tap of the
     * pair.
     */
    protected int clickCount = 0, indexStart = 0, indexEnd = 0, oldItemId = 0;
    private StuInfo stuInfo;
    /**
     * Pending week text such as "第04-08周". The week dialog's save button copies it into cweekTv,
     * and it stays unused if the dialog is cancelled.
     */
    protected String currentWeek;
    protected ArrayList<String> weeks;
    private String termFlag;
    Context context;
    private ScheduleStore scheduleStore;
    protected NumberPicker weekPick, classPick;
    protected View classView, weekView;
    protected GridView weekGrid;// 周次界面的gridview
    WeekChooseAdapter weekAdapter;// 周次的gridview适配器
    private CourseSaveTask saveTask;
    private SaveResultHandler handler;

    /**
     * Static nested class holding only a weak reference, so queued messages cannot keep a
     * destroyed fragment in memory.
     */
    private static class SaveResultHandler extends Handler {
        WeakReference<ScheduleEditCourseFragment> fragmentRef;
        public void setPayload(String term) {
            this.term = term;
        }
        String term;
        public SaveResultHandler(ScheduleEditCourseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private void addCourse2Settings(ScheduleStore settingInfor, JSONObject jo) {
            try {
                int presentDay = jo.getInt("section");
                int presentWeek = jo.getInt("week");

                JSONObject joo = new JSONObject(settingInfor.getCourseData());
                JSONArray course = joo.getJSONArray("course");
                JSONArray courseInWeek = course.getJSONArray(presentWeek);

                JSONObject lessonInfo = jo.getJSONObject("course");
                if (courseInWeek.optJSONArray(presentDay) != null) {
                    JSONArray courseOfDay = courseInWeek.optJSONArray(jo.getInt("section"));
                    courseOfDay.put(lessonInfo);
                } else {
                    JSONArray sigleCourse = new JSONArray();
                    sigleCourse.put(lessonInfo);
                    courseInWeek.put(presentDay, sigleCourse);
                }
                settingInfor.setCourseData(joo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly so a pending message does not keep it alive; a message
            // that arrives once the fragment is gone or detached is dropped.
            ScheduleEditCourseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                return;
            // The progress dialog is closed before any branch runs, so every result code, known or
            // not, clears it.
            fragment.dismissProgress();
            switch (msg.what) {
                case JwcDataSyncTask.ADD_OK:
                // Both stop after storing the schedule and finishing the activity; the success
                // toast, result intent and this sync already ran in case 6.
                case JwcDataSyncTask.EDIT_OK: {
                    fragment.scheduleStore.setCourseData((String) msg.obj); // save new schedule info
                    fragment.getActivity().finish();
                    break;
                }
                case 6: {
                    // If the fragment is paused, the handler returns before the toast, result
                    // intent and sync. The ADD_OK or EDIT_OK that would store the schedule and
                    // finish the activity never comes.
                    if (fragment.isPaused)
                        return;
                    Log.d("niko", "--------------  111");
                    Toast.makeText(fragment.context, "编辑课程成功", Toast.LENGTH_SHORT).show();
                    ScheduleStore settingInfor = new ScheduleStore(fragment.context);

                    String defaitTextMsg = fragment.context.getResources().getString(R.string.courseTextEmpty);
                    Intent intent = new Intent(fragment.context, NoteHomeActivity.class);
                    String jcmc = fragment.cnameTv.getText().toString();
                    // Teacher, room and credit fall back to the courseTextEmpty resource string
                    // when blank. The name needs no fallback because onClick refuses to save with
                    // an empty name.
                    String skls = fragment.cteacherTv.getText().toString().equals("") ? defaitTextMsg : fragment.cteacherTv.getText().toString();
                    String shjs = fragment.croomTv.getText().toString().equals("") ? defaitTextMsg : fragment.croomTv.getText().toString();
                    String cscore = fragment.cscoreTv.getText().toString().equals("") ? defaitTextMsg : fragment.cscoreTv.getText().toString();
                    String fieldWeekAll = fragment.cweekTv.getText().toString();
                    Log.d("niko", "--------------  122");
                    if (!ScheduleEditCourseFragment.isAddMode) {
                        Log.d("niko", "--------------  333");

                        Course courseLesson = new Course(ScheduleEditCourseFragment.courseId, jcmc, skls, shjs, cscore, fieldWeekAll);
                        // Odd code: 1 when the week text contains the single-week marker, 2 for
                        // the double-week marker, 0 otherwise, matching what initWeekGrid reads
                        // back from getWeekType().
                        courseLesson.setWeekType(fieldWeekAll.contains("单") ? 1 : fieldWeekAll.contains("双") ? 2 : 0);
                        // The picker values are zero-based, so a course on Wednesday in the second
                        // large slot goes into the args as weekday 2 and slot 1.
                        intent.putExtras(new NoteCourseArgs(courseLesson, fragment.classPick.getValue(), fragment.weekPick.getValue()).toBundle());
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        Log.d("niko", "--------------  444");
                    }
                    // The sync task is handed this same handler, so its outcome comes back through
                    // handleMessage to the store-and-finish or failure branches.
                    new Thread(new JwcDataSyncTask(fragment.context, this, "", "course", "table", "add")).start();
                    break;
                }
                // After a failed add or edit, the toast asks the user to refresh, and the screen
                // closes without storing anything.
                case JwcDataSyncTask.ADD_FAILED:
                case JwcDataSyncTask.EDIT_FAILED:
                    Toast.makeText(fragment.context, "请尝试点击刷新按钮,更新课程", Toast.LENGTH_SHORT).show();
                    fragment.getActivity().finish();
                    break;
                // Code 1 carries a ready-made message string in msg.obj and only shows it. The
                // activity stays open, so the user can correct the input and save again.
                case 1: {
                    Toast.makeText(fragment.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    String[] weekChar = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"}, slotChar = {
            "第1大节", "第2大节", "第3大节", "第4大节", "第5大节"};
    View rootView;
    Bundle bundle;
    /**
     * Static, so the handler can read it without its fragment. Every instance shares it, and
     * initData overwrites it each time a fragment is created.
     */
    static boolean isAddMode = true;
    /**
     * Id of the course being edited, sent as the "id" parameter in edit mode. Add mode sends "0"
     * instead, whatever this holds.
     */
    static String courseId = "0";
    int section;
    int dayOfWeek;
    Course courseLesson;
    /**
     * Zero-based grid indices pre-selected in edit mode, derived from the course's week text by
     * initWeekGrid.
     */
    List<Integer> selectedIndexList = new ArrayList<>();

    /**
     * Set in onPause and cleared in onResume. The handler reads it to skip result handling while
     * the screen is not in the foreground.
     */
    boolean isPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule_edit, container, false);
        // initData must run before the two pickers are built, because it sets context, weeks,
        // isAddMode, courseLesson, dayOfWeek and section, and both builders read them.
        initViews();
        initData();
        initWeekGrid();
        initSlotPicker();
        if (!isAddMode) {
            cnameTv.setText(courseLesson.getName());
            croomTv.setText(courseLesson.getPlace());
            cteacherTv.setText(courseLesson.getTeacher());
            cscoreTv.setText(courseLesson.getScore());
            cweekTv.setText(courseLesson.getWeekText());
            // Shows the stored weekday and slot as text, for example dayOfWeek 4 and section 2
            // give "周五 第3大节".
            cslotTv.setText(weekChar[dayOfWeek] + " " + slotChar[section]);
            // Seeding currentWeek with the course's own week text means saving the week dialog
            // without touching the grid keeps the original weeks.
            currentWeek = courseLesson.getWeekText();
        }
        return rootView;
    }
    private Dialog progressDialog=null;
    /**
     * Any dialog still showing is dismissed first, so at most one progress dialog is referenced
     * and shown at a time.
     */
    private void showSaveProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = DialogUtils.createProgressDialog(getActivity(), "正在保存……");
        progressDialog.show();
    }
    /**
     * Called from the handler once a result arrives. Errors from dismissing are caught and logged,
     * so a dialog whose window is already gone cannot crash the result handling.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        cweekTv = (TextView) rootView.findViewById(R.id.cweek_textview);
        cslotTv = (TextView) rootView.findViewById(R.id.cslot_textview);
        cnameTv = (EditText) rootView.findViewById(R.id.cname_textview);
        croomTv = (EditText) rootView.findViewById(R.id.croom_textview);
        cteacherTv = (EditText) rootView.findViewById(R.id.cteacher_textview);
        cscoreTv = (EditText) rootView.findViewById(R.id.cscore_textview);
        addCourseBut = (TextView) rootView.findViewById(R.id.addCourseBut);
        cweekTv.setOnClickListener(this);
        cslotTv.setOnClickListener(this);
        addCourseBut.setOnClickListener(this);
    }

    private void initData() {
        context = getActivity();
        CookieFlagStore cookieFlagStore = new CookieFlagStore(context);
        termFlag = cookieFlagStore.getStaticMessage().getSemester();
        // The handler is created here and shares the fragment's lifetime. The current semester
        // from CookieFlagStore is handed to it as its payload.
        handler=new SaveResultHandler(this);
        scheduleStore=new ScheduleStore(context);
        handler.setPayload(termFlag);
        stuInfo=new StuInfoStore(context).getStuInfo();
        weeks = new ArrayList<String>();
        // The grid's labels are "1" to "20", so grid position p stands for week p + 1.
        for (int i = 1; i <= 20; i++) {
            weeks.add(String.valueOf(i));
        }
        bundle = getActivity().getIntent().getExtras();
        Log.i("bundle", String.valueOf(bundle.isEmpty()));
        // Any extras at all switch to edit mode. The course, its weekday index and its section
        // index are then read from the keys ScheduleEditCourseActivity defines, defaulting to 0
        // when absent.
        if (!bundle.isEmpty()) {
            isAddMode = false;
            courseLesson = (Course) bundle.getSerializable(ScheduleEditCourseActivity.COURSE_LESSON);
            Log.d("uzck", "get odd " + courseLesson.getWeekType());

            section = bundle.getInt(ScheduleEditCourseActivity.COURSE_SECTION, 0);
            dayOfWeek = bundle.getInt(ScheduleEditCourseActivity.COURSE_DAYOFWEEK, 0);
            courseId=courseLesson.getId();
        } else {
            isAddMode = true;
        }
    }

    private void initSlotPicker() {
        classView = getActivity().getLayoutInflater().inflate(R.layout.schedule_chooseclass, null);
        weekPick = (NumberPicker) classView.findViewById(R.id.weekpicker);

        classPick = (NumberPicker) classView.findViewById(R.id.classpicker);

        // Both pickers show labels but hold zero-based indices: 0 to 6 for Monday to Sunday, 0 to
        // 4 for the five large slots. FOCUS_BLOCK_DESCENDANTS keeps the soft keyboard from opening
        // on the picker text.
        weekPick.setDisplayedValues(weekChar);
        weekPick.setMinValue(0);
        weekPick.setMaxValue(weekChar.length - 1);
        weekPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        weekPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                weekPick.setValue(newVal);
            }
        });

        classPick.setDisplayedValues(slotChar);
        classPick.setMinValue(0);
        classPick.setMaxValue(slotChar.length - 1);
        classPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        classPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                classPick.setValue(newVal);
            }
        });
        // In edit mode the pickers start on the course's stored weekday and slot. In add mode they
        // keep their minimum, Monday and the first slot.
        if (!isAddMode) {
            weekPick.setValue(dayOfWeek);
            classPick.setValue(section);
        }
    }

    /**
     * Inflates a new week view with its grid and the three parity buttons each time it runs.
     * onClick calls it before showing the week dialog, so each dialog gets a view of its own.
     */
    protected void initWeekGrid() {
        int startWeek = -1;
        int endWeek;
        weekView = getActivity().getLayoutInflater().inflate(R.layout.schedule_chooseweek, null);
        weekGrid = (GridView) weekView.findViewById(R.id.course_weekgridview);
        allWeekTv = (TextView) weekView.findViewById(R.id.chooseallweek_tv);
        singleWeekTv = (TextView) weekView.findViewById(R.id.choosesingleweek_tv);
        doubleWeekTv = (TextView) weekView.findViewById(R.id.choosedoubleweek_tv);
        if (isAddMode) {
            weekAdapter = new WeekChooseAdapter(weeks, context);
        } else {
            //edit mdde
            int odd = courseLesson.getWeekType();
            // The ordinal and week characters are stripped, so "第02-16双周" becomes "02-16双". The
            // parity character is removed in the matching branch before the two numbers are
            // parsed.
            String fieldWeekAll = courseLesson.getWeekText().replace("第", "").replace("周", "");
            // Week type 2 selects even weeks: for "2-8", weeks 2, 4, 6 and 8 become indices 1, 3,
            // 5 and 7.
            if (odd == 2) {
                fieldWeekAll = fieldWeekAll.replace("双", "").trim();
                Log.d("uzck", "even2 " + fieldWeekAll + " code " + odd);
                try {
                    startWeek = Integer.parseInt(fieldWeekAll.split("-")[0]);
                    endWeek = Integer.parseInt(fieldWeekAll.split("-")[1]);
                } catch (Exception e) {
                    startWeek = -1;
                    endWeek = -1;
                }
                for (int i = startWeek; i <= endWeek; i++) {
                    if ((i - 1) % 2 != 0) {
                        selectedIndexList.add(i - 1);
                    }
                }
            } else if (odd == 1) {
                // Week type 1 keeps odd weeks: for "1-7", weeks 1, 3, 5 and 7 become indices 0, 2,
                // 4 and 6, because (i - 1) % 2 is 0 exactly when i is odd.
                fieldWeekAll = fieldWeekAll.replace("单", "").trim();
                Log.d("uzck", "even1 " + fieldWeekAll + " code " + odd);
                try {
                    startWeek = Integer.parseInt(fieldWeekAll.split("-")[0]);
                    endWeek = Integer.parseInt(fieldWeekAll.split("-")[1]);
                } catch (Exception e) {
                    startWeek = -1;
                    endWeek = -1;
                }
                for (int i = startWeek; i <= endWeek; i++) {
                    if ((i - 1) % 2 == 0) {
                        selectedIndexList.add(i - 1);
                    }
                }
            } else {
                Log.d("uzck","even0 "+fieldWeekAll+" code "+courseLesson.getName()+" id "+courseLesson.getId());
                // Week type 0 selects every week in the range: "03-05" gives indices 2, 3 and 4.
                startWeek = Integer.parseInt(fieldWeekAll.split("-")[0]);
                endWeek = Integer.parseInt(fieldWeekAll.split("-")[1]);
                for (int i = startWeek; i<= endWeek; i++) {
                    selectedIndexList.add(i-1);
                }
            }
            // Edit mode hands the pre-selected indices to the adapter, while add mode starts with
            // no week highlighted.
            weekAdapter = new WeekChooseAdapter(weeks, selectedIndexList, context);
        }
        weekGrid.setAdapter(weekAdapter);
        weekGrid.setOnItemClickListener(this);
        allWeekTv.setOnClickListener(this);
        singleWeekTv.setOnClickListener(this);
        doubleWeekTv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onClick(View v) {
        // Counts stored lessons in the chosen slot whose weeks do not overlap the new course.
        // Saving goes ahead without asking only when this count reaches the number of lessons.
        int addCount = 0;
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
        // The display size sets both dialogs to 85% of its width and 50% of its height. On a 1080
        // by 1920 screen that is 918 by 960 pixels.
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        switch (v.getId()) {
            case R.id.cweek_textview:
                initWeekGrid();
                dialogbuilder.setView(weekView);
                TextView saveweekBtn = (TextView) weekView.findViewById(R.id.saveweekBtn),
                        cancleweekBtn = (TextView) weekView.findViewById(R.id.cancleweekBtn);
                final AlertDialog ad = dialogbuilder.create();
                ad.show();
                // The window attributes are changed after show(), so the size and 0.9 opacity
                // apply to the dialog's own window.
                WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
                lp.width = (int) (d.getWidth() * 0.85);
                lp.height = (int) (d.getHeight() * 0.5);
                lp.alpha = 0.9f;// 设置透明度
                ad.getWindow().setAttributes(lp);
                saveweekBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saving copies the latest range from grid taps or parity buttons into the
                        // week field, and only then does the submit path see it.
                        cweekTv.setText(currentWeek);
                        ad.dismiss();
                    }
                });
                cancleweekBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });
                break;
            case R.id.cslot_textview:
                // The slot picker view is re-inflated for every dialog, which also resets both
                // pickers to the stored slot in edit mode or to Monday's first slot in add mode.
                initSlotPicker();
                dialogbuilder.setView(classView);
                TextView saveclassBtn = (TextView) classView.findViewById(R.id.saveclassBtn),
                        cancleclassBtn = (TextView) classView.findViewById(R.id.cancleclassBtn);
                final AlertDialog ad_day = dialogbuilder.create();
                ad_day.show();
                WindowManager.LayoutParams lp_day = ad_day.getWindow().getAttributes();
                lp_day.width = (int) (d.getWidth() * 0.850);
                lp_day.height = (int) (d.getHeight() * 0.50);
                lp_day.alpha = 0.9f;// 设置透明度
                ad_day.getWindow().setAttributes(lp_day);
                saveclassBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Writes the chosen labels, for example weekday 2 and slot 1 give "周三
                        // 第2大节". The submit path reads the picker values themselves, not this
                        // text.
                        cslotTv.setText(weekChar[weekPick.getValue()] + " " + slotChar[classPick.getValue()]);
                        ad_day.dismiss();
                    }
                });
                cancleclassBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ad_day.dismiss();
                    }
                });
                break;
            case R.id.addCourseBut:
                // The conflict check uses the range in the week field, falling back to the grid's
                // indexStart and indexEnd when the field does not match.
                int startWeek = indexStart + 1;
                int endWeek = indexEnd + 1;
                // The two-digit groups match what formatWeekNumber writes, so a field like
                // "第03-12单周" gives start 3 and end 12.
                Matcher fieldWeekMatcher = Pattern.compile("第(\\d{2})-(\\d{2})([\\u4e00-\\u9fa5]*)周")
                        .matcher(cweekTv.getText().toString());
                if (fieldWeekMatcher.find()) {
                    startWeek = Integer.parseInt(fieldWeekMatcher.group(1));
                    endWeek = Integer.parseInt(fieldWeekMatcher.group(2));
                }
                // Name, week and slot must all be non-empty. Otherwise a toast is shown and
                // nothing is checked or saved.
                if (cnameTv.getText().toString().equals("") || cweekTv.getText().toString().equals("")
                        || cslotTv.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "课程名、周次、节数不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 检查时间段是否有冲突课程
                     */
                    int CurrentIndex = weekPick.getValue();
                    int courseindex = classPick.getValue();
                    List<String> coures = new ArrayList<>();
                    // Fetches the lessons already stored for the chosen weekday and slot, using
                    // the pickers' zero-based indices.
                    List<Map<String, String>> lessons = new CourseTable(context).getCourseCell(CurrentIndex, courseindex);
                    // An empty cell saves at once without any comparison.
                    if (lessons.size() == 0) {
                        saveCourse();
                    } else {
                        // Two week ranges are disjoint when the new start is after the lesson's
                        // end or the new end is before its start. With a new course in weeks 5 to
                        // 8, a lesson in weeks 1 to 4 is disjoint and one in weeks 6 to 10
                        // overlaps.
                        for (int i = 0; i < lessons.size(); i++) {
                            Map<String, String> lesson = lessons.get(i);
                            // "cweek" holds the start week at chars 1-3 and the end week at chars 4-6
                            if (startWeek > Integer.parseInt(lesson.get("cweek").substring(4, 6))
                                    || endWeek < Integer.parseInt(lesson.get("cweek").substring(1, 3))) {
                                addCount++;
                                // Saves only when the last stored lesson has also proved disjoint.
                                // A single lesson in weeks 1 to 4 against a new course in weeks 5
                                // to 8 brings the count to 1 of 1 and saves.
                                if (addCount == lessons.size())
                                    saveCourse();
                            } else {
                                dialogbuilder.setTitle("提示");
                                dialogbuilder.setMessage("检测到同时间段有课，是否继续？");
                                dialogbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveCourse();
                                        dialog.dismiss();
                                    }
                                });
                                dialogbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialogbuilder.show();
                                // At the first overlap the user is asked whether to continue, and
                                // the loop stops. Confirming saves despite the overlap; cancelling
                                // saves nothing.
                                break;
                            }
                        }
                    }
                }
                break;
            case R.id.chooseallweek_tv:
                // The chosen parity button is highlighted and the other two turn white. The grid
                // selection is not changed, only the suffix of currentWeek.
                allWeekTv.setBackgroundColor(getResources().getColor(R.color.colorPrimarySchedule));
                singleWeekTv.setBackgroundColor(0xffffffff);
                doubleWeekTv.setBackgroundColor(0xffffffff);
                currentWeek = "第" + formatWeekNumber(indexStart) + "-" + formatWeekNumber(indexEnd)
                        + "周";
                break;
            case R.id.choosesingleweek_tv:
                currentWeek = "";
                singleWeekTv.setBackgroundColor(getResources().getColor(R.color.colorPrimarySchedule));
                allWeekTv.setBackgroundColor(0xffffffff);
                doubleWeekTv.setBackgroundColor(0xffffffff);
                // With weeks 1 to 16 selected, this gives "第01-16单周". The submit path then sends
                // "单" as week_odd.
                currentWeek = "第" + formatWeekNumber(indexStart) + "-" + formatWeekNumber(indexEnd)
                        + "单周";
                break;
            case R.id.choosedoubleweek_tv:
                currentWeek = "";
                doubleWeekTv.setBackgroundColor(getResources().getColor(R.color.colorPrimarySchedule));
                singleWeekTv.setBackgroundColor(0xffffffff);
                allWeekTv.setBackgroundColor(0xffffffff);
                // The double-week form, for example "第02-12双周", whose "双" becomes week_odd.
                // initWeekGrid reads the same character back as week type 2 when the course is
                // edited.
                currentWeek = "第" + formatWeekNumber(indexStart) + "-" + formatWeekNumber(indexEnd)
                        + "双周";
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps alternate between starting and closing a range: the first, third and fifth taps
        // start one, and the even taps close it.
        clickCount++;
        if (clickCount % 2 != 0) {
            // A starting tap clears all 20 cells and marks only the tapped one, so the range is
            // one week long until the next tap.
            for (int j = 0; j < 20; j++) {
                // The selection state is static on WeekChooseAdapter, shared by every adapter instance.
                WeekChooseAdapter.getCheckedStates().put(j, false);
            }
            WeekChooseAdapter.getCheckedStates().put(position, true);
            oldItemId = position;
            indexStart = position;
            indexEnd = position;
        } else {
            // Min and max make the tap order irrelevant: tapping cell 7 then cell 3 marks cells 3
            // to 7, the same as tapping 3 then 7.
            indexStart = Math.min(oldItemId, position);
            indexEnd = Math.max(oldItemId, position);
            for (int i = indexStart; i <= indexEnd; i++) {
                WeekChooseAdapter.getCheckedStates().put(i, true);
            }
        }
        weekAdapter.notifyDataSetChanged();
        // Any tap resets currentWeek to the all-weeks form, so a parity button pressed earlier
        // must be pressed again after the range changes.
        currentWeek = "第" + formatWeekNumber(indexStart) + "-" + formatWeekNumber(indexEnd) + "周";
    }

    private String formatWeekNumber(int index) {
        // Turns a zero-based index into a two-digit week so the regexes with \d{2} match: 0 gives
        // "01", 8 gives "09", 9 gives "10" and 19 gives "20".
        return index < 9 ? "0" + String.valueOf(index + 1) : String.valueOf(index + 1);
    }

    private void saveCourse() {
        // Without a network the user only sees the network dialog, and no task, progress dialog or
        // handler message is created.
        if (ApiRequest.isNetworkAvailable(getActivity())) {
            showSaveProgress();
            if (isAddMode) {
                // The task gets the same handler and parameters in both modes, only the mode
                // string differs. Whatever it posts reaches handleMessage, which closes the
                // progress dialog.
                saveTask = new CourseSaveTask(getActivity(), handler, buildCourseParams(), "add");
            }
            if (!isAddMode) {
                saveTask = new CourseSaveTask(getActivity(), handler, buildCourseParams(), "edit");
            }
            saveTask.start();
        } else {
            ApiRequest.showNetworkDialog(getActivity());
        }
    }
    private HashMap<String,String> buildCourseParams(){
        HashMap<String,String>params=new HashMap();
        // The semester is read again from CookieFlagStore here rather than from termFlag, so it
        // reflects the stored value at save time.
        String termFlag=new CookieFlagStore(context).getStaticMessage().getSemester();
        params.put("term",termFlag);
        params.put("name",cnameTv.getText().toString());
        params.put("classroom",croomTv.getText().toString());
        params.put("point",cscoreTv.getText().toString());
        params.put("teacher",cteacherTv.getText().toString());
        // The groups are start, end and an optional CJK parity word; if the week field does not
        // match, start and end stay 0 and the parity is empty.
        Pattern rangePattern = Pattern.compile("第(\\d{2})-(\\d{2})([\\u4e00-\\u9fa5]*)周");
        Matcher weekAll = rangePattern.matcher(cweekTv.getText().toString());
        String odd="";
        int start=0;
        int end=0;
        if (weekAll.find()) {
            odd=weekAll.group(3);
            start=Integer.parseInt(weekAll.group(1));
            end=Integer.parseInt(weekAll.group(2));
        }
        // Start and end go out as plain numbers, so "第03-12单周" sends "3", "12" and "单". A field
        // that does not match the pattern sends "0", "0" and an empty string.
        params.put("week_start",String.valueOf(start));
        params.put("week_end",String.valueOf(end));
        params.put("week_odd",String.valueOf(odd));
        // The zero-based picker values are sent one-based: Monday is day 1, Sunday is day 7, and
        // the slots are 1 to 5.
        params.put("day",String.valueOf(weekPick.getValue()+1));
        params.put("section",String.valueOf(classPick.getValue()+1));
        // A new course is sent with id "0", and an edited one with the courseId read from the
        // intent's course in initData.
        if(isAddMode)params.put("id","0");
        else params.put("id",""+courseId);
        return params;
    }
    private String buildCourseJson() throws JSONException {
        JSONObject courseWrapper=new JSONObject();
        JSONObject course=new JSONObject();
        course.put("name", cnameTv.getText().toString());
        course.put("classroom", croomTv.getText().toString());
        if(isAddMode)course.put("id","0");
        else course.put("id",""+courseId);

        JSONObject teacher=new JSONObject();
        teacher.put("name",cteacherTv.getText().toString());
        course.put("teacher", teacher);

        JSONObject weeks = new JSONObject();
        Pattern rangePattern = Pattern.compile("第(\\d{2})-(\\d{2})([\\u4e00-\\u9fa5]*)周");
        Matcher weekAll = rangePattern.matcher(currentWeek);
        String odd="";
        int start=0;
        int end=0;
        if (weekAll.find()) {
            odd=weekAll.group(3);
            start=Integer.parseInt(weekAll.group(1));
            end=Integer.parseInt(weekAll.group(2));
        }
        weeks.put("start", start);
        weeks.put("end", end);
        weeks.put("odd", odd);
        course.put("time", weeks);

        JSONObject period=new JSONObject();
        period.put("week",String.valueOf(weekPick.getValue()+1));
        period.put("section",String.valueOf(classPick.getValue()+1));
        course.put("period", period);
        courseWrapper.put("course", course);
        courseWrapper.put("term",new CookieFlagStore(context).getStaticMessage().getSemester());
        Log.d("uzck", courseWrapper.toString());
        return courseWrapper.toString();
    }

}
