/*
 * Shows NewsItem rows in a RecyclerView, with a final footer row whose holder the caller passes
 * in. Rows use the news item layout and are wrapped in NewsHolder, which routes clicks back to
 * onItemClick to start ReadingDetailActivity. Each row's ImageView is tagged with its image URL
 * before ImageLoader is asked for the image. NewsImageCallback later finds that view by tag in the
 * recyclerView field, so the tag, the field and the callback must stay in step.
 */
package com.torberia.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.reading.OnItemClickListener;
import com.torberia.reading.ReadingDetailActivity;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.imageloader.ImageLoader;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<NewsItem> items;
    private RecyclerView.ViewHolder footerHolder;
    private ImageLoader imageLoader = new ImageLoader();
    private Context context;
    /**
     * Package-private so that NewsImageCallback can reach it to look up tagged views.
     */
    RecyclerView recyclerView;

    public NewsAdapter(List<NewsItem> items, RecyclerView.ViewHolder footerHolder, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.footerHolder = footerHolder;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. For 5 items the count is 6, so position 5 is the footer
        // and positions 0 to 4 map straight to items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_FOOTER) {
            // The same caller-owned footer holder is returned every time this view type is
            // created.
            viewHolder = this.footerHolder;
        } else {
            View view =
                    View.inflate(parent.getContext(), R.layout.reading_news_recylerview_item, null);
            // Layout params are set here because inflating with a null parent gives the row none.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new NewsHolder(view, this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows are NewsHolders, so the footer is left as the caller built it.
        if (holder instanceof NewsHolder) {
            NewsHolder newsHolder = (NewsHolder) holder;
            NewsItem item = items.get(position);
            (newsHolder.titleText).setText(item.getTitle());
            (newsHolder.dateText).setText(item.getDate());

            String url = item.getImageUrl();
            // Rows without an image URL collapse the image and its container entirely.
            if ((url != null) && (!url.equals(""))) {
                // 设置标记，自动加载图像延时
                (newsHolder.coverImage).setTag(url);
                // The loader yields a cached drawable or null; a null result clears the image
                // below, so a reused holder does not show a stale picture.
                Drawable cachedImage = imageLoader.loadListImage(url, context,
                        new NewsImageCallback(this), position);

                // 设置缓存的文件
                if (cachedImage != null) {
                    (newsHolder.coverImage).setImageDrawable(cachedImage);
                } else {
                    (newsHolder.coverImage).setImageDrawable(null);
                }
                // Both views are shown even when nothing is cached yet, so the callback has a
                // visible target.
                newsHolder.coverImage.setVisibility(android.view.View.VISIBLE);
                newsHolder.imageLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                newsHolder.coverImage.setVisibility(android.view.View.GONE);
                newsHolder.imageLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot after the items.
        return items.size() + 1;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // No offset is needed here because there is no header row.
        NewsItem item = items.get(postion);
        if (item != null) {
            Intent i = new Intent();
            i.setClass(context, ReadingDetailActivity.class);
            i.putExtra("open_type", "reading_frg_detail");
            i.putExtra("link", item.getLink());
            i.putExtra("title", item.getTitle());
            context.startActivity(i);
        }
    }

    public static class NewsHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView titleText, dateText;
        public ImageView coverImage;
        public LinearLayout imageLayout;
        private OnItemClickListener clickListener;

        /**
         * Looks up the child views once per holder; the row itself is the click target.
         */
        public NewsHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.imageViewLay);
            this.clickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the holder's current adapter position, which the adapter uses as a list
                // index.
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
}
