package com.torberia.extraapps.msgcenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 列表数据在后台线程被替换后，RecyclerView 布局时可能抛 IndexOutOfBoundsException
 * （Inconsistency detected）；这里吞掉该异常，下一次刷新时再按新数据布局
 */
class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("MsgCenter", "onLayoutChildren", e);
        }
    }
}
