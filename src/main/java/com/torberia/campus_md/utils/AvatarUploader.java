package com.torberia.campus_md.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 在后台线程上传头像文件，结果通过 handler 发回：3 上传失败，4 上传成功（msg.obj 为提示文字）
 */
public class AvatarUploader implements Runnable {
    public static final int UPLOAD = 1;

    private Context context;
    private int mode;
    private Handler handler;
    private File file;

    public AvatarUploader(Context context, int mode, Handler handler) {
        this.context = context;
        this.mode = mode;
        this.handler = handler;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        switch (mode) {
            case UPLOAD:
                Bitmap bitmap = (file == null || !file.exists()) ? null : BitmapFactory.decodeFile(file.getPath());
                String imageData = AvatarUtils.encodeBase64(bitmap);
                if (imageData == null) {
                    msg.what = 3;
                    msg.obj = "未获取到图片数据，上传失败";
                } else {
                    String errorInfo = AvatarUtils.uploadAvatar(context, imageData);
                    if (errorInfo == null) {
                        msg.what = 4;
                        msg.obj = "图像上传成功";
                    } else {
                        msg.what = 3;
                        msg.obj = errorInfo;
                    }
                }
                break;
            default:
        }
        handler.sendMessage(msg);
    }
}
