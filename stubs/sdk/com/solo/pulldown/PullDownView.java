// Stand-in for the PullDownView widget (com.solo.pulldown.PullDownView, a pull-to-refresh ListView wrapper that no
// registry serves): a vertical LinearLayout holding a "refresh" row above a ListView with a "more" footer row (the
// list's positions are its items' own).
// Tapping the header asks the listener to refresh; tapping the footer, or (when auto fetch is on) scrolling to the
// end of the list, asks it for more. The notifyDid* calls end the pending request.
package com.solo.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullDownView extends LinearLayout {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    private final ListView listView;
    private final TextView header;
    private final TextView footer;
    private OnPullDownListener listener;
    private boolean autoFetchMore;
    private boolean busy;

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        header = row(context, "点击刷新");
        footer = row(context, "加载更多");
        listView.addFooterView(footer, null, false);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                more();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (autoFetchMore && total > 2 && first + visible >= total) {
                    more();
                }
            }
        });
    }

    private static TextView row(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private void refresh() {
        if (listener != null && !busy) {
            busy = true;
            header.setText("正在刷新...");
            listener.onRefresh();
        }
    }

    private void more() {
        if (listener != null && !busy) {
            busy = true;
            footer.setText("正在加载...");
            listener.onMore();
        }
    }

    public ListView getListView() {
        return listView;
    }

    /** @param index unused here (the original counted items before fetching) */
    public void enableAutoFetchMore(boolean enable, int index) {
        autoFetchMore = enable;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    public void notifyDidLoad() {
        busy = false;
        header.setText("点击刷新");
        footer.setText("加载更多");
    }

    public void notifyDidRefresh() {
        notifyDidLoad();
    }

    public void notifyDidMore() {
        notifyDidLoad();
    }
}
