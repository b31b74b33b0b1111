/*
 * Shows the app center page: a grid of all apps and, when there is data, a grid of recently used
 * apps with a gray divider. On start it fills both grids from AppCenterCache, then asks
 * AppCenterLoader for fresh lists and redraws on the UI thread from either callback. onResume
 * replaces the recent grid with the loader's latest list, and repeated taps on the title can clear
 * the cache and reload, or open a token applet page. The activity, cache and loader are created in
 * onAttach and must exist before onCreateView, because bindViews asks the loader for its image
 * loader.
 */
package com.torberia.campus_md.v3.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torberia.bus.commen.v3.TokenAppletActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.v3.StatusBarHeights;
import com.torberia.campus_md.v3.appcenter.loader.AppCenterLoader;
import com.torberia.campus_md.v3.appcenter.model.AppList;

public class AppCenterFragment extends Fragment {

    private View rootView;
    private View statusBarView, grayView;
    private TextView titleView;
    private GridView allGrid, latestGrid;
    private LinearLayout latestContainer;
    private AppGridAdapter allAdapter, latestAdapter;
    private AppCenterLoader loader;
    private Activity activity;
    private AppCenterCache cache;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that callbacks arriving off the UI thread can check isFinishing and post their
        // work through runOnUiThread.
        this.activity = activity;
        cache = new AppCenterCache(activity);
        loader = new AppCenterLoader(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        //如果有缓存,先加载缓存
        showApps(AppList.parse(cache.getAllApps()), AppList.parse(cache.getUsedApps()));
        loader.load(new AppCenterLoader.Callback() {
            @Override
            public void onLoaded(String allTime, String usedTime, final AppList allData, final AppList usedData) {
                // The loader may call back on another thread, so the redraw is posted to the
                // activity and skipped if the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApps(allData, usedData);
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(String allTime, String usedTime, final AppList allData, final AppList usedData) {
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApps(allData, usedData);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        latestGrid.deferNotifyDataSetChanged();
        // Runs after onStart each time the page comes back; a non-empty latest list replaces the
        // recent grid's adapter, while a null or empty one hides the recent section and its
        // divider.
        AppList latest = loader.getLatestApps();
        if (latest != null && latest.size() > 0) {
            AppCenterLoader.prepare(latest);
            latestAdapter = new AppGridAdapter(activity, latest.getApps(), loader);
            latestGrid.setAdapter(latestAdapter);
            latestContainer.setVisibility(View.VISIBLE);
            grayView.setVisibility(View.VISIBLE);
        } else {
            latestContainer.setVisibility(View.GONE);
            grayView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means that root layout attributes which depend on a parent
        // are not applied.
        rootView = inflater.inflate(R.layout.fragment_maintab_appcenter, null);
        bindViews();
        setupTitleClick();
        // The placeholder view takes the system status bar height so that the page content starts
        // below the bar.
        LinearLayout.LayoutParams mock = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                StatusBarHeights.getStatusBarHeight(activity));
        statusBarView.setLayoutParams(mock);
        statusBarView.setBackgroundColor(0xFFFFFF);
        return rootView;
    }

    //绑定界面中的View
    private void bindViews() {
        titleView = rootView.findViewById(R.id.textView_ac_title);
        latestGrid = rootView.findViewById(R.id.gridView_latest);
        allGrid = rootView.findViewById(R.id.gridView_all);
        latestContainer = rootView.findViewById(R.id.linearLayout_latestUsed);
        grayView = rootView.findViewById(R.id.view_gray);
        statusBarView = rootView.findViewById(R.id.mock_status_bar);
        // Uses the loader's image loader, so the loader must already exist; onAttach creates it
        // before onCreateView runs.
        allGrid.setOnScrollListener(new PauseOnScrollListener(loader.getImageLoader(), true, false));
        Log.d("iz_v0 sss", "" + (allGrid == null));
    }

    private void setupTitleClick() {
        // 标题连续点击6次清除缓存,连续点击5次启动TokenAppletTest
        titleView.setOnClickListener(new View.OnClickListener() {
            // The count belongs to the listener and never resets while the view lives, so tap 5
            // opens the applet, tap 6 reloads, tap 10 opens it again and tap 30 does both.
            int clickCount = 0;
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount % 6 == 0) {
                    Log.d("iz_v0", "连续点击应用中心6次,清除缓存");
                    reloadData();
                }
                if (clickCount % 5 == 0) {
                    Log.d("iz_v0", "连续点击应用中心5次,启动TokenAppletTest");
                    openTokenApplet();
                }
            }
        });
    }

    /**
     * Each list is prepared before its adapter is built; an empty all-apps list leaves the current
     * grid untouched, while an empty used list hides the recent section.
     */
    private void showApps(AppList allData, AppList usedData) {
        if (allData != null && allData.size() > 0) { // 全部应用有数据时显示
            AppCenterLoader.prepare(allData);
            allAdapter = new AppGridAdapter(activity, allData.getApps(), loader);
            allGrid.setAdapter(allAdapter);
        }
        if (usedData != null && usedData.size() > 0) { // 最近应用有数据时显示
            AppCenterLoader.prepare(usedData);
            latestAdapter = new AppGridAdapter(activity, usedData.getApps(), loader);
            latestGrid.setAdapter(latestAdapter);
            latestContainer.setVisibility(View.VISIBLE);
            grayView.setVisibility(View.VISIBLE);
        } else {
            latestContainer.setVisibility(View.GONE);
            grayView.setVisibility(View.GONE);
        }
    }

    private void reloadData() {
        // The cache is cleared and both grids emptied first so stale data disappears; the new
        // loader replaces the old one, and later onResume calls and adapters use it.
        cache.clear();
        allGrid.setAdapter(null);
        latestGrid.setAdapter(null);
        loader = new AppCenterLoader(getContext());
        latestContainer.setVisibility(View.GONE);
        grayView.setVisibility(View.GONE);
        Toast.makeText(getContext(), "清除缓存,重新获取数据", Toast.LENGTH_SHORT).show();
        loader.load(new AppCenterLoader.Callback() {
            @Override
            public void onLoaded(String allTime, String usedTime, final AppList allData, final AppList usedData) {
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApps(allData, usedData);
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(String allTime, String usedTime, final AppList allData, final AppList usedData) {
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApps(allData, usedData);
                        }
                    });
                }
            }
        });
    }

    private void openTokenApplet() {
        startActivity(TokenAppletActivity.getLaunch(activity, "TokenAppletDemo",
                "https://www.campus-portal.example"));
    }
}
