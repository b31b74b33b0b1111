/*
 * Lists library branches grouped by category, each group as checkable tags with its own selected
 * count, and saves the choice through LibrarySearchStore. The options map is loaded once in
 * onCreate. The check listeners change the LibraryOption objects inside that map directly, so the
 * submit button can pass the same map to saveSelection. A successful save returns RESULT_OK, and
 * AdvSearchFilterActivity reacts to that by returning so the search reruns.
 */
package com.torberia.library.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.library.search.data.LibrarySearchStore;
import com.torberia.library.search.view.MultiLineLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LibSettingActivity extends BaseActivity {

    private LinearLayout categoryContainer;
    private boolean changed = false;

    /**
     * Maps each category name to its options. It is loaded in onCreate and handed back whole to
     * saveSelection, so it carries the user's edits.
     */
    HashMap<String, List<LibrarySearchStore.LibraryOption>> categoryMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_search_lib_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();

        // Width forced onto each group's tag container: the screen width minus 20 px.
        int contentWidth = DisplayUtils.getDisplayMetrics(this).widthPixels - 20;

        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);

        categoryMap = librarySearchStore.getLibraryOptions();
        final Iterator<String> iterator = categoryMap.keySet().iterator();
        List<String> categoryList = new ArrayList<>();
        // Categories are not fully sorted. A category goes to the front when its option count is
        // below every count seen so far, starting from 100; otherwise it goes to the end. For
        // example, visiting sizes 5, 3, 8 gives [3, 5, 8], while visiting 3, 5, 4 gives [3, 5, 4].
        // The visiting order follows the HashMap's key iteration, which is not defined.
        int minCount = 100;
        while (iterator.hasNext()) {
            String category = iterator.next();
            if (categoryMap.get(category).size() < minCount) {
                categoryList.add(0, category);
                minCount = categoryMap.get(category).size();
            } else {
                categoryList.add(category);
            }

        }
        for (String category : categoryList) {
            LinearLayout group = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_adv_lib_setting_item, null);
            categoryContainer.addView(group, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView label = (TextView) group.findViewById(R.id.adv_search_lib_setting_label);
            final TextView counter = (TextView) group.findViewById(R.id.adv_search_lib_setting_counter);
            MultiLineLinearLayout container = (MultiLineLinearLayout) group.findViewById(R.id.adv_search_lib_setting_button_container);
            container.setMeasuredWidthForce(contentWidth);
            // A one-element array lets the anonymous listener below change the count. It starts at
            // the number of options already checked.
            final int[] selectedCount = {0};
            for (final LibrarySearchStore.LibraryOption option : categoryMap.get(category)) {
                if (option.isChecked()) selectedCount[0]++;
                container.addCheckableItem(option.getName(), option.isChecked(), new MultiLineLinearLayout.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        // Each toggle writes straight into the LibraryOption held by categoryMap
                        // and updates only this group's counter.
                        changed = true;
                        option.setChecked(isChecked);
                        if (isChecked) {
                            selectedCount[0]++;
                        } else {
                            selectedCount[0]--;
                        }
                        counter.setText("已选" + selectedCount[0] + "所");
                    }
                });
            }
            label.setText(category);
            counter.setText("已选" + selectedCount[0] + "所");
        }
    }

    private void initViews() {
        categoryContainer = (LinearLayout) findViewById(R.id.adv_search_lib_setting_container);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adv_search_lib_setting_submit:
                LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
                // When saveSelection returns false, the screen stays open and a toast says at
                // least one branch must be chosen. Only a true result sends RESULT_OK and closes.
                boolean success = librarySearchStore.saveSelection(categoryMap);
                if(success){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(this, "至少要选择一个分馆", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
