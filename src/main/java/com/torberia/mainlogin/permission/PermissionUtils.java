package com.torberia.mainlogin.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：检查、申请，并把系统的申请结果交给申请时传入的回调
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x51;
    private static PermissionUtils instance;

    private PermissionCallback callback;

    public interface PermissionCallback {
        /** 所有权限都已授予 */
        void passPermissons();

        /** 至少一项被拒绝 */
        void forbitPermissons();
    }

    public static synchronized PermissionUtils getInstance() {
        if (instance == null) instance = new PermissionUtils();
        return instance;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.passPermissons();
            return;
        }
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        PermissionCallback current = callback;
        callback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            current.passPermissons();
        } else {
            current.forbitPermissons();
        }
    }
}
