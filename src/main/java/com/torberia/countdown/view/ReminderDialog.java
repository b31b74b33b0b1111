package com.torberia.countdown.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 单选列表对话框，选中一项后关闭并回调其位置。
 */
public class ReminderDialog {

    public interface ReminderSelectListener {
        void onSelect(int which);
    }

    private Context context;
    private String title;
    private String[] items;
    private int checkedItem;
    private boolean cancelableOutside = true;
    private ReminderSelectListener listener;

    /**
     * @param checkedItem 当前选中项，-1 为不选
     */
    public ReminderDialog(Context context, String title, String[] items, int checkedItem) {
        this.context = context;
        this.title = title;
        this.items = items;
        this.checkedItem = checkedItem;
    }

    public ReminderDialog setOnSelectListener(ReminderSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public ReminderDialog setCancelableOutside(boolean cancelable) {
        this.cancelableOutside = cancelable;
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSelect(which);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        dialog.show();
    }
}
