/*
 * Shows a list of maps as single-line rows. Each row takes a name, time and id from its map, plus
 * one fixed type title that is the same on every row. getView takes a recycled row's views from
 * its ViewCache tag, or inflates and caches them, then walks the map's entries and routes the
 * three known keys to their views. addItem appends to the same list object the constructor
 * received and notifies the list, so the caller's list grows as well.
 */
package com.torberia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义的列表适配器
 */
@SuppressWarnings("deprecation")
public  class Goods_SinglineTextList_Adapter extends BaseAdapter{
    private ArrayList<HashMap<String, String>> linkTextArr;
    private LayoutInflater inflater;// 转化器
    private Context context;// 上下文变量
    private String tittleTS;

    /**
     * 自定义的适配器的构造函数
     * @param context 上下文
     * @param linkTextArr 数据列表
     * @param tittle 类型标题
     */
    public Goods_SinglineTextList_Adapter(Context context,
            ArrayList<HashMap<String, String>> linkTextArr,String tittle) {
        this.context = context;
        this.linkTextArr = linkTextArr;
        inflater = LayoutInflater.from(context);
        this.tittleTS=tittle;
        // A null list throws here, because toString is called on it.
        Log.v("test", this.linkTextArr.toString());
    }

    @Override
    public int getCount() {
        return linkTextArr.size();
    }

    @Override
    public Object getItem(int position) {
        return linkTextArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
            @SuppressWarnings("rawtypes") ViewGroup arg2) {
        final HashMap map = linkTextArr.get(position);
        TextView tittleView;
        TextView tittleTSView;
        TextView IDView;
        TextView timeView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_listview_item,
            		null);
            tittleView = (TextView) convertView.findViewById(R.id.tittle);
            tittleTSView = (TextView) convertView.findViewById(R.id.tittleTS);
            IDView = (TextView) convertView.findViewById(R.id.ID);
            timeView = (TextView) convertView.findViewById(R.id.time);
            ViewCache cache = new ViewCache();
            cache.tittleTSView = tittleTSView;
            cache.tittleView = tittleView;
            cache.timeView = timeView;
            cache.ID = IDView;
            convertView.setTag(cache);
        } else {
            ViewCache cache = (ViewCache) convertView.getTag();
            tittleTSView = cache.tittleTSView;
            tittleView = cache.tittleView;
            timeView = cache.timeView;
            IDView = cache.ID;

        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = String.valueOf(entry.getKey());
            // String.valueOf turns a null value into the text null.
            String value = String.valueOf(entry.getValue());
            // Key matches are exact: name fills the title view, time the time view and id the ID
            // view; other keys are ignored.
            if (key.equals("name")) {
            	tittleView.setText(value);
                continue;
            }
            if (key.equals("time")) {
            	timeView.setText(value);
                continue;
            }
            if (key.equals("id")) {
            	IDView.setText(value);
            	// Logs the id text of every row as it is bound.
            	Log.v("ID",IDView.getText().toString());
                continue;
            }
        }
        // This is set after the loop and does not come from the map, so every row shows the
        // constructor's title.
        tittleTSView.setText(tittleTS);
        return convertView;
    }

    // add item
    public void addItem(HashMap<String, String> newItem){
        linkTextArr.add(newItem);
        // Makes the attached ListView ask getCount and getView again, so the appended row appears.
        notifyDataSetChanged();
    }
    /**
     * 控件缓存
     */
    private final class ViewCache {
        public TextView timeView;
        public TextView tittleTSView;
        public TextView tittleView;
        public TextView ID;
    }

  
}
