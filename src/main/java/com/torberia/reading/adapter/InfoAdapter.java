/*
 * Feeds a RecyclerView with NewsItem rows followed by one footer row whose holder the caller
 * supplies. Item rows are inflated here and wrapped in InfoHolder, which sends clicks back to this
 * adapter; the adapter then opens ReadingDetailActivity with the item's link and title. Cover
 * images come from ImageLoader: binding tags each ImageView with its image URL, and
 * InfoImageCallback finds the view by that tag through the shared recyclerView field and sets the
 * loaded drawable.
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

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<NewsItem> items;
    private RecyclerView.ViewHolder footerHolder;
    /**
     * One loader per adapter, shared by every bound row.
     */
    private ImageLoader imageLoader = new ImageLoader();
    private Context context;
    /**
     * Package-private so that InfoImageCallback, in the same package, can search it for the tagged
     * ImageView.
     */
    RecyclerView recyclerView;

    public InfoAdapter(List<NewsItem> items, RecyclerView.ViewHolder footerHolder, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.footerHolder = footerHolder;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position. With 3 items getItemCount() is 4, so position 3 is
        // the footer and 0 to 2 are items; with an empty list, position 0 is the footer.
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
            // Hands back the caller's own footer holder instance instead of building a new one.
            viewHolder = footerHolder;
        } else {
            View view =
                    View.inflate(parent.getContext(), R.layout.reading_info_recylerview_item, null);
            // View.inflate with a null parent leaves the row without layout params, so full width
            // and wrap-content height are set here.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new InfoHolder(view, this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is not an InfoHolder, so it is skipped and items.get is reached only
        // for item positions.
        if (holder instanceof InfoHolder) {
            InfoHolder infoHolder = (InfoHolder) holder;
            NewsItem item = items.get(position);
            (infoHolder.titleText).setText(item.getTitle());
            (infoHolder.dateText).setText(item.getDate());

            (infoHolder.coverImage).setVisibility(android.view.View.GONE);
            String url = item.getImageUrl();
            // A null or empty URL skips loading and hides both the image and its container layout.
            if ((url != null) && (!url.equals(""))) {
                // 设置标记，自动加载图像延时
                (infoHolder.coverImage).setTag(url);

                // Yields a cached drawable when the loader has one; otherwise null is set below,
                // so a recycled row does not keep showing the previous item's image.
                Drawable cachedImage = imageLoader.loadListImage(url, context,
                        new InfoImageCallback(this), position);

                // 设置缓存的文件
                if (cachedImage != null)
                    (infoHolder.coverImage).setImageDrawable(cachedImage);
                else
                    (infoHolder.coverImage).setImageDrawable(null);

                // Made visible even without a cached drawable, leaving a slot that the callback
                // can fill.
                infoHolder.coverImage.setVisibility(android.view.View.VISIBLE);
                infoHolder.imageLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                infoHolder.coverImage.setVisibility(android.view.View.GONE);
                infoHolder.imageLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer.
        return items.size() + 1;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Positions come from InfoHolder clicks, so they index items directly with no offset.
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

    /**
     * Looks up the row's child views once and forwards row clicks to the listener, here the owning
     * adapter.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView titleText, dateText;
        public ImageView coverImage;
        public LinearLayout imageLayout;
        private OnItemClickListener clickListener;

        public InfoHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.imageViewLay);
            this.clickListener = itemClickListener;
            // The whole row is clickable, not just its text or image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getPosition() gives the holder's adapter position at the moment of the click.
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
}
