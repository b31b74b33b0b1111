package team.itoken.popmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 依附于某个View弹出的列表菜单，点击一项后收起
 */
public class PopMenu {

    public interface OnShowListener {
        void onShow();
    }

    public interface OnItemClickListener {
        void onItemClick(PopMenuItem item, int pos);
    }

    private Context context;
    private List<PopMenuItem> items;
    private PopupWindow window;
    private ListView listView;
    private OnShowListener onShowListener;
    private int selectedIndex = -1;

    public PopMenu(Context context, List<PopMenuItem> items, int width, int height, float roundRadius,
                   final int gravity, boolean showArrow, int selectedIndex,
                   OnShowListener onShowListener, final OnItemClickListener onItemClickListener) {
        this.context = context;
        this.items = items;
        this.onShowListener = onShowListener;
        this.selectedIndex = selectedIndex;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (showArrow) {
            // 指向锚点的小三角
            TextView arrow = new TextView(context);
            arrow.setText("\u25B2");
            arrow.setTextColor(Color.WHITE);
            arrow.setGravity(Gravity.END);
            arrow.setPadding(0, 0, dp(12), 0);
            arrow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(arrow);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(roundRadius);
        listView = new ListView(context);
        listView.setBackground(background);
        listView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        listView.setDividerHeight(1);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PopMenu.this.items.size();
            }

            @Override
            public Object getItem(int position) {
                return PopMenu.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(PopMenu.this.context);
                PopMenuItem item = PopMenu.this.items.get(position);
                tv.setText(item.getText());
                tv.setGravity(gravity);
                tv.setPadding(dp(16), dp(10), dp(16), dp(10));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTextColor(Color.BLACK);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                int resId = item.getResId();
                if (resId != 0) {
                    Resources res = PopMenu.this.context.getResources();
                    if ("color".equals(res.getResourceTypeName(resId))) {
                        tv.setTextColor(res.getColor(resId));
                    } else {
                        Drawable icon = res.getDrawable(resId);
                        icon.setBounds(0, 0, dp(20), dp(20));
                        tv.setCompoundDrawables(icon, null, null, null);
                        tv.setCompoundDrawablePadding(dp(8));
                    }
                }
                tv.setBackgroundColor(position == PopMenu.this.selectedIndex ? Color.parseColor("#E0F2F1") : Color.TRANSPARENT);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(PopMenu.this.items.get(position), position);
                }
            }
        });
        root.addView(listView);

        window = new PopupWindow(root, width > 0 ? width : dp(160),
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
        if (onShowListener != null) {
            onShowListener.onShow();
        }
    }

    /**
     * 弹出并把第selectedIndex项标为选中、滚动到可见
     */
    public void show(View anchor, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            listView.setSelection(selectedIndex);
        }
        show(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
