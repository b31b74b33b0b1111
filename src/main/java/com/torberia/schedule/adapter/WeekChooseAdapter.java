package com.torberia.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter in which each label in weeks is one row. A row is drawn with the primary schedule color
 * and white text when its index is marked true in the checked-state map, and white with black text
 * otherwise. The map is static, so every instance and every caller of getCheckedStates or
 * setCheckedStates share one map. Each constructor replaces it with a new map and resets every
 * index to false. The second constructor then sets the given indexes to true.
 */
public class WeekChooseAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<String> weeks;
    /**
     * Keys are row positions from 0. Because the field is static, a second adapter's constructor
     * resets the states seen by the first.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public WeekChooseAdapter(ArrayList<String> weeks, Context context) {
        this.context = context;
        this.weeks = weeks;
        inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<>();
        clearChecked();
    }

    public WeekChooseAdapter(ArrayList<String> weeks, List<Integer> checked, Context context) {
        this.context = context;
        this.weeks = weeks;
        inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<>();
        clearChecked();
        markChecked(checked);
    }

    /**
     * Puts an entry for every position, so the lookup in getView finds false rather than no entry
     * at all.
     */
    private void clearChecked() {
        for (int i = 0; i < weeks.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * Entries are row positions, as in getView: [0, 2] highlights the first and third labels.
     * Values outside the range only add keys that no row reads.
     */
    private void markChecked(List<Integer> checked) {
        for (int i = 0; i < checked.size(); i++) {
            getCheckedStates().put(checked.get(i), true);
        }
    }

    @Override
    public int getCount() {
        return weeks.size();
    }

    @Override
    public Object getItem(int position) {
        return weeks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeekChooseViewHolder holder;
        if (convertView == null) {
            holder = new WeekChooseViewHolder();
            convertView = inflater.inflate(R.layout.schedule_chooseweekitem, null);
            holder.weekText = ((TextView) convertView.findViewById(R.id.week_choose_item));
            convertView.setTag(holder);
        } else {
            holder = ((WeekChooseViewHolder) convertView.getTag());
        }
        holder.weekText.setText(weeks.get(position));

        // Unboxes the stored Boolean. Changes made through getCheckedStates show once the rows are
        // drawn again.
        if (getCheckedStates().get(position)) {
            holder.weekText.setBackgroundColor(context.getResources().getColor(R.color.colorPrimarySchedule));
            holder.weekText.setTextColor(0xFFFFFFFF);
        } else {
            holder.weekText.setBackgroundColor(0xFFFFFFFF);
            holder.weekText.setTextColor(0xFF000000);
        }
        return convertView;
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Replaces the map shared by all instances. It must hold an entry for every position that is
     * drawn, because getView unboxes the value.
     */
    public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        WeekChooseAdapter.checkedStates = checkedStates;
    }

    static class WeekChooseViewHolder {
        TextView weekText;
    }
}
