package com.torberia.library.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 正在借阅列表：在LoaningAdapter2的借书行之外加上分馆标题行。
 * 标题行只有"category"一个键，由addCategory登记；类型0是借书行，1是标题行。
 */
public class LoaningAdapter extends LoaningAdapter2 {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_CATEGORY = 1;

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> items;
    private HashSet<String> categories = new HashSet<>();

    public LoaningAdapter(Context context, ArrayList<HashMap<String, Object>> loanninglist) {
        super(context, loanninglist);
        inflater = LayoutInflater.from(context);
        items = loanninglist;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object category = items.get(position).get("category");
        return category != null && categories.contains(category) ? TYPE_CATEGORY : TYPE_BOOK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_BOOK) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lib_loaning_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lib_loaning_category))
                .setText((String) items.get(position).get("category"));
        return convertView;
    }
}
