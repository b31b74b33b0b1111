package com.torberia.countdown;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.plugin.Countdown_4x1_WidgetProvider;
import com.torberia.countdown.plugin.WidgetEventLoader;
import com.torberia.countdown.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程卡片列表。长按弹出的菜单项以位置为 order、以日程 id 为 itemId，由 CountDownActivity 处理。
 * 从桌面插件打开（widgetId != -1）时，点击卡片把该日程绑定到插件并关闭页面。
 */
public class CountDownAdapter extends RecyclerView.Adapter<CountDownAdapter.EventHolder> {

    private Context context;
    private int widgetId;
    private List<CountdownEvent> events = new ArrayList<>();

    public CountDownAdapter(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        events = CountDownDao.getInstance(context).getAll();
    }

    /** 从数据库重新加载全部日程 */
    public void refresh() {
        events = CountDownDao.getInstance(context).getAll();
        notifyDataSetChanged();
    }

    /** 先在界面上改变置顶标记，等待任务结果后再刷新 */
    public void setTop(int position, boolean top) {
        if (position >= 0 && position < events.size()) {
            events.get(position).top = top;
            notifyItemChanged(position);
        }
    }

    public void remove(int position) {
        if (position >= 0 && position < events.size()) {
            events.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void notifyAdd(String id) {
        events = CountDownDao.getInstance(context).getAll();
        int position = indexOf(id);
        if (position >= 0) {
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void notifyUpdate(String id) {
        events = CountDownDao.getInstance(context).getAll();
        notifyDataSetChanged();
    }

    public void notifyRemove(String id) {
        int position = indexOf(id);
        if (position >= 0) {
            remove(position);
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventHolder(LayoutInflater.from(context).inflate(R.layout.countdown_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        CountdownEvent event = events.get(position);
        holder.nameText.setText(event.name);
        holder.timeText.setText(event.time);
        holder.placeText.setText(event.place);
        holder.topText.setVisibility(event.top ? View.VISIBLE : View.GONE);
        long seconds = DateUtils.secondsUntil(event.time);
        if (seconds < 0) {
            holder.dayText.setText("已结束");
        } else {
            holder.dayText.setText((seconds / (24 * 60 * 60) + 1) + "天");
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        TextView nameText;
        TextView timeText;
        TextView placeText;
        TextView dayText;
        TextView topText;

        EventHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.countdown_item_name);
            timeText = (TextView) itemView.findViewById(R.id.countdown_item_time);
            placeText = (TextView) itemView.findViewById(R.id.countdown_item_place);
            dayText = (TextView) itemView.findViewById(R.id.countdown_item_day);
            topText = (TextView) itemView.findViewById(R.id.countdown_item_top);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            CountdownEvent event = events.get(position);
            Activity activity = (Activity) context;
            if (widgetId != -1) {
                new WidgetEventLoader(context, widgetId).saveEventId(event.id);
                context.sendBroadcast(Countdown_4x1_WidgetProvider.createUpdateIntent(context));
                activity.finish();
            } else {
                activity.startActivityForResult(TransactionDetailActivity.start(context, event.id),
                        CountDownActivity.REQUEST_DETAIL_VIEW);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            CountdownEvent event = events.get(position);
            int itemId = Integer.parseInt(event.id);
            menu.setHeaderTitle(event.name);
            menu.add(0, itemId, position, event.top ? "取消置顶" : "置顶");
            if (!event.isReadOnly()) {
                menu.add(0, itemId, position, "修改");
            }
            menu.add(0, itemId, position, "删除");
        }
    }
}
