package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.torberia.bus.commen.ExternalStorageUtils;

import java.io.File;

/**
 * 从相册选取图片并裁剪的 Activity 基类。
 * pickImage() 打开相册，选中后回调 OnPhotoFeedback(33, 图片uri)；
 * 子类再调用 cutPhoto(33, ...) 裁剪，裁剪结果写入指定文件后回调 OnPhotoFeedback(34, 文件uri)。
 */
public abstract class PhotoUtilsActivity extends AppCompatActivity {

    /** 相册选图的请求码，裁剪的请求码为它加一 */
    private static final int PICK_PHOTO = 33;

    /** 最近一次裁剪的输出文件 */
    private Uri cropOutput;

    /**
     * 选图(33)或裁剪(34)完成后的回调
     */
    public abstract void OnPhotoFeedback(int requestCode, Uri uri);

    /**
     * 打开相册选取图片
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * 把 uri 指向的图片裁剪为 width x height，写入 outputPath，完成后以 requestCode + 1 回调
     */
    public void cutPhoto(int requestCode, Uri uri, int width, int height, String outputPath) {
        cropOutput = Uri.fromFile(new File(outputPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // 结果写入 output 指定的文件
        intent.putExtra("return-data", false);
        intent.putExtra("output", cropOutput);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cropOutput = savedInstanceState.getParcelable("cropOutput");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cropOutput", cropOutput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PICK_PHOTO:
                if (data != null && data.getData() != null) {
                    OnPhotoFeedback(requestCode, data.getData());
                }
                break;
            case PICK_PHOTO + 1:
                OnPhotoFeedback(requestCode, cropOutput);
                break;
            default:
                break;
        }
    }

    /**
     * 应用数据目录下的文件路径，如 dir 为 "/com.torberia.bus.main/files/avatar"、name 为 "/a.jpg"，
     * 得到 "<存储根目录>/Android/data/com.torberia.bus.main/files/avatar/a.jpg"；目录不存在时先创建。
     * 没有外部存储时放在缓存目录下。
     */
    public static String makeAbsolutePath(Context context, String dir, String name) {
        if (ExternalStorageUtils.isExternalStorageMounted()) {
            String root = ExternalStorageUtils.getStorageRoot();
            ExternalStorageUtils.createDirectories(root, "/Android/data" + dir);
            return root + "/Android/data" + dir + name;
        } else {
            File folder = new File(context.getCacheDir(), dir);
            folder.mkdirs();
            return folder.getPath() + name;
        }
    }

    /**
     * 读取文件中的图片，文件不存在或无法解码时返回 null
     */
    public static Bitmap getBitmapByPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按目标尺寸采样读取资源图片，避免大图占用过多内存
     */
    public static Bitmap getSmallBitmapByRes(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 缩放图片到 width x height
     */
    public Bitmap createScaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 把压缩后的图片保存到 path
     */
    public void savePressBitmap(String path, Bitmap bitmap) {
        AvatarUtils.saveBitmap(path, bitmap);
    }
}
