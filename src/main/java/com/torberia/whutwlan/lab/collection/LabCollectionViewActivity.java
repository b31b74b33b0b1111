/*
 * Downloads the collected Wi-Fi log records once, when the activity is created, and draws them as
 * a table on request. The HTTP success callback replaces the shared records array, which onClick
 * and showTable later read. Until a response arrives the array stays empty, so the table shows
 * only its header. Three buttons choose a view: all records, one per BSSID, or one per AP name.
 * Tapping a header cell sets the static sort field on CollectionRecord, re-sorts the array in
 * place and redraws the full list. createRow builds both the header row and the data rows, and
 * every cell sends its clicks back to this activity.
 */
package com.torberia.whutwlan.lab.collection;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class LabCollectionViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as an empty array, not null, so showTable and Arrays.sort work before any response
     * has arrived.
     */
    CollectionRecord[] records = new CollectionRecord[0];
    private TableLayout tableView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_lab_collection_view);
        findTableView();
        tableView.setStretchAllColumns(true); // 水平填充
        // The black background shows through the 1-pixel margins that createRow puts around each
        // white cell, which draws grid lines between the cells.
        tableView.setBackgroundColor(Color.BLACK);

        new FileDownloader("https://web.collector.example/log/wifi/view").execute(new FileDownloader.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    // A null list leaves the previous records in place. A parsing exception is
                    // caught below and also leaves them unchanged.
                    List<CollectionRecord> list = CollectionRecord.parseList(response);
                    Log.e("onSuccess", list == null ? "null" : list.size() + "");
                    if (list != null) {
                        records = new CollectionRecord[list.size()];
                        // toArray fills the pre-sized array in place, because its length equals
                        // the list size.
                        list.toArray(records);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String message) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicking a header cell sorts the records by that column
        if (v.getTag() != null && v.getTag() instanceof String && v instanceof TextView && ((String) v.getTag()).equals("top")) {
            // The header text is the column label, for example "bssid", and it becomes the sort
            // field. The row-number header has empty text. Arrays.sort uses CollectionRecord's
            // natural ordering. The sorted order persists, so later BSSID and AP views keep the
            // first record per key in this order. The table always switches back to the full view
            // afterwards.
            CollectionRecord.sortField = ((TextView) v).getText().toString();
            Arrays.sort(records);
            showTable(1);
        } else {
            // Data cells have no tag and a default view id that matches none of these cases, so
            // clicking them does nothing.
            switch (v.getId()) {
                case R.id.wifi_lab_collection_show:
                    showTable(1);
                    break;
                case R.id.wifi_lab_collection_show2:
                    showTable(2);
                    break;
                case R.id.wifi_lab_collection_show3:
                    showTable(3);
                    break;
            }
        }
    }

    private void findTableView() {
        tableView = (TableLayout) findViewById(R.id.wifi_lab_collection_table);
    }

    // type 1: all records; 2: one per BSSID; 3: one per AP name (2 and 3 skip records without AP group)
    private void showTable(int type) {
        // Each call rebuilds the table from scratch. Row 0 is the header, built from a null
        // record.
        tableView.removeAllViews();
        tableView.addView(createRow(this, null, 0));
        int i_row = 0;
        // The sets of keys already seen are kept as '|'-delimited strings. A BSSID counts as seen
        // when "key|" occurs in the string, and an AP name when "|key|" occurs. For example,
        // after adding AA the string is "|AA|".
        String bssids = "|", aps = "|";
        for (int i = 0; i < records.length; ++i) {
            CollectionRecord record = records[i];

            switch (type) {
                case 1:
                    // i_row is pre-incremented, so displayed rows are numbered from 1 and count
                    // only the rows actually shown, not array positions.
                    tableView.addView(createRow(this, record, ++i_row), new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 2:
                    if (record.apGroup.equals(""))
                        break;
                    // Only the first record for each BSSID, in the current array order, gets a
                    // row.
                    if (!bssids.contains(record.bssid + "|")) {
                        tableView.addView(createRow(this, record, ++i_row), new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        bssids += record.bssid + "|";
                    }
                    break;
                case 3:
                    if (record.apGroup.equals(""))
                        break;
                    // Same de-duplication as above, keyed on the AP name instead of the BSSID and
                    // matched with delimiters on both sides.
                    if (!aps.contains("|" + record.apName + "|")) {
                        tableView.addView(createRow(this, record, ++i_row), new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        aps += record.apName + "|";
                    }
                    break;
            }
        }
    }

    private TextView createCell(Context context, String title, String tag) {
        TextView cell = new TextView(context);
        cell.setText(title);
        cell.setBackgroundColor(Color.WHITE);
        // Every cell, header or data, gets this activity as its listener. onClick tells them apart
        // by the "top" tag.
        cell.setOnClickListener(this);
        if (tag != null)
            cell.setTag(tag);
        return cell;
    }

    private TextView createPlainCell(Context context, String title) {
        return createCell(context, title, null);
    }

    private TableRow createRow(Context context, CollectionRecord record, int i_row) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These 1-pixel margins expose the table's black background as cell borders.
        params.setMargins(1, 1, 1, 1);

        TableRow row = new TableRow(context);
        if (record == null) {
            // The "top" tag marks header cells, so onClick treats them as sort triggers.
            row.addView(createCell(context, "", "top"), params);
            row.addView(createCell(context, "bssid", "top"), params);
            row.addView(createCell(context, "ap_name", "top"), params);
            row.addView(createCell(context, "ap_group", "top"), params);
            row.addView(createCell(context, "card_no", "top"), params);
            row.addView(createCell(context, "time", "top"), params);
        } else {
            row.addView(createPlainCell(context, i_row + ""), params);
            row.addView(createPlainCell(context, record.bssid), params);
            row.addView(createPlainCell(context, record.apName), params);
            row.addView(createPlainCell(context, record.apGroup), params);
            row.addView(createPlainCell(context, record.cardNo), params);
            row.addView(createPlainCell(context, record.time), params);
        }
        return row;
    }
}
