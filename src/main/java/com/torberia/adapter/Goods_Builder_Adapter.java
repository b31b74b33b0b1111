/*
 * Shows a list of Goods_T_type_Data records, one row each, with the record's id and name and the
 * same type title on every row. A row is inflated only when ListView supplies no recycled view.
 * Its three text views are then looked up once and kept in a ViewCache tag, so later binds only
 * read the tag. The item id is simply the position.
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
import com.torberia.goods.Goods_T_type_Data;

import java.util.List;

/**
 * 自定义的列表适配器
 */
@SuppressWarnings("deprecation")
public  class Goods_Builder_Adapter extends BaseAdapter{
    private List<Goods_T_type_Data> linkTextArr;
    private LayoutInflater inflater;// 转化器
    private Context context;// 上下文变量
    private String tittleTS;

    /**
     * 自定义的适配器的构造函数
     * @param context 上下文
     * @param p_list 数据列表
     * @param tittleTS 类型标题
     */
    public Goods_Builder_Adapter(Context context,
            List<Goods_T_type_Data> p_list,String tittleTS) {
        this.context = context;
        linkTextArr = p_list;
        inflater = LayoutInflater.from(context);
        this.tittleTS=tittleTS;
        // Calls toString on the list, so a null list fails here with a NullPointerException.
        Log.v("test", linkTextArr.toString());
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
        TextView idView;
        TextView nameView;
        TextView typeView;
        if (convertView == null) {
            // The row is inflated without a parent; the ListView attaches the returned view
            // itself.
            convertView = inflater.inflate(R.layout.goods_builde_item,
                    null);
            idView = (TextView) convertView.findViewById(R.id.t_id);
            nameView = (TextView) convertView.findViewById(R.id.t_name);
            typeView = (TextView) convertView.findViewById(R.id.t_type);
            ViewCache cache = new ViewCache();
            cache.idView = idView;
            cache.nameView = nameView;
            cache.typeView = typeView;
            convertView.setTag(cache);
        } else {
            ViewCache cache = (ViewCache) convertView.getTag();
            idView = cache.idView;
            nameView = cache.nameView;
            typeView = cache.typeView;
        }
        // Position comes from the ListView and is below getCount.
        Goods_T_type_Data t_type = linkTextArr.get(position);
        // The id is converted to text first, because TextView.setText with an int would treat it
        // as a string resource id.
        idView.setText(String.valueOf(t_type.getId()));
        nameView.setText(t_type.getName());
        // The title text is the constructor's value and is identical for every row.
        typeView.setText(tittleTS);
        
        return convertView;
    }

    /**
     * 控件缓存
     */
    private final class ViewCache {
        public TextView idView;
        public TextView nameView;
        public TextView typeView;
    }

}
