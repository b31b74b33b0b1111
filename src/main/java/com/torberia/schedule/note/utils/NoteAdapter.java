package com.torberia.schedule.note.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torberia.bus.main.R;
import com.torberia.schedule.note.NoteDetailActivity;
import com.torberia.schedule.note.model.Note;
import com.torberia.schedule.note.model.MyNote;
import com.torberia.schedule.note.model.NoteCourseArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记页的列表：第一项为自己的笔记（写/改笔记的按钮交给宿主页面的 onClick），
 * 中间为别人的笔记（点开详情），最后一项为状态文字（点它刷新或加载更多）
 */
public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NOTE = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private NoteCourseArgs course;
    /** 列表的高度，状态文字一项在没有笔记时至少占这么高 */
    private final int emptyHeight;
    private final List<Note> notes = new ArrayList<>();
    private MyNote myNote;
    private String statusText = "";
    private NoteAdapterListener listener;

    public NoteAdapter(Context context, NoteCourseArgs course, int emptyHeight) {
        this.context = context;
        this.course = course;
        this.emptyHeight = emptyHeight;
    }

    public void setCourse(NoteCourseArgs course) {
        this.course = course;
        notifyItemChanged(0);
    }

    public void setListener(NoteAdapterListener listener) {
        this.listener = listener;
    }

    public MyNote getMyNote() {
        return myNote;
    }

    public void setMyNote(MyNote myNote) {
        this.myNote = myNote;
        notifyItemChanged(0);
    }

    public void clear() {
        notes.clear();
        notifyDataSetChanged();
    }

    public void addNotes(List<Note> more) {
        int start = notes.size() + 1;
        notes.addAll(more);
        notifyItemRangeInserted(start, more.size());
        setStatusText("上拉加载更多");
    }

    public void setStatusText(String text) {
        statusText = text;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 翻页的位置：已加载的最后一条笔记的 id，还没有时为空串
     */
    public String getCursor() {
        return notes.isEmpty() ? "" : notes.get(notes.size() - 1).getId();
    }

    @Override
    public int getItemCount() {
        return notes.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        if (position == getItemCount() - 1) return TYPE_FOOTER;
        return TYPE_NOTE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.note_home_header, parent, false));
            case TYPE_NOTE:
                return new NoteHolder(inflater.inflate(R.layout.note_item, parent, false));
            default:
                return new FooterHolder(inflater.inflate(R.layout.note_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.content.setText(myNote == null ? "还没有写这门课（" + course.getName() + "）的笔记" : myNote.getContent());
            header.edit.setText(myNote == null ? "写笔记" : "修改");
            if (context instanceof View.OnClickListener) {
                header.edit.setOnClickListener((View.OnClickListener) context);
            }
        } else if (holder instanceof NoteHolder) {
            final Note note = notes.get(position - 1);
            NoteHolder item = (NoteHolder) holder;
            item.username.setText(note.getAuthor().getUsername());
            item.time.setText(note.getTimeText(context));
            item.content.setText(note.getContent());
            item.likeCount.setText("" + note.getVotes().getLikeCount());
            String url = note.getAuthor().getAvatarUrl();
            if (url.equals("")) {
                item.avatar.setImageResource(R.drawable.note_avatar_default);
            } else {
                ImageLoader.getInstance().displayImage(url, item.avatar);
            }
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(NoteDetailActivity.launch(context, note));
                }
            });
        } else {
            FooterHolder footer = (FooterHolder) holder;
            footer.status.setText(statusText);
            footer.status.setMinHeight(notes.isEmpty() ? emptyHeight : 0);
            footer.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    if (notes.isEmpty()) listener.onRefresh();
                    else listener.onLoadMore();
                }
            });
        }
    }

    public interface NoteAdapterListener {
        void onRefresh();

        void onLoadMore();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView content, edit;

        HeaderHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.note_home_header_my_content);
            edit = (TextView) view.findViewById(R.id.note_home_header_my_delete);
        }
    }

    static class NoteHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username, time, content, likeCount;

        NoteHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.note_item_avatar);
            username = (TextView) view.findViewById(R.id.note_item_username);
            time = (TextView) view.findViewById(R.id.note_item_time);
            content = (TextView) view.findViewById(R.id.note_item_content);
            likeCount = (TextView) view.findViewById(R.id.note_item_like_num);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView status;

        FooterHolder(View view) {
            super(view);
            status = (TextView) view.findViewById(R.id.note_footer_status);
        }
    }
}
