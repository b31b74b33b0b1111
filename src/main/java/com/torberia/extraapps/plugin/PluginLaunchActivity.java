/*
 * Shows a plugin described by the launching intent's data URI, then downloads, upgrades or
 * launches it. onCreate parses the URI into a PluginInfo, binds views and decides whether to
 * launch without a tap. refreshState then compares the installed package version with the plugin's
 * version code to pick the button label. downloadOrUpgrade fetches the plugin's details from a
 * server to fill in the name, description and download data, and onClick uses the button label as
 * its state to start a download, hand the file to the installer, or launch. The installing flag is
 * shared between the download callbacks and onRestart, so returning to this screen mid-download
 * leaves the button alone.
 */
package com.torberia.extraapps.plugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.ApkInstaller;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.util.AnimationFactory;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.extraapps.plugin.model.PluginInfo;
import com.torberia.extraapps.plugin.util.AutoLaunchStore;
import com.torberia.extraapps.plugin.util.PluginManager;
import com.torberia.extraapps.plugin.views.ProgressButton;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginLaunchActivity extends BaseActivity {
    /**
     * Parsed from the intent data in onCreate. Later methods use it without null checks; that
     * holds because onCreate finishes and returns before binding views when parsing fails.
     */
    PluginInfo plugin;

    protected ProgressButton progressBar;
    protected TextView nameText;
    protected TextView descText;
    private AppCompatCheckBox autoLaunchCheck;

    /**
     * True when the plugin should launch without a tap once refreshState finds it installed and
     * current. It is cleared just before that launch, so it fires at most once per activity
     * instance.
     */
    private boolean autoLaunchPending = true;
    /**
     * Set when a download starts and cleared by onComplete or onError. onRestart reads it so the
     * button is not relabelled while a download is running.
     */
    private boolean installing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_launch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        findViewById(R.id.plugin_launch_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A CountdownException carries a message meant for the user, so that message is shown as
        // is. Any other exception gets a generic invalid-parameter toast. Both paths return before
        // bindViews, so no view is touched for an unparsable plugin.
        try {
            Uri uri = getIntent().getData();
            plugin = new PluginInfo(uri);
        } catch (CountdownException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } catch (Exception e) {
            Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bindViews();
        // Auto-launch is on if the URI requests it, and the checkbox is then hidden because the
        // user's choice would not change anything. Otherwise the saved per-plugin preference
        // decides.
        autoLaunchPending = plugin.isAutoLaunch();
        if (!autoLaunchPending) {
            AutoLaunchStore autoLaunchStore = new AutoLaunchStore(this);
            autoLaunchPending = autoLaunchStore.isAutoLaunch(plugin);
        } else {
            autoLaunchCheck.setVisibility(View.INVISIBLE);
        }
        // The listener is registered after bindViews has set the initial checked state, so loading
        // the saved value does not write it straight back to the store.
        autoLaunchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new AutoLaunchStore(PluginLaunchActivity.this).setAutoLaunch(plugin, isChecked);
            }
        });
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //不在下载安装才检查设置
        if (!installing) {
            refreshState();
        }
    }

    /**
     * Chooses the label from the installed package. With no package installed the label is
     * download; an installed versionCode below the plugin's is upgrade, e.g. installed 3 against
     * plugin 5; otherwise it is launch. onClick branches on this label. Enabling the button also
     * resets its progress to zero through ProgressButton.setEnabled.
     */
    private void refreshState() {
        PackageInfo packageInfo = PluginManager.getPackageInfo(this, plugin.getPackageName());
        //设置可用
        progressBar.setEnabled(true);
        progressBar.setMax(100);
        //判断当前应该显示什么内容
        if (packageInfo == null) {
            progressBar.setText("下载");
            downloadOrUpgrade();
        } else if (packageInfo.versionCode < plugin.getVersionCode()) {
            progressBar.setText("升级");
            downloadOrUpgrade();
        } else {
            progressBar.setText("启动");
            // downloadOrUpgrade may have hidden the button while details load. An installed,
            // current plugin shows it at once so it can be launched.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (autoLaunchPending) {
                autoLaunchPending = false;
                launchPlugin();
            } else {
                downloadOrUpgrade();
            }
        }
    }

    private void bindViews() {
        progressBar = (ProgressButton) findViewById(R.id.plugin_launch_progress_bar);
        nameText = (TextView) findViewById(R.id.plugin_launch_name);
        descText = (TextView) findViewById(R.id.plugin_launch_desc);
        autoLaunchCheck = (AppCompatCheckBox) findViewById(R.id.plugin_launch_autolaunch);
        // Reads the stored preference even when the URI forces auto-launch; in that case onCreate
        // hides the checkbox.
        autoLaunchCheck.setChecked(new AutoLaunchStore(this).isAutoLaunch(plugin));
        nameText.setText(plugin.getName( ));
    }


    /**
     * Passes the original intent to PluginManager.launch and closes this screen only if the launch
     * did not throw. On failure the screen stays open with a toast.
     */
    private void launchPlugin() {
        try {
            PluginManager.launch(this, plugin, getIntent( ));
            finish( );
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "启动失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadOrUpgrade() {
        // A plugin whose package name equals this app's own resource package is not downloaded
        // here. Instead the user is told to upgrade the app, and the screen closes.
        if (plugin.getPackageName().equals("com.torberia.bus.main"))
        {
            Toast.makeText(this, "使用该功能需要升级至最新版本", Toast.LENGTH_LONG).show();
            finish();
        } else if (!plugin.isInitialized()){//没有初始化才尝试初始化
            // Hidden until details arrive, so the button cannot be tapped before the download URL
            // and version are filled in. onSuccess animates it back in.
            progressBar.setVisibility(View.INVISIBLE);
            new FileDownloader(
                    "https://api.example/member/get_detail?pkg=" + plugin.getPackageName())
                    .request(new FileDownloader.ResultCallback() {
                        @Override
                        public void onSuccess(int status, @NonNull JSONObject jsonObject) {
                            try {
                                // Fills the PluginInfo from the response's "data" object. If that
                                // key is missing, a JSONException is thrown and only a parse-error
                                // toast is shown.
                                plugin.update(jsonObject.getJSONObject("data"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nameText.setText(plugin.getName() + " " + plugin.getVersionName());
                                        descText.setText(Html.fromHtml(plugin.getDescription()));
                                        if (progressBar.getVisibility() != View.VISIBLE) {
                                            progressBar.setAnimation(AnimationFactory.createShowAnimation());
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "网络解析异常", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int status, int errorType, final String errorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plugin_launch_progress_bar:
                // The label set by refreshState or by the download flow decides the action. While
                // the label reads downloading or installing, a tap matches no branch and does
                // nothing.
                if (progressBar.getText().equals("启动")) {
                    launchPlugin();
                } else if (progressBar.getText().equals("下载") || progressBar.getText().equals("升级")) {
                    // An empty download URL stops here with a stay-tuned toast instead of starting
                    // a download.
                    if (plugin.getDownloadUrl().equals("")) {
                        Toast.makeText(this, "敬请期待!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabling greys and shrinks the label. The downloading label contains the
                    // in-progress marker, which makes ProgressButton draw the percentage instead
                    // of text.
                    progressBar.setEnabled(false);
                    progressBar.setText("正在下载");
                    installing = true;
                    new FileDownloader(plugin.getDownloadUrl()).download(new FileDownloader.DownloadListener(this) {
                        @Override
                        public void onProgress(int errorCode, long length, long hasRead, final int pro) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // pro is drawn against the max of 100 set in refreshState.
                                    progressBar.setProgress(pro);
                                }
                            });
                        }

                        @Override
                        public void onComplete(int errorCode, final File file) {
                            // Cleared before installing so that returning from the installer lets
                            // onRestart call refreshState.
                            installing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setText("安装中");
                                    ApkInstaller.install(PluginLaunchActivity.this, file);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, int httpStatus, final String errorMsg) {
                            installing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    // refreshState re-enables the button and restores the download
                                    // or upgrade label, so the user can try again.
                                    refreshState();
                                }
                            });
                        }
                    });
                }
                break;
            // Hands the download URL to any app that handles ACTION_VIEW for it. An empty URL only
            // shows a toast.
            case R.id.plugin_launch_err_install:
                if (!plugin.getDownloadUrl().equals("")) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(plugin.getDownloadUrl()));
                    startActivity(i);
                } else {
                    Toast.makeText(this, "无法安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
