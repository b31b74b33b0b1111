package team.itoken.popmenu;

/**
 * 弹出菜单中的一项：文字，以及一个资源id（颜色资源为文字颜色，图片资源为左侧图标，0为无）
 */
public class PopMenuItem {

    private int position;
    private String text;
    private int resId;

    public PopMenuItem(int position, String text, int resId) {
        this.position = position;
        this.text = text;
        this.resId = resId;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
