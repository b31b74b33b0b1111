package com.torberia.extraapps.more;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.commen.v3.TokenAppletActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.v3.appcenter.AppCenterCache;
import com.torberia.campus_md.v3.appcenter.loader.AppCenterLoader;
import com.torberia.campus_md.v3.appcenter.model.AppInfo;
import com.torberia.campus_md.v3.appcenter.model.AppList;

import java.util.ArrayList;
import java.util.List;

/**
 * “更多”宫格：应用中心缓存里的全部应用，点击在应用页中打开
 */
class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {
    private final Activity activity;
    private final int spanCount;
    private final AppCenterLoader loader;
    private List<AppInfo> items = new ArrayList<>();

    MoreAdapter(Activity activity, int spanCount) {
        this.activity = activity;
        this.spanCount = spanCount;
        this.loader = new AppCenterLoader(activity);
        updateItems();
    }

    /**
     * 重新读取缓存中的应用列表；缓存为空（尚未获取成功）时保持原列表
     */
    void updateItems() {
        AppList list = AppList.parse(new AppCenterCache(activity).getAllApps());
        if (list == null) return;
        AppCenterLoader.prepare(list);
        items = list.getApps();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_appcenter_app, parent, false);
        // 每格等宽：列表宽度按列数均分，格子高度随宽度
        int cell = parent.getMeasuredWidth() / spanCount;
        if (cell > 0) view.setMinimumHeight(cell * 3 / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppInfo app = items.get(position);
        holder.nameView.setText(app.getName());
        holder.iconView.setImageDrawable(null);
        if (!app.getIcon().equals("")) {
            loader.getImageLoader().displayImage(app.getIcon(), holder.iconView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(TokenAppletActivity.getLaunch(activity, app.getName(), app.getLink()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.appcenter_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.appcenter_app_name);
        }
    }
}
