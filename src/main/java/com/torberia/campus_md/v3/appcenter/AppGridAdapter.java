package com.torberia.campus_md.v3.appcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.commen.v3.TokenAppletActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.v3.appcenter.loader.AppCenterLoader;
import com.torberia.campus_md.v3.appcenter.model.AppInfo;

import java.util.List;

/**
 * 应用宫格：图标和名称，点击在应用页中打开应用链接
 */
public class AppGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<AppInfo> apps;
    private AppCenterLoader loader;

    public AppGridAdapter(Activity activity, List<AppInfo> apps, AppCenterLoader loader) {
        this.activity = activity;
        this.apps = apps;
        this.loader = loader;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_appcenter_app, parent, false);
        }
        final AppInfo app = apps.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.appcenter_app_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.appcenter_app_name);
        nameView.setText(app.getName());
        iconView.setImageDrawable(null);
        if (!app.getIcon().equals("")) {
            loader.getImageLoader().displayImage(app.getIcon(), iconView);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(TokenAppletActivity.getLaunch(activity, app.getName(), app.getLink()));
            }
        });
        return convertView;
    }
}
