package team.itoken.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.List;

import team.itoken.schedule.R;

/**
 * 要分享的内容（文字或文件）；build() 生成一个列出可接收应用的分享面板
 */
public class ShareContent {

    /** 内容类型：1 为文字，2 为文件 */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_FILE = 2;
    /** 面板中最多直接列出的应用数，其余经 "其他" 进入系统选择器 */
    private static final int MAX_APPS = 3;

    private Context context;
    private String mimeType = "text/plain";
    private String filePath;
    private String text = "";

    public ShareContent(Context context) {
        this.context = context;
    }

    public ShareContent setType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ShareContent setImagePath(String path) {
        this.filePath = path;
        return this;
    }

    public int getContentType() {
        return mimeType.startsWith("text/") ? TYPE_TEXT : TYPE_FILE;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getText() {
        return text;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        LinearLayout boxes = (LinearLayout) dialog.findViewById(R.id.ll_share_boxes);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < infos.size() && i < MAX_APPS; i++) {
            ShareBoxView box = new ShareBoxView(context, null);
            box.setResolveInfo(infos.get(i));
            box.setShareContentAndDialog(this, dialog);
            boxes.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ShareBoxView other = new ShareBoxView(context, null);
        other.setOther();
        other.setShareContentAndDialog(this, dialog);
        boxes.addView(other, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
