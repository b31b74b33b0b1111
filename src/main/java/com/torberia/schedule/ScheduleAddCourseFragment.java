/*
 * Lets the user enter a course's name, place, teacher, score, weeks and weekday/slot, then submits
 * it to a server on a background thread. When the host activity's intent carries an "editMap"
 * extra, the form, both pickers and the week grid are pre-filled from it, and the submission also
 * carries the course id. The week grid and the weekday/slot pickers live in separately inflated
 * views whose listener classes are handed this fragment. saveCourse serialises the form and starts
 * ScheduleAddThread; AddCourseHandler receives the outcome on the main thread, closes the progress
 * dialog and, on success, finishes the activity with the edited values.
 */
package com.torberia.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.adapter.WeekChooseAdapter;
import com.torberia.schedule.data.ScheduleAddThread;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.CourseMapHolder;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleAddCourseFragment extends Fragment {
    protected TextView weekView;
    protected TextView slotView;
    protected EditText nameEdit;
    protected EditText placeEdit;
    protected EditText teacherEdit;
    protected EditText scoreEdit;
    protected TextView addButton;
    protected NumberPicker weekPicker;
    protected NumberPicker classPicker;
    protected View classChooserView;
    protected View weekChooserView;
    protected GridView weekGridView;
    protected TextView singleWeekView;
    protected TextView allWeekView;
    protected TextView doubleWeekView;
    WeekChooseAdapter weekAdapter;
    int selectedWeekIndex = 0;
    int selectedSlotIndex = 0;
    int lastWeekIndex = 0;
    int lastSlotIndex = 0;
    /**
     * Labels "1".."25" for the week grid; the label at index i is week i+1.
     */
    protected ArrayList<String> weekNumbers;
    String editWeek;
    String[] weekdayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    String[] slotNames = {"第1大节", "第2大节", "第3大节", "第4大节", "第5大节"};
    /**
     * Zero-based indices into weekNumbers, filled only in edit mode from the stored week text;
     * week 3 is stored as 2.
     */
    List<Integer> selectedWeeks = new ArrayList<>();
    Bundle extras;
    /**
     * Kept in step with onResume/onPause to record whether the fragment is paused.
     */
    boolean paused = false;
    private AddCourseHandler handler;
    private StuInfo stuInfo;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_add, container, false);
        weekView = (TextView) view.findViewById(R.id.cweek_textview);
        slotView = (TextView) view.findViewById(R.id.cslot_textview);
        nameEdit = (EditText) view.findViewById(R.id.cname_textview);
        placeEdit = (EditText) view.findViewById(R.id.croom_textview);
        teacherEdit = (EditText) view.findViewById(R.id.cteacher_textview);
        scoreEdit = (EditText) view.findViewById(R.id.cscore_textview);
        addButton = (TextView) view.findViewById(R.id.addCourseBut);

        handler = new AddCourseHandler(this);

        weekNumbers = new ArrayList<>();
        for (int i = 1; i <= 25; i++) weekNumbers.add(String.valueOf(i));
        // Must be read before initWeekChooser and buildSubmitParams, which both use
        // extras.isEmpty() to tell editing an existing course from adding a new one.
        extras = getActivity().getIntent().getExtras();
        Log.i("bundle", String.valueOf(extras.isEmpty()));

        // Both choosers must exist before the edit branch below, which calls setValue on the
        // pickers created by initClassPicker.
        initWeekChooser();
        initClassPicker();
        if (!extras.isEmpty()) {
            // Edit mode: the map keys cname, cplace, cteacher, cscore, cweek and cclass fill the
            // form exactly as stored.
            Map<String, String> map = ((CourseMapHolder) extras.get("editMap")).getMap();
            nameEdit.setText(map.get("cname"));
            placeEdit.setText(map.get("cplace"));
            teacherEdit.setText(map.get("cteacher"));
            scoreEdit.setText(map.get("cscore"));
            weekView.setText(map.get("cweek"));
            slotView.setText(map.get("cclass"));
            editWeek = map.get("cweek");
            String code = ((CourseMapHolder) extras.get("editMap")).getMap().get("cclass");
            // cclass is a two-character weekday name followed by a slot name, e.g. "周三第3大节" splits
            // into "周三" (weekPicker 2) and "第3大节" (classPicker 2).
            weekPicker.setValue(Integer.parseInt(weekdayToCode(code.substring(0, 2))));
            classPicker.setValue(Integer.parseInt(slotToCode(code.substring(2))));
        }
        // 初始化学生信息
        stuInfo = new StuInfoStore(getActivity()).getStuInfo();

        // 添加监听器
        weekView.setOnClickListener(new WeekDialogClickListener(this));
        // The listeners receive this fragment so they can reach its chooser views and pickers.
        slotView.setOnClickListener(new ClassTimeDialogClickListener(this));
        addButton.setOnClickListener(new SaveCourseClickListener(this));

        return view;
    }


    /**
     * 存储用线程
     */
    private ScheduleAddThread saveTask;

    /**
     * 显示时等待框
     */
    private Dialog savingDialog=null;


    /**
     * Without a network only a network dialog is shown; otherwise the progress dialog stays up
     * until AddCourseHandler receives a message from the thread.
     */
    final void saveCourse(){

        if (ApiRequest.isNetworkAvailable(getActivity())) {
            showSavingDialog();
            // The parameter string is built here, so it is a snapshot of the fields at the moment
            // of saving.
            saveTask = new ScheduleAddThread(getActivity(), handler, buildSubmitParams());
            saveTask.start();
        } else {
            ApiRequest.showNetworkDialog(getActivity());
        }

    }


    /**
     * Picker values are plain indices into weekdayNames (0..6) and slotNames (0..4); the displayed
     * values only change the label.
     */
    final void initClassPicker() {
        classChooserView = getActivity().getLayoutInflater().inflate(R.layout.schedule_chooseclass, null);
        weekPicker = (NumberPicker) classChooserView.findViewById(R.id.weekpicker);
        classPicker = (NumberPicker) classChooserView.findViewById(R.id.classpicker);

        weekPicker.setDisplayedValues(weekdayNames);
        weekPicker.setMinValue(0);
        weekPicker.setMaxValue(weekdayNames.length - 1);
        // Blocking descendant focus stops the picker's inner text field from taking focus and
        // opening the keyboard.
        weekPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        weekPicker.setOnValueChangedListener(new WeekdayPickerListener(this));

        classPicker.setDisplayedValues(slotNames);
        classPicker.setMinValue(0);
        classPicker.setMaxValue(slotNames.length - 1);
        classPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        classPicker.setOnValueChangedListener(new SlotPickerListener(this));

    }

    final void initWeekChooser() {
        weekChooserView = getActivity().getLayoutInflater().inflate(R.layout.schedule_chooseweek, null);
        weekGridView = (GridView) weekChooserView.findViewById(R.id.course_weekgridview);
        allWeekView = (TextView) weekChooserView.findViewById(R.id.chooseallweek_tv);
        singleWeekView = (TextView) weekChooserView.findViewById(R.id.choosesingleweek_tv);
        doubleWeekView = (TextView) weekChooserView.findViewById(R.id.choosedoubleweek_tv);

        // The stored week text is reduced to an "a-b" range by removing the ordinal and week
        // characters; the text must contain a dash, since both ends are parsed from split("-").
        if (!extras.isEmpty()) {
            String week = ((CourseMapHolder) extras.get("editMap")).getMap().get("cweek").toString();
            week = week.replace("第", "");
            week = week.replace("周", "");
            week = week.trim();
            if (week.contains("双")) {
                week = week.replace("双", "");
                // Even weeks only: keeps y where y-1 is odd, so "2-8" with the even marker selects
                // indices 1,3,5,7, i.e. weeks 2,4,6,8.
                for (int y = Integer.parseInt(week.split("-")[0]); y <= Integer.parseInt(week.split("-")[1]); y++) {
                    if ((y - 1) % 2 != 0) selectedWeeks.add(y - 1);
                }

            } else if (week.contains("单")) {
                week = week.replace("单", "");
                // Odd weeks only: keeps y where y-1 is even, so "1-5" selects indices 0,2,4, i.e.
                // weeks 1,3,5.
                for (int y = Integer.parseInt(week.split("-")[0]); y <= Integer.parseInt(week.split("-")[1]); y++) {
                    if ((y - 1) % 2 == 0) selectedWeeks.add(y - 1);
                }
            } else {
                // No parity marker: every week from a to b inclusive, e.g. "1-16" gives indices
                // 0..15.
                for (int y = Integer.parseInt(week.split("-")[0]); y <= Integer.parseInt(week.split("-")[1]); y++) {
                    selectedWeeks.add(y - 1);
                }
            }
            // The pre-selected weeks are passed only in edit mode; a new course starts with the
            // adapter's own default selection.
            weekAdapter = new WeekChooseAdapter(weekNumbers, selectedWeeks, getActivity());
        } else {
            weekAdapter = new WeekChooseAdapter(weekNumbers, getActivity());
        }
        weekGridView.setAdapter(weekAdapter);
        weekGridView.setOnItemClickListener(new SectionItemClickListener(this));
        allWeekView.setOnClickListener(new AllWeeksClickListener(this));
        singleWeekView.setOnClickListener(new OddWeekClickListener(this));
        doubleWeekView.setOnClickListener(new EvenWeekClickListener(this));


    }


    /**
     * Joins the form into "key=value&key=value"; HashMap gives no fixed key order, and values are
     * URL-encoded as UTF-8.
     */
    private String buildSubmitParams() {
        StringBuffer buffer = new StringBuffer();
        Map<String, String> form = new HashMap<>();
        form.put("name", nameEdit.getText().toString());
        // The week field sends the week view's displayed text, not the selectedWeeks indices.
        form.put("time", weekView.getText().toString());
        form.put("place", placeEdit.getText().toString());
        form.put("score", scoreEdit.getText().toString());
        form.put("teacher", teacherEdit.getText().toString());
        // Round-trips through the name, so day is the picker index as a string, e.g. Thursday
        // gives "3"; likewise no is the slot index, e.g. the 5th slot gives "4".
        form.put("day", weekdayToCode(weekdayNames[weekPicker.getValue()]));
        form.put("no", slotToCode(slotNames[classPicker.getValue()]));
        form.put("sno", stuInfo.getSno());
        // Only an edit carries id (taken from cid), which is how the request updates an existing
        // course rather than adding one.
        if (!extras.isEmpty()) {
            form.put("id", ((CourseMapHolder) extras.get("editMap")).getMap().get("cid"));
        }
        if (form != null && !form.isEmpty()) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                try {
                    buffer.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                            .append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Drops the trailing "&" left after the last pair; the map always holds at least eight
            // entries, so the buffer is never empty here.
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    String toCodeNumber(int i) {
        return i < 9 ? "0" + String.valueOf(i + 1) : String.valueOf(i + 1);
    }

    /**
     * Maps a weekday name to its zero-based index as a string; any unmatched text falls through to
     * "0", the same as Monday.
     */
    private String weekdayToCode(String text) {
        int week = 0;
        switch (text) {
            case "周一":
                week = 0;
                break;
            case "周二":
                week = 1;
                break;
            case "周三":
                week = 2;
                break;
            case "周四":
                week = 3;
                break;
            case "周五":
                week = 4;
                break;
            case "周六":
                week = 5;
                break;
            case "周日":
                week = 6;
                break;
        }
        return String.valueOf(week);
    }

    /**
     * Strips the prefix and suffix around the slot number and subtracts one, e.g. "第3大节" becomes
     * "2"; text without a number throws NumberFormatException.
     */
    final String slotToCode(String text) {
        return String.valueOf(Integer.parseInt(text.replace("第", "").replace("大节", "").trim()) - 1);
    }

    /**
     * Holds the fragment only weakly, so a pending message from the save thread does not keep a
     * destroyed fragment alive; messages after collection are dropped.
     */
    private static class AddCourseHandler extends Handler {
        WeakReference<ScheduleAddCourseFragment> fragmentRef;

        public AddCourseHandler(ScheduleAddCourseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ScheduleAddCourseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Every message ends the save, so the progress dialog is closed before any outcome is
            // shown; unlisted codes do nothing more.
            fragment.dismissSavingDialog();
            switch (msg.what) {
                case 1:
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "网络错误，课表添加失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    // Success codes are handled whenever the fragment is still attached, even
                    // while paused, so the result is set and the activity finishes.
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "编辑课程成功", Toast.LENGTH_SHORT).show();
                        ScheduleStore cache = new ScheduleStore(fragment.getActivity());
                        // Clearing the stored schedule forces screens that read ScheduleStore to
                        // fetch fresh course data.
                        cache.clear();
                        // 需要重新刷新缓存数据
                        Intent intent = new Intent(fragment.getActivity(), ScheduleEditCourseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("coursename", fragment.nameEdit.getText().toString());
                        bundle.putString("courseplace", fragment.placeEdit.getText().toString());
                        bundle.putString("courseteacher", fragment.teacherEdit.getText().toString());
                        bundle.putString("coursescore", fragment.scoreEdit.getText().toString());
                        bundle.putString("courseweek", fragment.weekView.getText().toString());
                        bundle.putString("coursetime", fragment.slotView.getText().toString());
                        intent.putExtras(bundle);
                        // Returns the edited field values to the calling activity under result
                        // code 10001 before finishing.
                        fragment.getActivity().setResult(10001, intent);
                        fragment.getActivity().finish();
                        System.gc();

                    }
                    break;

            }
        }
    }



    /**
     * Closes any dialog still showing from an earlier save, so only one progress dialog exists at
     * a time.
     */
    private void showSavingDialog(){
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog =null;
        }

        savingDialog = DialogUtils.createProgressDialog(getActivity(), "正在保存……");

        savingDialog.show();
    }

    /**
     * Any exception thrown while dismissing is printed and ignored, so the handler always goes on
     * to show the outcome.
     */
    public void dismissSavingDialog() {
        try {
            if (savingDialog != null) {
                savingDialog.dismiss();
                savingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
