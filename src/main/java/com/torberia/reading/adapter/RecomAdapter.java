/*
 * Shows NewsItem rows in a RecyclerView between one header row and one footer row, both holders
 * supplied by the caller. Because the header takes position 0, every item lookup subtracts one
 * from the adapter position, both when binding and when clicking. Item rows are RecomHolders that
 * forward clicks to onItemClick, which opens ReadingDetailActivity. Cover images are tagged with
 * their URL so that RecomImageCallback can find the view through the recyclerView field and set
 * the drawable.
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

public class RecomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    private List<NewsItem> items;
    private RecyclerView.ViewHolder footerHolder;
    private RecyclerView.ViewHolder headerHolder;
    private ImageLoader imageLoader = new ImageLoader();
    private Context context;
    /**
     * Package-private so that RecomImageCallback can search it for the view tagged with an image
     * URL.
     */
    RecyclerView recyclerView;

    public RecomAdapter(List<NewsItem> items, RecyclerView.ViewHolder headerHolder, RecyclerView.ViewHolder footerHolder, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.footerHolder = footerHolder;
        this.headerHolder = headerHolder;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    //第一个item应该加载BannerHolder,最后一个item的应该加载Footholder
    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so the header wins. With 3 items the count is 5: position 0
        // is the header, 1 to 3 are items 0 to 2, and 4 is the footer. An empty list gives only
        // header and footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            // Header and footer reuse the exact holder instances handed to the constructor.
            viewHolder = this.headerHolder;
        } else if (viewType == TYPE_FOOTER) {
            viewHolder = this.footerHolder;
        } else {
            View view =
                    View.inflate(parent.getContext(), R.layout.reading_recom_recylerview_item, null);
            // Inflating with a null parent leaves no layout params, so full width and wrap-content
            // height are set explicitly.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new RecomHolder(view, this);
        }

        return viewHolder;
    }

    //bind ViewHolder! 这里position的下标始于1
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecomHolder) {
            RecomHolder newsHolder = (RecomHolder) holder;
            // Adapter position 1 is list index 0. Header and footer holders are not RecomHolders,
            // so this line runs only for item positions.
            NewsItem item = items.get(position - 1);
            (newsHolder.titleText).setText(item.getTitle());
            (newsHolder.dateText).setText(item.getDate());
            String url = item.getImageUrl();
            // A missing or empty URL hides both the image and its container.
            if ((url != null) && (!url.equals(""))) {
                // 设置标记，自动加载图像延时
                (newsHolder.coverImage).setTag(url);
                // The adapter position, not the list index, is what goes to the loader. A null
                // result clears the image so a recycled row shows no stale picture.
                Drawable cachedImage = imageLoader.loadListImage(url, context,
                        new RecomImageCallback(this), position);
                // 设置缓存的文件
                if (cachedImage != null) {
                    (newsHolder.coverImage).setImageDrawable(cachedImage);
                } else {
                    (newsHolder.coverImage).setImageDrawable(null);
                }
                // Shown even before the image arrives, so the callback has a visible view to fill.
                newsHolder.coverImage.setVisibility(android.view.View.VISIBLE);
                newsHolder.imageLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                newsHolder.coverImage.setVisibility(android.view.View.GONE);
                newsHolder.imageLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    //只有position >= 1才触发
    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header, so this guard keeps items.get from receiving -1.
        if(position >= 1) {
	        NewsItem item = items.get(position - 1);
	        if (item != null) {
		        Intent i = new Intent();
		        i.setClass(context, ReadingDetailActivity.class);
		        i.putExtra("link", item.getLink());
		        i.putExtra("title", item.getTitle());
		        i.putExtra("open_type", "reading_frg_detail");
		        context.startActivity(i);
	        }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra slots: the header at the front and the footer at the end.
        return items.size() + 2;
    }

    public static class RecomHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView titleText, dateText;
        public ImageView coverImage;
        public LinearLayout imageLayout;
        private OnItemClickListener clickListener;

        /**
         * Looks up the child views once; the whole row view is the click target.
         */
        public RecomHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.imageViewLay);
            clickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Sends the adapter position, which includes the header offset that onItemClick
                // removes.
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
}
