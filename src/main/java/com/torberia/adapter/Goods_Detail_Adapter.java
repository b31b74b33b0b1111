/*
 * Shows reply records, one row per record, where each record is a map from field keys to strings.
 * getView reuses a recycled row when ListView offers one, taking its five text views from the
 * ViewCache tag; otherwise it inflates the row and fills the cache. It then walks the map's
 * entries and sends each recognised key to its view, skipping any key it does not know. Items are
 * the maps themselves, and the item id is the position.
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
public  class Goods_Detail_Adapter extends BaseAdapter{
    private ArrayList<HashMap<String, String>> linkTextArr;
    private LayoutInflater inflater;// 转化器
    private Context context;// 上下文变量

    /**
     * 自定义的适配器的构造函数
     * @param context 上下文
     * @param linkTextArr 回复数据列表
     */
    public Goods_Detail_Adapter(Context context,
            ArrayList<HashMap<String, String>> linkTextArr) {
        this.context = context;
        this.linkTextArr = linkTextArr;
        inflater = LayoutInflater.from(context);
        // Logs the whole list on construction, so a null list throws here.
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
        // The raw map type makes keys and values come back as Object, which is why they are
        // converted with String.valueOf below.
        final HashMap map = linkTextArr.get(position);
        TextView tittleView;
        TextView nameView;
        TextView timeView;
        TextView inforView;
        TextView phoneView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_detail_item,
            		null);
            tittleView = (TextView) convertView.findViewById(R.id.tittle);
            nameView = (TextView) convertView.findViewById(R.id.people);
            timeView = (TextView) convertView.findViewById(R.id.time);
            inforView = (TextView) convertView.findViewById(R.id.reply_info);
            phoneView = (TextView) convertView.findViewById(R.id.phone);
            ViewCache cache = new ViewCache();
            cache.tittleView = tittleView;
            cache.nameView = nameView;
            cache.timeView = timeView;
            cache.inforView = inforView;
            cache.phoneView = phoneView;
            convertView.setTag(cache);
        } else {
            ViewCache cache = (ViewCache) convertView.getTag();
            tittleView = cache.tittleView;
            nameView = cache.nameView;
            timeView = cache.timeView;
            inforView = cache.inforView;
            phoneView = cache.phoneView;
        }
        // A HashMap gives its entries in no fixed order, but each key targets its own view, so the
        // result does not depend on that order.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = String.valueOf(entry.getKey());
            // String.valueOf turns a null value into the text null.
            String value = String.valueOf(entry.getValue());
            // Keys are matched exactly and case-sensitively: repname goes to the people view,
            // reptime to time, repInfor to the reply text, repphone to phone and reptitle to the
            // title.
            if (key.equals("repname")) {
                nameView.setText(value);
                // Once a key has matched, continue skips the remaining comparisons for that entry.
                continue;
            }
            if (key.equals("reptime")) {
                timeView.setText(value);
                continue;
            }
            if (key.equals("repInfor")) {
                inforView.setText(value);
                continue;
            }
            if (key.equals("repphone")) {
                phoneView.setText(value);
                continue;
            }
            if (key.equals("reptitle")) {
                tittleView.setText(value);
                continue;
            }
        }
        return convertView;
    }

    /**
     * 控件缓存
     */
    private final class ViewCache {
        public TextView tittleView;
        public TextView nameView;
        public TextView timeView;
        public TextView inforView;
        public TextView phoneView;
    }

}
