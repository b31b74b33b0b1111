package com.torberia.library.search.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.library.search.model.BookItem;
import com.torberia.library.v2.Lib2DetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表：书目若干行，最后一行是提示/重试的 footer。点书目打开详情页
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<BookItem> items = new ArrayList<BookItem>();
    private String footerText = "";
    private View.OnClickListener retryListener;

    public ResultAdapter(Context context) {
        this.context = context;
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<BookItem> books) {
        items.addAll(books);
    }

    public void setFooterText(String text) {
        footerText = text;
        notifyItemChanged(items.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_FOOTER : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.adv_search_result_footer, parent, false));
        }
        return new BookHolder(inflater.inflate(R.layout.adv_search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).text.setText(footerText);
            return;
        }
        final BookItem book = items.get(position);
        BookHolder bookHolder = (BookHolder) holder;
        bookHolder.title.setText(book.title);
        bookHolder.author.setText(book.author);
        bookHolder.info.setText(book.publisher + " " + book.pubDate + "  " + book.callNo);
        bookHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(Lib2DetailActivity.launch(context, book.json));
            }
        });
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        TextView title, author, info;

        BookHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.adv_search_result_title);
            author = (TextView) view.findViewById(R.id.adv_search_result_author);
            info = (TextView) view.findViewById(R.id.adv_search_result_info);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.adv_search_result_footer);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 只有出错时（“点击重试”）才重新请求
                    if (retryListener != null && footerText.endsWith("点击重试")) retryListener.onClick(v);
                }
            });
        }
    }
}
