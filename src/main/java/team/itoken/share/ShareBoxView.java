/*
 * A tile in a share dialog that shows one app's label and icon, or a catch-all "other" entry, and
 * sends the share content when tapped. The host inflates it through the attribute constructor,
 * then calls setResolveInfo or setOther, and calls setShareContentAndDialog before any tap,
 * because onClick dismisses the dialog and reads the content. A tile marked as "other" opens the
 * system chooser. Any other tile sends an intent aimed at one chosen activity. Content type 1 is
 * sent as text, and every other type is sent as a file stream.
 */
package team.itoken.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

import team.itoken.schedule.R;

public class ShareBoxView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "SBV_iz_v3";
    private ResolveInfo resolveInfo;
    private ImageView icon;
    private TextView label;
    private Resources resources;
    private Context context;
    private Dialog dialog;
    /**
     * Set only by setOther, and onClick checks it before resolveInfo.
     */
    private boolean otherSelected= false;
    private ShareContent shareContent;

    public ShareBoxView(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context and inflates the layout that icon and label are
     * looked up from.
     */
    public ShareBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sharebox,this,true);
        resources = getResources();
        icon = (ImageView)findViewById(R.id.iv_sharebox_icon);
        label = (TextView)findViewById(R.id.tv_sharebox_label);
        ShareBoxView.this.setOnClickListener(this);
    }

    /**
     * The label and icon are loaded through the package manager of the stored context. The info is
     * kept so onClick can name the target activity.
     */
    public void setResolveInfo(ResolveInfo info) {
        resolveInfo = info;
        PackageManager packageManager = context.getPackageManager();
        label.setText(resolveInfo.loadLabel(packageManager).toString());
        icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
        Log.d(TAG,info.toString());
    }

    public void setShareContentAndDialog(ShareContent shareContent,Dialog dialog) {
        this.shareContent = shareContent;
        this.dialog = dialog;
    }

    /**
     * Turns this tile into the catch-all entry, so onClick ignores any resolveInfo.
     */
    public void setOther() {
        label.setText("其他");
        icon.setImageResource(R.drawable.ic_angle_down);
        otherSelected = true;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the share starts. If the tile is neither "other" nor
        // given a resolveInfo, a tap only closes the dialog.
        dialog.dismiss();
        /*添加其他应用*/
        if(otherSelected) {
            /*分享文件（内容类型 1 为文字）*/
            if(shareContent.getContentType() !=  1) {
                // The file at getFilePath is turned into a Uri by AndPermission and attached as
                // EXTRA_STREAM under the content's MIME type.
                Uri uri = AndPermission.getFileUri(context, new File(shareContent.getFilePath()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(shareContent.getMimeType());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent chooser = Intent.createChooser(intent,"分享");
                context.startActivity(chooser);
            }
            /*分享文字*/
            else {
                // Unlike the targeted text branch below, this one always uses text/plain and adds
                // a subject.
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");//添加分享内容标题
                textIntent.putExtra(Intent.EXTRA_TEXT, shareContent.getText());//添加分享内容
                //创建分享的Dialog
                Intent chooser = Intent.createChooser(textIntent, "分享");
                context.startActivity(chooser);
            }
        }
        /*分享到指定应用*/
        else if(resolveInfo != null) {
            /*分享文件*/
            if(shareContent.getContentType() != 1) {
                Uri uri = AndPermission.getFileUri(context, new File(shareContent.getFilePath()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The package and class name of the resolved activity make the intent explicit, so
                // no chooser is shown.
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
                intent.setType(shareContent.getMimeType());
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                ((Activity)context).startActivity(intent);
            }
            /*分享文字*/
            else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
                // Text sent to a specific app keeps the content's own MIME type rather than
                // text/plain.
                intent.setType(shareContent.getMimeType());
                intent.putExtra(Intent.EXTRA_TEXT,shareContent.getText());
                ((Activity)context).startActivity(intent);
            }
        }
    }
}
