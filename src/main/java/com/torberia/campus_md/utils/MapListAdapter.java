/*
 * Adds nothing to SimpleAdapter: each map in data fills one resource row, with the value under
 * from[i] going into view to[i].
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MapListAdapter extends SimpleAdapter {

    public MapListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
