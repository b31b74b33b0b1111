/*
 * Callback for a click on the list item at the given adapter position.
 */
package com.torberia.reading;

import android.view.View;

/**
 * 复用代理接口
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
