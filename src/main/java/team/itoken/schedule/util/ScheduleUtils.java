package team.itoken.schedule.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import team.itoken.schedule.R;

/**
 * 课表界面用到的工具方法
 */
public class ScheduleUtils {

    private static final String LOG_TAG = "SU_iz_v3";

    /**
     * 设置课表主题（无ActionBar，自带工具栏），须在 setContentView 之前调用
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.TokenScheduleTheme);
    }

    /**
     * 状态栏与工具栏同色
     */
    public static void applyWindowStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.token_schedule_toolbar));
        }
    }

    /**
     * 把图片以JPEG保存到应用的图片目录
     *
     * @return 文件路径，失败时为null
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d(LOG_TAG, "saveBitmap: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 显示toast，duration毫秒后收起
     */
    public static void showToast(final Toast toast, long duration) {
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
