/*
 * Builds a title-bar view that inflates its own layout, reads styled attributes for theme,
 * visibility, title text, colour and size, and applies them through its public setters. Clicks on
 * back, title and close go straight to a CtlBarEventCallback if one is set. The options button
 * shows a pop-up menu whose items, and whose mapping from menu position to callback, are rebuilt
 * by setupPopupWindow. Icon sets are chosen either explicitly with setDarkTheme or from a
 * background colour's luma with adjustButtonIcon. The bar's height is captured once after the
 * first layout pass and is zero before that.
 */
package com.torberia.bus.commen.v3;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import team.itoken.popmenu.PopMenuItem;
import team.itoken.popmenu.PopMenu;
import team.itoken.schedule.widget.PopMenuBuilder;

import java.util.ArrayList;

/**
 * TokenApplet 控制栏布局
 * @see TokenAppletCtlBarLayout#setupPopupWindow(boolean, boolean) 附加到PopupWindow的菜单可在该方法中添加/更改
 * {@link PopMenuBuilder} 为菜单生成器
 *
 */

public class TokenAppletCtlBarLayout extends RelativeLayout {

    private static final String TAG = "TAPPLET_iz_v0";
    /**
     * Context passed to the constructor; setupPopupWindow hands it to PopMenuBuilder.
     */
    private Context mContext;
    //View对象
    private ImageView backBtn;
    private TextView title;
    private ImageView etcBtn;
    private ImageView closeBtn;
    private RelativeLayout appletCtlbar;
    private LinearLayout rightPartCtl;
    private Resources resources;
    /**
     * Replaced on each setupPopupWindow call; showPopupWindow builds the pop-up from whichever
     * builder was set last.
     */
    private PopMenuBuilder optionPopMenu;
    //回调
    private CtlBarEventCallback eventCallback;
    //当前布局高度
    private int height;

    /**
     * This constructor inflates the same layout as the attribute constructor, using default
     * attribute values.
     */
    public TokenAppletCtlBarLayout(Context context) {
        // Delegates with null attributes, so every styled attribute takes its default: white
        // icons, visible back button and title, white title on a black bar, and the size from the
        // dimension resource.
        this(context, null);
        this.mContext = context;
    }

    public TokenAppletCtlBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflates into this view (attachToRoot true), so the lookups below search the children
        // just added; the null checks in the setters guard against a layout lacking any of these
        // ids.
        View view = LayoutInflater.from(context).inflate(R.layout.wut_token_applet_ctl_bar, this, true);
        this.backBtn = (ImageView) view.findViewById(R.id.iv_back);
        this.title = (TextView) view.findViewById(R.id.tv_title);
        this.etcBtn = (ImageView) view.findViewById(R.id.iv_etc);
        this.closeBtn = (ImageView) view.findViewById(R.id.iv_close);
        this.appletCtlbar = (RelativeLayout) view.findViewById(R.id.rl_applet_ctl_bar);
        this.rightPartCtl = (LinearLayout) view.findViewById(R.id.ll_right_part_ctl);

        this.resources = context.getResources();

        // With null attrs every read below returns its default value; the array is recycled once
        // all values have been read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TokenAppletCtlBarLayout);
        boolean isDarkTheme = array.getBoolean(R.styleable.TokenAppletCtlBarLayout_dark, false);
        boolean isBackBtnVisible = array.getBoolean(R.styleable.TokenAppletCtlBarLayout_backVisible, true);
        boolean isTitleVisible = array.getBoolean(R.styleable.TokenAppletCtlBarLayout_titleVisible, true);
        int titleTextColor = array.getColor(R.styleable.TokenAppletCtlBarLayout_titleColor, 0xffffffff);
        int ctlbarBackgroundColor = array.getColor(R.styleable.TokenAppletCtlBarLayout_barColor, 0xff000000);
        // Null when the attribute is absent; setTitleText then leaves the layout's own title text
        // as it is.
        String titleText = array.getString(R.styleable.TokenAppletCtlBarLayout_titleText);
        float defaultTextSize = resources.getDimension(R.dimen.applet_ctlbar_title_text_size);
        // The size is later applied in dip units, so the pixel value read here is converted to
        // dips first.
        float titleTextSize = array.getDimension(R.styleable.TokenAppletCtlBarLayout_titleSize, defaultTextSize);
        array.recycle();

