/*
 * Finds, loads, crops, encodes and uploads the user's avatar image. getAvatarPath and
 * getThumbnailPath build a file path from the stored student number, or from a fixed name when
 * there is none. That path sits under a fixed Android/data folder on external storage or, when
 * that is not mounted, under the cache directory. loadLocalAvatar tries the full-size file and
 * then the thumbnail; fetchAvatarFromServer falls back to the get_avatar request, decodes its
 * Base64 image and saves it as the thumbnail. encodeBase64 and uploadAvatar form the way back to
 * the server, and cropAvatar has a crop activity write straight to the avatar path.
 */
package com.torberia.campus_md.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.ExternalStorageUtils;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUtils {
    /**
     * The suffixes are file names, and the "&w=..." text is part of the name itself, not a query.
     */
    private static final String AVATAR_FILE_SUFFIX = "/avatar.jpg&w=400";
    private static final String AVATAR_THUMB_SUFFIX = "/avatarpress.jpg&w=100";

    /**
     * 获取高清头像的路径
     */
    public static String getAvatarPath(Context context) {
        StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
        // A null StuInfo or a null or empty student number selects the fixed name; a number such
        // as 2015001 gives "/2015001.jpg&w=400".
        String suffix = (stuInfo == null || stuInfo.getSno() == null || stuInfo.getSno().equals(""))
                ? AVATAR_FILE_SUFFIX
                : ("/" + stuInfo.getSno() + ".jpg" + "&w=" + "400");
        if (ExternalStorageUtils.isExternalStorageMounted()) {
            // createDirectories is called on every call before the path is returned, ahead of any
            // writer such as saveBitmap or the crop activity.
            ExternalStorageUtils.createDirectories(ExternalStorageUtils.getStorageRoot(), "/Android/data/com.torberia.bus.main/files/avatar");
            return ExternalStorageUtils.getStorageRoot() + "/Android/data/com.torberia.bus.main/files/avatar" + suffix;
        } else {
            // Without mounted external storage the file goes to the app's cache directory, which
            // the system may clear; fetchAvatarFromServer then downloads the thumbnail again.
            return context.getCacheDir().toString() + suffix;
        }
    }

    public static String getThumbnailPath(Context context) {
        StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
        // With a student number the name becomes e.g. "/2015001press.jpg&w=400"; the fixed
        // fallback is "/avatarpress.jpg&w=100".
        String suffix = (stuInfo == null || stuInfo.getSno() == null || stuInfo.getSno().equals(""))
                ? AVATAR_THUMB_SUFFIX
                : ("/" + stuInfo.getSno() + "press" + ".jpg" + "&w=" + "400");
        if (ExternalStorageUtils.isExternalStorageMounted()) {
            ExternalStorageUtils.createDirectories(ExternalStorageUtils.getStorageRoot(), "/Android/data/com.torberia.bus.main/files/avatar");
            String path = ExternalStorageUtils.getStorageRoot() + "/Android/data/com.torberia.bus.main/files/avatar" + suffix;
            Log.d("dbg", "path:" + path);
            return path;

        } else {
            return context.getCacheDir().toString() + suffix;
        }
    }

    /**
     * @param fragment  调用方法的fragment
     */
    public static void cropAvatar(Fragment fragment, Uri uri, boolean fromPhoto) {
        // Asks the generic crop activity for a 1:1, 400 by 400 image written to getAvatarPath; the
        // fragment gets the result in onActivityResult under request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        // 不直接返回图片数据，结果写入 output 指定的文件
        intent.putExtra("return-data", false);
        String avatarPath = getAvatarPath(fragment.getActivity());
        intent.putExtra("output", Uri.fromFile(new File(avatarPath)));
        intent.putExtra("noFaceDetection", true);
        fragment.startActivityForResult(intent, 2);
    }

    /**
     * Scales each axis on its own: 200x100 to 400x400 uses factors 2.0 and 4.0, so the aspect
     * ratio is not kept. The final true turns on filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / bitmap.getWidth());
        float scaleHeight = ((float) height / bitmap.getHeight());
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmap(String rawPath, Bitmap bitmap) {
        File file = new File(rawPath);
        if (file.length() >= 0) {
            try {
                // An interrupted thread skips the write; Thread.interrupted also clears the
                // interrupt flag.
                if (!Thread.interrupted()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // JPEG at quality 60 replaces any existing file; every exception is
                        // printed and dropped, so callers cannot tell whether the save worked.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DEFAULT accepts the line-wrapped text encodeBase64 produces. Malformed Base64 throws
     * IllegalArgumentException, and bytes that are not an image make decodeByteArray return null.
     */
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns null for a null bitmap or on IOException; otherwise returns the JPEG at quality 60
     * as Base64 with DEFAULT flags, which wraps lines.
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String strImage = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
                baos.close();
                byte[] imageBytes = baos.toByteArray();
                strImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strImage;
    }

    /**
     * Prefers the full-size file, then the thumbnail, and returns null when neither exists; the
     * ImageInfo name marks which file was used.
     */
    public static ImageInfo loadLocalAvatar(Context context) {
        String largePath = getAvatarPath(context);
        ImageInfo imageInfo;
        if (new File(largePath).exists()) {
            imageInfo = new ImageInfo();
            imageInfo.setImage(BitmapFactory.decodeFile(largePath));
            imageInfo.setName("高清头像get");
            return imageInfo;
        } else {
            String thumbnailPath = getThumbnailPath(context);
            if (new File(thumbnailPath).exists()) {
                imageInfo = new ImageInfo();
                imageInfo.setImage(BitmapFactory.decodeFile(thumbnailPath));
                imageInfo.setName("压缩头像get");
                return imageInfo;
            } else {
                return null;
            }
        }
    }

    public static ImageInfo fetchAvatarFromServer(Context context) {
        ImageInfo imageInfo = AvatarUtils.loadLocalAvatar(context);
        // The server is asked only when both local files are missing; a local hit is returned as
        // loaded.
        if (imageInfo == null) {
            imageInfo = new ImageInfo();
            StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
            Log.d("dbg", stuInfo.toString());
            String sno = "sno=" + stuInfo.getSno();
            ApiRequest request = new ApiRequest("user", "get_avatar", sno);
            try {
                JSONObject resultJson = new JSONObject(request.request(true));
                int status = resultJson.getInt("status");
                // A non-200 status, a false type flag or an exception is reported through the
                // ImageInfo name instead of an image, so callers show the name.
                if (status != 200) {
                    imageInfo.setName("参数或网络错误！错误代码：" + status);
                } else {
                    JSONObject jsonObject = resultJson.getJSONObject("data");
                    if (jsonObject.getBoolean("type")) {  // 获取成功
                        Bitmap bitmap = decodeBase64(jsonObject.getString("avatar"));
                        imageInfo.setImage(bitmap);
                        imageInfo.setName("网络压缩头像get");
                        // A null bitmap is still returned but not cached; a decoded one is saved
                        // as the thumbnail, which the next loadLocalAvatar finds without a
                        // request.
                        if (bitmap != null) {
                            saveBitmap(AvatarUtils.getThumbnailPath(context), bitmap);
                        }
                    } else {  // 获取失败
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("EMPTY_AVATAR")) {
                            imageInfo.setName("获取头像失败，您还没有上传头像");
                        } else if (msg.equals("CERLOGIN_TIMEOUT")) {
                            imageInfo.setName("获取头像失败，登陆过期");
                        } else {
                            imageInfo.setName("获取头像失败，失败原因未知");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageInfo.setName("获取头像失败，失败原因未知");
            }
        }
        return imageInfo;
    }

    /**
     * Returns null on success, otherwise a message to show.
     */
    public static String uploadAvatar(Context context, String imageBaseString) {
        String sno = "sno=" + new StuInfoStore(context).getStuInfo().getSno();
        ApiRequest request = new ApiRequest("user", "set_avatar", sno);
        String result;
        try {
            // The Base64 text holds '+', '/' and, with DEFAULT flags, newlines, which would break
            // a form body unless URL-encoded; "UTF8" is a standard alias of UTF-8.
            String data = "data=" + URLEncoder.encode(imageBaseString, "UTF8");
            JSONObject resultJson = new JSONObject(request.post(data, false));
            Log.d("dbg", "response:" + resultJson.toString());
            int status = resultJson.getInt("status");
            if (status != 200) {
                result = "参数或网络错误！错误代码：" + status;
            } else {
                JSONObject jsonObject = resultJson.getJSONObject("data");
                if (jsonObject.getBoolean("type")) {  // 上传成功
                    result = null;
                } else {  // 上传失败
                    if (jsonObject.getString("msg").equals("CERLOGIN_TIMEOUT")) {
                        result = "登陆授权过期，上传失败，请重新登陆";
                    } else {
                        result = "未知异常，上传失败";
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException covers an unparsable response or a missing field; any IOException,
            // including UnsupportedEncodingException from the encoding step, gets the
            // image-encoding message.
            e.printStackTrace();
            result = "网络异常，上传失败";
        } catch (IOException e) {
            e.printStackTrace();
            result = "图片编码错误，上传失败";
        } catch (Exception e) {
            e.printStackTrace();
            result = "网络异常，上传失败";
        }
        return result;
    }
}
