/*
 * Lets the user narrow the current search by category, author, subject, language and publication
 * year, and opens the library selection screen. launch packs the caller's condition as JSON
 * strings, along with the year range and the count. onCreate parses these into ConditionOptions
 * and SelectedConditions and draws each group through bindConditionGroup and renderTags. Any tag
 * tap, the year submit view or a saved library setting ends the screen through returnResult, which
 * sends the selection and years back with RESULT_OK. The plain submit button closes without a
 * result.
 */
package com.torberia.library.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.library.search.model.ConditionItem;
import com.torberia.library.search.model.ConditionOptions;
import com.torberia.library.search.model.SearchCondition;
import com.torberia.library.search.model.SelectedConditions;
import com.torberia.library.search.data.LibrarySearchStore;
import com.torberia.library.search.view.MultiLineLinearLayout;
import com.torberia.library.search.view.PublishDatePicker;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AdvSearchFilterActivity extends BaseActivity {
    /**
     * Request code for LibSettingActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTING = 1;

    private MultiLineLinearLayout categoryContainer;
    private MultiLineLinearLayout authorContainer;
    private MultiLineLinearLayout subjectContainer;
    private MultiLineLinearLayout langContainer;

    private ConditionOptions allConditions;
    private SelectedConditions selectedConditions;

    private PublishDatePicker pubdatePicker;
    private TextView libcodeCounter;
    private TextView titleView;
    private TextView pubdateSubmitView;

    /**
     * Width forced onto the four tag containers, computed in initViews.
     */
    private int contentWidth;

    /**
     * Empty strings mean no year limit, and they are also what the picker's full range is stored
     * as.
     */
    private String startYear = "";
    private String endYear = "";

    /**
     * Every extra written here is read back in onCreate under the same key.
     */
    public static Intent launch(Context context, SearchCondition searchCondition, String totalCount) {
        Intent intent = new Intent(context, AdvSearchFilterActivity.class);
        intent.putExtra("condition_all", searchCondition.getAllConditions().toString());
        intent.putExtra("condition_selected", searchCondition.getSelectedConditions().toString());
        intent.putExtra("total", totalCount);
        intent.putExtra("start_year", searchCondition.getStartYear());
        intent.putExtra("end_year", searchCondition.getEndYear());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_search_filter);

        initViews();

        JSONObject allConditionsJson = null;
        JSONObject selectedJson = null;
        // All extras are read in one try block. If the first JSON parse throws, the later lines
        // are skipped: both JSON objects stay null, startYear and endYear keep their empty
        // defaults, and the error is not reported.
        try {
            allConditionsJson = new JSONObject(getIntent().getStringExtra("condition_all"));
            selectedJson = new JSONObject(getIntent().getStringExtra("condition_selected"));
            String totalCount = getIntent().getStringExtra("total");
            startYear = getIntent().getStringExtra("start_year");
            endYear = getIntent().getStringExtra("end_year");
            if (totalCount != null) {
                titleView.setText("从" + totalCount + "本书中筛选");
            }
        } catch (Exception e) {
        }
        allConditions = new ConditionOptions(allConditionsJson);
        selectedConditions = new SelectedConditions(selectedJson);

        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
        String libCount = librarySearchStore.getLibraryCount();
        // Shows the count string from LibrarySearchStore as it is returned.
        libcodeCounter.setText(libCount);

        pubdatePicker.setOnChangeYearListener(new PublishDatePicker.RangeChangeListener() {
            @Override
            public void onRangeChanged(String startYear, String endYear) {
                // The picker's full span, 1900 to the current calendar year, is stored as empty
                // strings so that no year filter is sent. Any narrower span is kept as given; for
                // example, 2000 to the current year stays "2000" and that year.
                if (startYear.equals("1900") && endYear.equals("" + Calendar.getInstance().get(Calendar.YEAR))) {
                    AdvSearchFilterActivity.this.startYear = "";
                    AdvSearchFilterActivity.this.endYear = "";
                } else {
                    AdvSearchFilterActivity.this.startYear = startYear;
                    AdvSearchFilterActivity.this.endYear = endYear;
                }
                // A year change is not returned at once. Instead the submit view appears so the
                // user can confirm it.
                pubdateSubmitView.setVisibility(View.VISIBLE);
            }
        });
        // The stored range is applied only after the picker's first layout, and the listener
        // removes itself so it runs once. The version check exists because API 16 renamed the
        // removal method.
        pubdatePicker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    pubdatePicker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pubdatePicker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                pubdatePicker.setRange(startYear, endYear);
            }
        });

        Log.e("filter", allConditions.toString());

        // The second argument goes to setTip together with the "更多.." label: 2 for categories and
        // subjects, 3 for authors and 1 for languages.
        bindConditionGroup(categoryContainer, 2, selectedConditions.getCategories(), allConditions.getCategories());
        bindConditionGroup(authorContainer, 3, selectedConditions.getAuthors(), allConditions.getAuthors());
        bindConditionGroup(subjectContainer, 2, selectedConditions.getSubjects(), allConditions.getSubjects());
        bindConditionGroup(langContainer, 1, selectedConditions.getLanguages(), allConditions.getLanguages());
    }

    private void initViews() {
        categoryContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_filter_category_container);
        authorContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_filter_author_container);
        subjectContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_filter_subject_container);
        langContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_filter_lang_container);
        libcodeCounter = (TextView) findViewById(R.id.adv_search_filter_libcode_counter);
        titleView = (TextView) findViewById(R.id.adv_search_filter_title);
        pubdateSubmitView = (TextView) findViewById(R.id.adv_search_filter_pubdate_submit);

        pubdatePicker = (PublishDatePicker) findViewById(R.id.adv_search_pubdate_picker);

        // Screen width minus the left padding, both side margins and a further 10 px. For example,
        // 1080 px with 48 px padding and 16 px margins gives 1080 - 48 - 32 - 10 = 990 px.
        contentWidth = DisplayUtils.getDisplayMetrics(this).widthPixels -
                getResources().getDimensionPixelSize(R.dimen.adv_filter_dialog_left_padding) -
                getResources().getDimensionPixelSize(R.dimen.adv_filter_dialog_margin) * 2 - 10;

        categoryContainer.setMeasuredWidthForce(contentWidth);
        authorContainer.setMeasuredWidthForce(contentWidth);
        subjectContainer.setMeasuredWidthForce(contentWidth);
        langContainer.setMeasuredWidthForce(contentWidth);
    }

    private void bindConditionGroup(final MultiLineLinearLayout layout, final int limit, final List<ConditionItem> selected, final List<ConditionItem> all) {
        // Tapping the tip clears it (null text, limit -1) and redraws the group with no tip set.
        layout.setTip("更多..", limit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setTip(null, -1, null);
                renderTags(layout, selected, all);
            }
        });
        renderTags(layout, selected, all);
    }


    /**
     * Draws the selected items first as toggled-on buttons, then every valid option as a plain
     * button. A tap on either kind ends the screen at once.
     */
    private void renderTags(MultiLineLinearLayout layout, final List<ConditionItem> selected, final List<ConditionItem> all) {
        // Earlier tags are cleared so that the redraw triggered by the tip does not duplicate
        // them.
        layout.removeAllViews();
        // 已选择的
        for (final ConditionItem item : selected) {
            layout.addToggleButton(item.getName(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the item and returning at once means one tap deselects it and makes
                    // AdvSearchActivity search again.
                    selected.remove(item);
                    returnResult();
                }
            });
        }
        // 全部选项
        for (final ConditionItem item : all) {
            // Option names of zero or one character are skipped.
            if (item.getName().length() <= 1) continue; // 略过无效选项
            layout.addButton(item.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding the item and returning at once means every tap is a single filter
                    // change.
                    selected.add(item);
                    returnResult();
                }
            });
        }
    }

    /**
     * Sends the selection as a JSON string, plus both year strings, under the keys that
     * AdvSearchActivity.onActivityResult reads, and then closes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("condition_selected", selectedConditions.toString());
        intent.putExtra("start_year", startYear);
        intent.putExtra("end_year", endYear);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide on every close, whether the screen closes through returnResult
        // or a plain finish.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adv_search_filter_setting:
                startActivityForResult(new Intent(this, LibSettingActivity.class), REQUEST_CODE_SETTING);
                break;
            case R.id.adv_search_filter_pubdate_submit:
                returnResult();
                break;
            case R.id.adv_search_filter_submit:
                // Closing without setResult leaves the default RESULT_CANCELED, so the search
                // screen keeps its current results.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A saved library selection returns the current filters at once, so AdvSearchActivity
        // searches again and picks up the new library codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING:
                    returnResult();
                    break;
            }
        }
    }
}
