package com.torberia.bus.commen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 对话框、提示与调试日志的工具类
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";

    /**
     * 创建不可取消的进度对话框，由调用者 show()
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 创建只有“知道了”按钮的消息对话框，由调用者 show()
     */
    public static Dialog createMessageDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("知道了", null)
                .create();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
