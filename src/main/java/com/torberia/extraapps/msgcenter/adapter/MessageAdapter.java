package com.torberia.extraapps.msgcenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.extraapps.msgcenter.data.MessageListener;
import com.torberia.extraapps.msgcenter.data.bean.MessageItem;

import java.util.List;

/**
 * 消息列表：标题（已读为灰色）、时间、内容，多选时显示勾选框
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private final List<MessageItem> items;
    private final Context context;
    private final MessageListener listener;

    public MessageAdapter(List<MessageItem> items, Context context, MessageListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_center, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MessageItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(item.isRead() ? 0xffaaaaaa : 0xff333333);
        holder.time.setText(item.getTime());
        holder.content.setText(item.getContent());

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isChecked());
        if (item.isCheckable()) listener.onCheck(item);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(holder.checkBox.isChecked());
                listener.onCheck(item);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicks(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item.isCheckable()) return false;
                listener.onLongClicks(holder.getAdapterPosition(), v);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView content;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.msg_center_time);
            content = (TextView) itemView.findViewById(R.id.msg_center_content);
            checkBox = (CheckBox) itemView.findViewById(R.id.msg_center_check);
        }
    }
}
