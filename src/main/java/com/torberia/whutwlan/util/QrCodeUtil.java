package com.torberia.whutwlan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 求助链接的二维码：生成 PNG 文件（可在中间放一个图标），再从文件读回
 */
public class QrCodeUtil {
    /** 二维码四周留白的模块数 */
    private static final int QUIET_ZONE = 2;

    /**
     * 由内容得出的二维码文件路径（临时目录下）
     */
    public static String getQrFilePath(String content) {
        String tmpDir = System.getProperty("java.io.tmpdir", "/data/local/tmp");
        return new File(tmpDir, "qr_" + Integer.toHexString(content == null ? 0 : content.hashCode()) + ".png").getAbsolutePath();
    }

    /**
     * 把内容画成 width x height 的二维码存为 PNG
     *
     * @param logo 放在中间的图标，可为 null
     * @return 成功写出文件时为 true
     */
    public static boolean createQrImage(String content, int width, int height, Bitmap logo, String filePath) {
        if (content == null || content.equals("") || width <= 0 || height <= 0) return false;
        boolean[][] matrix = QrEncoder.encode(content);
        if (matrix == null) return false;

        int modules = matrix.length + QUIET_ZONE * 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = y * modules / height - QUIET_ZONE;
            for (int x = 0; x < width; x++) {
                int mx = x * modules / width - QUIET_ZONE;
                boolean dark = my >= 0 && mx >= 0 && my < matrix.length && mx < matrix.length && matrix[my][mx];
                pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            int logoW = width / 5, logoH = height / 5;
            int left = (width - logoW) / 2, top = (height - logoH) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap loadBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
