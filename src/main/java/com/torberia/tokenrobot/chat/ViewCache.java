package com.torberia.tokenrobot.chat;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps each view's child lookups in a SparseArray stored as its tag, so the view's tag must not
 * be used for anything else.
 */
public class ViewCache {

    /**
     * 根据view和id，缓存视图
     * @param view 传入的layout
     * @param id 资源的Id
     * @param <T> 任何继承自View的类
     * @return 经过缓存之后的view
     */
    public static<T extends View> T findCachedView(View view,int id){
        // Absent ids are cached as null, and every later lookup for them searches the view again.
        @SuppressWarnings("unchecked")
        SparseArray<View> holder = (SparseArray<View>)view.getTag();
        //该view还没有缓存容器
        if(holder==null){
            //新建一个SparseArray，存放控件
            holder = new SparseArray<View>();

            //将holder设为view的tag
            view.setTag(holder);
        }

        //根据id获取view
        View childView = holder.get(id);
        //缓存中没有相应的id
        if(childView == null){
            //根据传入的layout得到相应的view
           childView = view.findViewById(id);
            //将对应的id与view存到holder中
           holder.put(id,childView);
        }

        return (T) childView;
    }
}
