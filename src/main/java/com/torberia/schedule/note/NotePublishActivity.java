/*
 * Lets a logged-in student or teacher write, publish or delete a course note with an expiry time,
 * then hands the result back to the calling screen. onCreate reads the course arguments and login
 * info, builds expiry choices from EndTimeOptions plus a trailing custom entry, and finishes at
 * once if no card number is stored. onClick routes the save, expiry and clear views: the expiry
 * dialog sets selectedIndex and either a preset time or, through the date picker, the endTime
 * field, and save reads both before calling NoteApi. On success the result goes to NoteStorage and
 * the activity finishes with RESULT_OK; on failure the disabled controls are re-enabled.
 */
package com.torberia.schedule.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.view.ReminderDialog;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.note.model.MyNote;
import com.torberia.schedule.note.model.NoteCourseArgs;
import com.torberia.schedule.note.utils.EndTimeOptions;
import com.torberia.schedule.note.utils.NoteApi;
import com.torberia.schedule.note.utils.NoteStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NotePublishActivity extends BaseActivity {
    private TextView saveButton, endTimeText, clearButton;
    private AppCompatCheckBox checkBox;
    private EditText emptyEdit, contentEdit;
    private NoteCourseArgs args;
    /**
     * Custom expiry in epoch milliseconds set by the date picker; 0 means a preset option, or
     * nothing yet, is in effect.
     */
    private long endTime;
    private List<EndTimeOptions.EndTimeOption> endTimeOptions = new ArrayList<>();
    /**
     * Index into endTimeOptions picked in the expiry dialog; it stays -1 until the user picks one,
     * and while it is -1 save opens the dialog instead of publishing.
     */
    private int selectedIndex = -1;
    private String cardNo;
    private boolean isTeacher;
    /**
     * Id of the note being edited, taken from the intent; null or empty means a new note, which
     * hides the clear button.
     */
    private String noteId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_publish);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        args = new NoteCourseArgs(getIntent().getExtras());
        endTimeOptions = EndTimeOptions.build(this, args, 4);
        // This last entry carries time 0, which the expiry dialog treats as the signal to open the
        // date picker instead of using a preset.
        endTimeOptions.add(new EndTimeOptions.EndTimeOption("自定义时间", 0));
        endTimeText.setText("选择截至时间");
        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        // The login check comes before cardNo is read; finish plus return stops the rest of
        // onCreate, so no note request is ever built without a card number.
        if (stuInfo == null ||stuInfo.getCardno().equals("")) {
            Toast.makeText(this, "请先登录掌上理工大", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cardNo = stuInfo.getCardno();
        isTeacher = stuInfo.isTeacher();
        String content = getIntent().getStringExtra("note_content");
        noteId = getIntent().getStringExtra("note_id");
        // Existing content is prefilled only when editing a note that has an id.
        if (noteId == null || noteId.equals("")) clearButton.setVisibility(View.GONE);
        else contentEdit.setText(content==null?"":content);

        setupCheckBox();
    }

    private void initViews() {
        saveButton = (TextView) findViewById(R.id.note_publish_save);
        checkBox = (AppCompatCheckBox) findViewById(R.id.note_publish_checkbox);
        emptyEdit = (EditText) findViewById(R.id.empty_edt);
        contentEdit = (EditText) findViewById(R.id.note_publish_content);
        endTimeText = (TextView) findViewById(R.id.note_publish_end_tv);
        clearButton = (TextView) findViewById(R.id.note_publish_clear);
    }

    /**
     * When the checkbox is shown, the flag stored by NoteStorage enables or disables save at start
     * and on every toggle, and each toggle is written back so the choice carries over to the next
     * launch. With the checkbox hidden, save keeps its layout default.
     */
    private void setupCheckBox() {
        if (args.isCheckBoxHidden()) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        boolean isSavePowerNeeded = new NoteStorage(this).isPublishEnabled();
        saveButton.setEnabled(isSavePowerNeeded);
        checkBox.setChecked(isSavePowerNeeded);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveButton.setEnabled(isChecked);
                new NoteStorage(NotePublishActivity.this).setPublishEnabled(isChecked);
            }
        });
    }

    /**
     * Opens the picker at the previously chosen custom date, or at today while endTime is 0.
     */
    private void showDatePicker() {
        Log.e("showDatePicker", "|");
        Calendar calendar = Calendar.getInstance();
        if (endTime != 0) {
            calendar.setTime(new Date(endTime));
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, monthOfYear);
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only year, month and day are replaced, so the time of day at the moment of
                // picking stays in endTime.
                endTime = endCalendar.getTimeInMillis();
                endTimeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime)));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        dialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
        dialog.setCloseOnSingleTapDay(false);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Dispatches on view id: save checks content and expiry, then publishes; the expiry view shows
     * the option dialog; clear deletes the note with noteId.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_publish_save:
                String content = contentEdit.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(this, "请输入笔记内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedIndex == -1) {
                    // No expiry chosen yet: the expiry branch is reused to open the option dialog,
                    // and the save stops here.
                    onClick(findViewById(R.id.note_publish_end_container));
                    return;
                }
                // A custom date wins over the preset. If the custom entry was chosen but no date
                // was set, both values are 0, so the dialog opens again instead of publishing.
                long endTime = this.endTime == 0 ? endTimeOptions.get(selectedIndex).getTime() : this.endTime;
                if (endTime == 0) {
                    onClick(findViewById(R.id.note_publish_end_container));
                    return;
                }
                // Focus moves to emptyEdit before the content field is disabled, and all three
                // controls stay disabled until the request fails or the activity finishes, so a
                // second publish or delete can't be started meanwhile.
                emptyEdit.requestFocus();
                saveButton.setEnabled(false);
                contentEdit.setEnabled(false);
                clearButton.setEnabled(false);
                // The expiry is sent in seconds, e.g. 86400000 ms becomes 86400; the current term
                // comes from CookieFlagStore.
                new NoteApi(args, cardNo, isTeacher).publishNote(content, endTime / 1000, new CookieFlagStore(this).getStaticMessage().getSemester(), new NoteApi.NoteFetchCallback<MyNote>() {
                    @Override
                    public void onSuccess(MyNote data) {
                        new NoteStorage(NotePublishActivity.this).saveMyNote(args, data);
                        Intent intent = new Intent();
                        // The caller receives the new note as the string form of MyNote.
                        intent.putExtra("my_note", data.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(final String msg) {
                        // View updates are posted through runOnUiThread so they run on the main
                        // thread whichever thread delivers the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveButton.setEnabled(true);
                                contentEdit.setEnabled(true);
                                clearButton.setEnabled(true);
                                Toast.makeText(NotePublishActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            case R.id.note_publish_end_container:
                String[] endTimeOptionItems = new String[endTimeOptions.size()];
                for (int i = 0; i < endTimeOptionItems.length; i++)
                    endTimeOptionItems[i] = endTimeOptions.get(i).getLabel();
                // The title shows the current week from CookieFlagStore, and the labels appear in
                // the same order as endTimeOptions, so the selected position indexes that list
                // directly.
                new ReminderDialog(this, "笔记失效时间(当前" + new CookieFlagStore(this).getSchoolWeek() + "周)", endTimeOptionItems, selectedIndex).setCancelableOutside(true).setOnSelectListener(new ReminderDialog.ReminderSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        selectedIndex = which;
                        // Time 0 marks the custom entry and leaves the date to the picker; any
                        // preset resets endTime to 0 so that save falls back to the preset time.
                        if (endTimeOptions.get(which).getTime() == 0)
                            showDatePicker();
                        else {
                            NotePublishActivity.this.endTime = 0;
                            endTimeText.setText(endTimeOptions.get(which).getLabel());
                        }
                    }
                }).show();
                break;
            case R.id.note_publish_clear:
                emptyEdit.requestFocus();
                saveButton.setEnabled(false);
                contentEdit.setEnabled(false);
                clearButton.setEnabled(false);
                new NoteApi(args, cardNo, isTeacher).deleteNote(noteId, new FileDownloader.ResultCallback() {
                    @Override
                    public void onSuccess(int subCode, @NonNull JSONObject jsonObject) {
                        // After the server delete succeeds, null is stored for these course
                        // arguments in place of the note.
                        new NoteStorage(NotePublishActivity.this).saveMyNote(args, null);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int subCode, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveButton.setEnabled(true);
                                contentEdit.setEnabled(true);
                                clearButton.setEnabled(true);
                                Toast.makeText(NotePublishActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
        }
    }
}
