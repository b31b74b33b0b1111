/*
 * Lays out a list of strings two to a row: row n shows entries 2n and 2n+1, and when the count is
 * odd the right cell of the last row is empty. getView inflates a row only when ListView passes no
 * recycled view, keeping the row's four views in a ViewHolder stored as its tag. Each cell's
 * layout gets the adapter as click listener and the cell's string as tag.
 */
package com.torberia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    int remainder;
    private List<String> data=new ArrayList<String>();
    public DoubleListAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }
    @Override
    public int getCount() {
        // Rounds half the size up: 5 strings give 5/2 + 1 = 3 rows, and 4 strings give 2 + 0 = 2.
        remainder = data.size()%2;
        return (data.size() / 2 + remainder);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.news_doublelist_item, null);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.layout1= (LinearLayout) convertView.findViewById(R.id.itemlayout1);
            holder.layout2= (LinearLayout) convertView.findViewById(R.id.itemlayout2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both cells default to empty text, so a row past the data is cleared instead of keeping a
        // recycled row's text.
        String item1="";
        String item2="";

        if(position*2+1<data.size()){
            item1 = data.get(position * 2);
            item2 = data.get(position * 2+1);
        }else if(position*2+1==data.size()){
            item1 = data.get(position * 2);
            item2 =""; 
        }

        if (item1!=null) {
            holder.text1.setText(item1);
            holder.layout1.setOnClickListener(this);
            // The clicked layout is the view onClick receives, so its tag tells which string that
            // cell holds.
            holder.layout1.setTag(item1);
        }
        if (item2!=null) {
            holder.text2.setText(item2);
            holder.layout2.setOnClickListener(this);
            holder.layout2.setTag(item2);
        }
        return convertView;
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
        LinearLayout layout1;
        LinearLayout layout2;
    }

    @Override
    public void onClick(View v) {
        
    }

}
