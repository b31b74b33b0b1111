package com.torberia.bus.commen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式
 */
public class ShortcutHelper {

    /**
     * 请求在桌面添加打开 target 的快捷方式
     */
    public static void addShortcut(Context context, String label, int iconRes, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, target.getName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
