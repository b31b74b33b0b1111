package com.torberia.campus_md.v3.appcenter.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.campus_md.v3.appcenter.AppCenterCache;
import com.torberia.campus_md.v3.appcenter.model.AppInfo;
import com.torberia.campus_md.v3.appcenter.model.AppList;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从接口 appcenter/get_apps 获取应用列表并写入缓存。
 * 返回 {"status":200,"data":{"all_time":"…","used_time":"…","all":[应用…],"used":[应用…]}}，
 * 应用为 {"name","icon","link"}。
 */
public class AppCenterLoader {

    private AppCenterCache cache;

    public AppCenterLoader(Context context) {
        cache = new AppCenterCache(context);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * 在后台线程获取，结果在该线程回调；失败时回调缓存中的列表
     */
    public void load(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = new ApiRequest("appcenter", "get_apps").request(true);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") != 200) {
                        throw new JSONException("status " + json.getInt("status"));
                    }
                    JSONObject data = json.getJSONObject("data");
                    String all = data.getJSONArray("all").toString();
                    String used = data.getJSONArray("used").toString();
                    cache.setAllApps(all);
                    cache.setUsedApps(used);
                    callback.onLoaded(data.optString("all_time"), data.optString("used_time"),
                            AppList.parse(all), AppList.parse(used));
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    callback.onLoadFailed("", "", AppList.parse(cache.getAllApps()),
                            AppList.parse(cache.getUsedApps()));
                }
            }
        }).start();
    }

    /**
     * 最近使用的应用（缓存中）
     */
    public AppList getLatestApps() {
        return AppList.parse(cache.getUsedApps());
    }

    /**
     * 去掉没有名称或链接的应用
     */
    public static void prepare(AppList list) {
        Iterator<AppInfo> iterator = list.getApps().iterator();
        while (iterator.hasNext()) {
            AppInfo app = iterator.next();
            if (app.getName().equals("") || app.getLink().equals("")) {
                iterator.remove();
            }
        }
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public interface Callback {
        void onLoaded(String allTime, String usedTime, AppList allData, AppList usedData);

        void onLoadFailed(String allTime, String usedTime, AppList allData, AppList usedData);
    }
}
