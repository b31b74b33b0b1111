package com.torberia.whutwlan.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 往应用自己的外部文件目录（没有时用内部文件目录）下的 dir/fileName 追加文本
 */
public class TextFileWriter {
    private final File file;

    public TextFileWriter(Context context, String dir, String fileName) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File folder = new File(base, dir);
        if (!folder.exists()) folder.mkdirs();
        file = new File(folder, fileName);
    }

    public void append(String text) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Log.e("TextFileWriter", "append failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
