package com.torberia.library.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberia.bus.commen.DateUtils;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 正在借阅列表：借书行之外加上分馆标题行。
 * 标题行只有"category"一个键，由addCategory登记；类型0是借书行，1是标题行。
 * Expects each book map to hold "loancount" as a numeric String, "returndate" in the format
 * DateUtils.daysUntil accepts, and "title" as a CharSequence.
 */
public class LoaningAdapter extends BaseAdapter {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_CATEGORY = 1;

    private LayoutInflater inflater;
    /**
     * Holds the row's child views so that recycled rows skip repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView titleView = null;
        TextView renewView = null;
        TextView leftView = null;
        ProgressBar progressBar = null;
        Drawable progressBackground = null;
        int renewVisibility = View.VISIBLE;
    }
    private ArrayList<HashMap<String, Object>> items = null;
    private HashSet<String> categories = new HashSet<>();

    public LoaningAdapter(Context context,
                          ArrayList<HashMap<String, Object>> loanninglist) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //add the loanninglist to adapter
        this.items = loanninglist;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
            return getBookView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lib_loaning_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lib_loaning_category))
                .setText((String) items.get(position).get("category"));
        return convertView;
    }

    private View getBookView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent makes the row ignore the ListView's layout params.
            convertView = inflater.inflate(R.layout.lib_loaning_item, null);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.lib_loaningitem_title);
            holder.renewView = (TextView) convertView
                    .findViewById(R.id.lib_loaning_isRenew);
            holder.leftView = (TextView) convertView
                    .findViewById(R.id.lib_loaningitem_leftno);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.lib_loaning_progress);
            holder.progressBackground = holder.progressBar.getBackground();
            holder.renewVisibility = holder.renewView.getVisibility();
            convertView.setTag(holder);// bind the view with holder, in ListView,
            // this is useful
        } else {
            holder = (ViewHolder) convertView.getTag();
        }// otherwise convertView is not empty

        final HashMap<String, Object> item = items.get(position);
        Log.d("loaningprogress",item.toString());

        Spanned warn;

        // A missing or non-numeric loancount throws here and breaks row rendering.
        int loancount= Integer.parseInt((String) item.get("loancount"));
        int leftDays = DateUtils.daysUntil((String) item.get("returndate"));



        // With no renewals, progress is 30 minus days left; after a renewal, days left count half,
        // e.g. 20 days gives 30-10=20.
        if(loancount==0){

            holder.progressBar.setProgress(30-leftDays);
        }else{
            holder.progressBar.setProgress(30-leftDays/2);
        }
        // Overdue rows clear the bar's background and hide the renew label; both are restored
        // first so a recycled view does not keep those changes for later rows.
        holder.progressBar.setBackgroundDrawable(holder.progressBackground);
        holder.renewView.setVisibility(holder.renewVisibility);
        if (leftDays < 0) {
            warn = Html
                    .fromHtml("<b>已过期</b>");
            holder.progressBar.setBackgroundDrawable(new ColorDrawable(0));
            holder.renewView.setVisibility(View.INVISIBLE);
        } else if (leftDays < 5) {
            warn = Html
                    .fromHtml("<html>剩余<br/><b><font color=\"red\">"
                            + leftDays + "</b></font>天</html>");
        } else {
            warn = Html
                    .fromHtml("<html>剩余<br/><font color=\"#FFC728\">"
                            + leftDays + "</font>天</html>");

        }
        holder.titleView.setText((CharSequence) item.get("title"));
        holder.leftView.setText(warn);


        return convertView;
    }
}
