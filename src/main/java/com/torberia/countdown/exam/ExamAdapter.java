package com.torberia.countdown.exam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.countdown.model.ExamEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试安排列表，每行一个勾选框。
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamHolder> {

    public List<ExamEntry> items = new ArrayList<>();

    private Context context;
    /** 研究生的考试安排没有时间地点时显示“待定” */
    private boolean undergraduate;

    public ExamAdapter(Context context, boolean undergraduate) {
        this.context = context;
        this.undergraduate = undergraduate;
    }

    public List<ExamEntry> getSelectedExams() {
        List<ExamEntry> selected = new ArrayList<>();
        for (ExamEntry exam : items) {
            if (exam.selected) {
                selected.add(exam);
            }
        }
        return selected;
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamHolder(LayoutInflater.from(context).inflate(R.layout.countdown_exam_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, int position) {
        ExamEntry exam = items.get(position);
        holder.nameText.setText(exam.name);
        String pending = undergraduate ? "" : "待定";
        holder.timeText.setText(exam.time.equals("") ? pending : exam.time);
        holder.placeText.setText(exam.place.equals("") ? pending : exam.place);
        holder.checkBox.setChecked(exam.selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ExamHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView timeText;
        TextView placeText;
        CheckBox checkBox;

        ExamHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.countdown_exam_item_name);
            timeText = (TextView) itemView.findViewById(R.id.countdown_exam_item_time);
            placeText = (TextView) itemView.findViewById(R.id.countdown_exam_item_place);
            checkBox = (CheckBox) itemView.findViewById(R.id.countdown_exam_item_check);
            itemView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            ExamEntry exam = items.get(position);
            exam.selected = !exam.selected;
            checkBox.setChecked(exam.selected);
        }
    }
}
