package com.torberia.whutwlan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 求助链接的二维码：生成 PNG 文件（可在中间放一个图标），再从文件读回
 */
public class QrCodeUtil {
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
        BitMatrix matrix;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (logo != null) hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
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
