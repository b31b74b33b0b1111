package com.torberia.library.v2.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.library.v2.model.BookComment;
import com.torberia.library.v2.model.BookDetail;
import com.torberia.library.v2.model.BookHoldings;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页列表：第一行是书目信息，其后是各册馆藏，最后是豆瓣短评
 */
public class BookDetailAdapter extends RecyclerView.Adapter<BookDetailAdapter.RowHolder> {
    private final Context context;
    private final BookDetail.BasicInfo basicInfo;
    private BookDetail bookDetail;
    private final List<BookHoldings.Holding> holdings = new ArrayList<BookHoldings.Holding>();
    private final List<BookComment> comments = new ArrayList<BookComment>();

    public BookDetailAdapter(Context context, BookDetail.BasicInfo basicInfo) {
        this.context = context;
        this.basicInfo = basicInfo;
    }

    public BookDetail.BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public BookDetail getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
        notifyItemChanged(0);
    }

    public void setHoldings(BookHoldings bookHoldings) {
        holdings.clear();
        holdings.addAll(bookHoldings.getItems());
        notifyDataSetChanged();
    }

    public void addComments(List<BookComment> list) {
        comments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 1 + holdings.size() + comments.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.lib2_detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (position == 0) {
            BookDetail.BasicInfo info = bookDetail == null ? basicInfo : bookDetail.getInfo();
            holder.title.setText(info.title);
            holder.text.setText(context.getString(R.string.libg4_detail_info,
                    info.author, info.publisher, info.pubDate, info.isbn, info.callNo, info.getSummary()));
            return;
        }
        position--;
        if (position < holdings.size()) {
            BookHoldings.Holding holding = holdings.get(position);
            holder.title.setText(holding.location);
            holder.text.setText(holding.callNo + "  " + holding.barcode + "  " + holding.status);
            return;
        }
        BookComment comment = comments.get(position - holdings.size());
        holder.title.setText(comment.author + "  " + comment.rating + "  " + comment.time);
        holder.text.setText(comment.content);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        TextView title, text;

        RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lib2_detail_row_title);
            text = (TextView) view.findViewById(R.id.lib2_detail_row_text);
        }
    }
}