        setDarkTheme(isDarkTheme);
        setBackBtnVisibility(isBackBtnVisible);
        setTitleVisibility(isTitleVisible);
        setTitleText(titleText);
        setTitleTextColor(titleTextColor);
        setCtlbarBackgroundColor(ctlbarBackgroundColor);
        setTitleTextSize(titleTextSize / resources.getDisplayMetrics().density);

        //当前布局完成绘制后获取其高度
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so height keeps the size from the
                // first layout pass only and later resizes are not tracked.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                TokenAppletCtlBarLayout.this.height = TokenAppletCtlBarLayout.this.getHeight();
            }
        });

        // The menu starts with reload and share; it must exist before the options button is
        // tapped, because showPopupWindow builds from optionPopMenu without a null check.
        setupPopupWindow(true, false);
        setListener();
    }

    /**
     * 为各个子View设置监听器
     */
    private void setListener() {
        // eventCallback is read at click time, so a callback set after construction still reaches
        // these listeners; with no callback the clicks do nothing.
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    eventCallback.onBackClicked();
                }
            }
        });

        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    eventCallback.onTitleClicked();
                }
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback!= null){
                    eventCallback.onCloseClicked();
                }
            }
        });

        etcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    /**
     * 设置当前布局主题是否为深色
     *
     * @param enable 是否为深色主题
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setDarkTheme(boolean enable) {
        // If any child is missing nothing changes, rather than a partial theme being applied; true
        // selects the black icon drawables with the white background shape, false the white icons
        // with the black shape.
        if (backBtn != null && etcBtn != null && closeBtn != null && rightPartCtl != null) {
            if (enable) {
                backBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_back_black));
                etcBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_etc_black));
                closeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_close_black));
                rightPartCtl.setBackground(resources.getDrawable(R.drawable.shape_applet_ctl_white));

            } else {
                backBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_back_white));
                etcBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_etc_white));
                closeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_close_white));
                rightPartCtl.setBackground(resources.getDrawable(R.drawable.shape_applet_ctl_black));
            }
        }
    }

    /**
     * 设置后退按钮的可见性
     *
     * @param enable 可见性状态
     */
    public void setBackBtnVisibility(boolean enable) {
        if (backBtn != null) {
            if (enable) {
                backBtn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                backBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 设置标题的可见性
     *
     * @param enable 可见性状态
     */
    public void setTitleVisibility(boolean enable) {
        if (title != null) {
            if (enable) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * @return 当前布局控制栏的可见性状态<br/><br/>
     * true : 可见<br/>false : 不可见
     */
    public boolean isVisible() {
        // Reports the inner bar's visibility, not this view's own.
        return appletCtlbar.getVisibility() == View.VISIBLE;
    }

    public void setTitleText(CharSequence text) {
        if (title != null && text != null) {
            title.setText(text);
        }
    }

    public void setTitleTextColor(int textColor) {
        if (title != null) {
            title.setTextColor(textColor);
        }
    }

    public void setTitleTextSize(float textSize) {
        if (title != null) {
            // Takes the size in dip; e.g. 48 px at density 3.0 arrives here as 16 dip.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    public void setCtlbarBackgroundColor(int bgColor) {
        if (appletCtlbar != null) {
            appletCtlbar.setBackgroundColor(bgColor);
        }
    }

    /**
     * 判断颜色的深浅
     *
     * @param color 颜色值
     * @return true : 深色<br/>false : 浅色
     */
    private static boolean isDeepColor(int color) {
        // Red, green and blue are weighted 76, 150 and 30, which add up to 256, so shifting right
        // by 8 gives a gray level from 0 to 255 and alpha is masked off; e.g. 0xFF808080 gives 128
        // * 256 = 32768, shifted to 128, below 192 so it counts as deep.
        int grayLevel = ((color & 0x00FF0000) >> 16) * 76 + ((color & 0x0000FF00) >> 8) * 150 + (color & 0x000000FF) * 30;
        return grayLevel >> 8 < 192;

    }

    /**
     * 获取颜色的灰度值
     *
     * @param color 颜色值
     */
    private double getLumaValue(int color) {
        // The weights sum to 1, so dividing by 255 maps the result from 0.0 for black to 1.0 for
        // white.
        double luma = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luma;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void adjustButtonIcon(int color) {
        double luma = getLumaValue(color);
        // Above 0.75 the colour counts as light and gets the same black icons as
        // setDarkTheme(true); e.g. white gives 1.0, while gray 0x808080 gives about 0.50 and gets
        // white icons.
        if (luma > 0.75) {
            backBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_back_black));
            etcBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_etc_black));
            closeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_close_black));
            rightPartCtl.setBackground(resources.getDrawable(R.drawable.shape_applet_ctl_white));
        } else {
            backBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_back_white));
            etcBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_etc_white));
            closeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_vec_close_white));
            rightPartCtl.setBackground(resources.getDrawable(R.drawable.shape_applet_ctl_black));

        }
    }

    public int getCtlBarColor() {
        Drawable drawable = appletCtlbar.getBackground();
        // setCtlbarBackgroundColor leaves a ColorDrawable on the bar, so its colour is read back;
        // any other background drawable yields white.
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        } else {
            return Color.WHITE;
        }

    }

    /**
     * Zero until the first global layout has run.
     */
    public int getCtlbarHeight(){
        return height;
    }

    /**
     * 该方法用于向popupwindow添加菜单项目,若需要添加/更改popupwindow
     * 菜单项目若需添加/更改都可以在该方法进行
     * @see PopMenuBuilder 为菜单生成器
     * @param share 是否需要 分享 菜单
     * @param collect 是否需要 收藏 菜单
     */
    public void setupPopupWindow(boolean share, boolean collect) {
        // options and drawa are parallel lists: each label is added together with its icon, so
        // index i in both matches menu position i.
        ArrayList<String> options = new ArrayList<String>();
        ArrayList<Integer> drawa = new ArrayList<Integer>();
        options.add("重新载入");
        drawa.add(R.drawable.icon_tokenapplet_ctlbar_reload);
        if (share){
            options.add("分享");
            drawa.add(R.drawable.icon_tokenapplet_ctlbar_share);
        }
        if (collect){
            options.add("收藏");
            drawa.add(R.drawable.icon_tokenapplet_ctlbar_collect);
        }


        optionPopMenu = new PopMenuBuilder(mContext)
                .setItems(options,drawa)
                .setOnItemClickListener(new PopMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(PopMenuItem item, int position) {
                        if (eventCallback == null) {
                            return;
                        }
                        // Position 1 is share when share was added, otherwise collect; position 2
                        // exists only when both were added and is then collect, e.g.
                        // setupPopupWindow(false, true) gives reload at 0 and collect at 1.
                        switch (position){
                            case 0 :{
                                // A null callback is skipped above, like the button listeners.
                                eventCallback.onReloadClicked();
                                break;
                            }
                            case 1 :{
                                // share is the value captured when this menu was built, so the
                                // mapping always matches the items in this builder.
                                if (share){
                                   eventCallback.onShareClicked();
                                }else {
                                    eventCallback.onCollectClicked();
                                }
                                break;
                            }
                            case 2 :{
                                eventCallback.onCollectClicked();
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                    }
                });
    }

    private void showPopupWindow() {
        // A pop-up is built from the current builder on every tap and anchored to the options
        // button; a null result shows nothing.
        PopMenu menu = optionPopMenu.build();
        if (menu != null){
            menu.show(etcBtn);
        }
    }

    /**
     * 设置控制栏事件回调
     */
    public void setEventCallback(CtlBarEventCallback eventCallback) {
        // Replaces any earlier callback; passing null makes all click handling a no-op.
        this.eventCallback = eventCallback;

    }

    /**
     * 控制栏事件回调
     */
    public interface CtlBarEventCallback {

        void onBackClicked();

        void onTitleClicked();

        void onCloseClicked();

        void onCustomAction();

        void onCollectClicked();

        void onShareClicked();

        void onReloadClicked();
    }

}
