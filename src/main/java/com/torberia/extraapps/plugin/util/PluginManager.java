package com.torberia.extraapps.plugin.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torberia.extraapps.plugin.model.PluginInfo;

/**
 * 查询插件是否已安装、启动插件
 */
public class PluginManager {

    /**
     * 已安装时返回包信息，否则为 null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 打开插件的启动界面，原启动地址和附加数据一并交给插件
     */
    public static void launch(Context context, PluginInfo plugin, Intent source) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(plugin.getPackageName());
        if (intent == null) throw new ActivityNotFoundException("插件没有启动界面：" + plugin.getPackageName());
        if (source != null) {
            intent.putExtra("plugin_uri", source.getDataString());
            if (source.getExtras() != null) intent.putExtras(source.getExtras());
        }
        context.startActivity(intent);
    }
}
