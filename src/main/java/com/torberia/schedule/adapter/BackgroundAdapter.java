package com.torberia.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.PhotoUtilsActivity;
import com.torberia.schedule.model.BackgroundItem;

import java.util.List;

/**
 * 内置课表背景的网格，点击时以文字形式回报位置
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String position);
    }

    /** 缩略图解码尺寸 */
    private static final int THUMB_SIZE = 200;

    private Context context;
    private List<BackgroundItem> items;
    private OnItemClickListener onItemClickListener;

    public BackgroundAdapter(Context context, List<BackgroundItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_background_item, parent, false);
        return new BackgroundHolder(view);
    }

    @Override
    public void onBindViewHolder(final BackgroundHolder holder, int position) {
        BackgroundItem item = items.get(position);
        holder.image.setImageBitmap(PhotoUtilsActivity.getSmallBitmapByRes(context.getResources(),
                item.getResId(), THUMB_SIZE, THUMB_SIZE));
        holder.title.setText(item.getTitle());
        holder.selectedMark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, String.valueOf(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        View selectedMark;

        BackgroundHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_schedule_background);
            title = (TextView) itemView.findViewById(R.id.tv_schedule_background_title);
            selectedMark = itemView.findViewById(R.id.tv_schedule_background_selected);
        }
    }
}
