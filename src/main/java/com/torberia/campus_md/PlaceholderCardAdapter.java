/*
 * RecyclerView adapter that inflates each row from the abc_action_bar_title_item layout into a
 * bare PlaceholderViewHolder. Because getItemCount reports zero items, the RecyclerView never asks
 * it to create or bind a row.
 */
package com.torberia.campus_md;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberia.bus.main.R;

public class PlaceholderCardAdapter extends RecyclerView.Adapter {

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public PlaceholderCardAdapter() {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.abc_action_bar_title_item, parent, false);
        return new PlaceholderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of zero, neither onCreateViewHolder nor the empty onBindViewHolder is ever
        // reached.
        return 0;
    }
}
