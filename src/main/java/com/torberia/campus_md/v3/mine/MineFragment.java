/*
 * Builds the profile tab: it inflates the fragment_mine layout, opens StuInfoActivity when the
 * avatar is tapped, and sizes a placeholder view at the top to the height of the system status
 * bar. The Context saved in onAttach is what onCreateView uses for that height lookup, and the
 * fragment lifecycle runs onAttach before onCreateView.
 */
package com.torberia.campus_md.v3.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberia.bus.main.R;
import com.torberia.campus_md.StuInfoActivity;
import com.torberia.campus_md.v3.StatusBarHeights;

public class MineFragment extends Fragment {

    private Context context;

    @SuppressWarnings("FieldCanBeLocal")
    private ImageView avatarView;

    // 状态栏
    private View statusBarView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_mine, container, false);

        avatarView = root.findViewById(R.id.mine_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动详情页
                startActivity(new Intent(getActivity(), StuInfoActivity.class));
            }
        });

        // 模拟状态栏，高度与系统状态栏一致
        statusBarView = root.findViewById(R.id.mock_status_bar);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarHeights.getStatusBarHeight(context)
        );
        statusBarView.setLayoutParams(lp);
        // 0x00FFFFFF has zero alpha, so the placeholder takes up the status bar's space but draws
        // nothing, and whatever lies beneath it shows through.
        statusBarView.setBackgroundColor(0x00FFFFFF);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
