package team.itoken.schedule.widget;

import android.content.Context;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import team.itoken.popmenu.PopMenu;
import team.itoken.popmenu.PopMenuItem;

/**
 * {@link PopMenu} 的生成器
 */
public class PopMenuBuilder {

    private Context context;
    private List<PopMenuItem> items = new ArrayList<>();
    private int fixedWidth;
    private int fixedHeight;
    private float roundRadius = 8;
    private int gravity = Gravity.CENTER;
    private boolean showArrow;
    private int selectedIndex = -1;
    private PopMenu.OnShowListener onShowListener;
    private PopMenu.OnItemClickListener onItemClickListener;
    private PopMenu popMenu;

    public PopMenuBuilder(Context context) {
        this.context = context;
    }

    public PopMenuBuilder setFixedWidth(int width) {
        this.fixedWidth = width;
        return this;
    }

    public PopMenuBuilder setFixedHeight(int height) {
        this.fixedHeight = height;
        return this;
    }

    public PopMenuBuilder setRoundRadius(float radius) {
        this.roundRadius = radius;
        return this;
    }

    public PopMenuBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public PopMenuBuilder setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public PopMenuBuilder setSelectedIndex(int index) {
        this.selectedIndex = index;
        return this;
    }

    /**
     * @param resIds 与texts一一对应的颜色资源（文字颜色）或图片资源（图标）
     */
    public PopMenuBuilder setItems(List<String> texts, List<Integer> resIds) {
        items.clear();
        for (int i = 0; i < texts.size(); i++) {
            items.add(new PopMenuItem(i, texts.get(i), resIds != null && i < resIds.size() ? resIds.get(i) : 0));
        }
        return this;
    }

    public PopMenuBuilder setOnShowListener(PopMenu.OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public PopMenuBuilder setOnItemClickListener(PopMenu.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    /**
     * 生成菜单；没有菜单项时返回null
     */
    public PopMenu build() {
        if (items.isEmpty()) {
            return null;
        }
        popMenu = new PopMenu(context, items, fixedWidth, fixedHeight, roundRadius, gravity, showArrow,
                selectedIndex, onShowListener, onItemClickListener);
        return popMenu;
    }

    public void dismiss() {
        if (popMenu != null) {
            popMenu.dismiss();
        }
    }
}
