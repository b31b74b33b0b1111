/*
 * A Toolbar that centers its title and child views. It keeps the title in its own field and its
 * own lazily created TextView, and adds that view as a child instead of using the superclass
 * title. The overridden layout-param generators give new children CENTER gravity, and the
 * remembered appearance and color are applied to a title view created later. The navigation button
 * and menu are private to Toolbar, so they are reached by reflection in a posted runnable once
 * they exist.
 */
package team.itoken.schedule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.TintTypedArray;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import team.itoken.schedule.R;

public class TopControlBar extends Toolbar {
    /**
     * Created on the first non-empty title and kept for reuse; 0 in titleAppearance or titleColor
     * means not set.
     */
    private TextView titleView;
    private CharSequence title;
    private int titleAppearance;
    private int titleColor;

    public TopControlBar(Context context) {
        super(context);

        initAttributes(context, null, R.attr.toolbarStyle);
    }

    public TopControlBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, R.attr.toolbarStyle);
    }

    public TopControlBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }


    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        Context context2 = getContext();
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(
                context2, attrs, R.styleable.Toolbar, defStyleAttr, 0);
        // Reads the title text appearance from the Toolbar styleable using defStyleAttr, so the
        // theme's toolbarStyle applies when no style is given.
        final int titleTextAppearance = a.getResourceId(R.styleable.Toolbar_titleTextAppearance, 0);
        if (titleTextAppearance != 0) {
            setTitleTextAppearance(context2, titleTextAppearance);
        }
        if (titleColor != 0) {
            setTitleTextColor(titleColor);
        }

        // The typed array must be recycled once its values are read.
        a.recycle();

        // Layout params exist only after this view is attached to a parent, so the gravity change
        // is posted to run after attachment.
        post(new Runnable() {
            @Override
            public void run() {
                if (getLayoutParams() instanceof LayoutParams) {
                    ((LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
                }
            }
        });
    }

    /**
     * Returns this class's own title field, because setTitle never hands the title to the
     * superclass.
     */
    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * A non-empty title creates the view if needed and attaches it. An empty or null title
     * detaches the view but keeps it for reuse, and the text is still written to any existing
     * view.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (titleView == null) {
                final Context context = getContext();
                titleView = new TextView(context);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                if (titleAppearance != 0) {
                    titleView.setTextAppearance(context, titleAppearance);
                }
                if (titleColor != 0) {
                    titleView.setTextColor(titleColor);
                }
            }
            if (titleView.getParent() != this) {
                addTitleView(titleView);
            }
        } else if (titleView != null && titleView.getParent() == this) {
            removeView(titleView);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        this.title = title;
    }

    /**
     * Converts whatever params the view carries into Toolbar params so addView accepts them; the
     * generate paths below add CENTER gravity.
     */
    private void addTitleView(View v) {
        final ViewGroup.LayoutParams vlp = v.getLayoutParams();
        final LayoutParams lp;
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        addView(v, lp);
    }


    /**
     * Every generator forces CENTER gravity, so children inflated from XML or added in code are
     * centered.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams layoutParams = new LayoutParams(getContext(), attrs);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams newLayoutParams;
        if (p instanceof LayoutParams) {
            newLayoutParams =  new LayoutParams((LayoutParams) p);
        } else if (p instanceof ActionBar.LayoutParams) {
            newLayoutParams =  new LayoutParams((ActionBar.LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            newLayoutParams =  new LayoutParams((MarginLayoutParams) p);
        } else {
            newLayoutParams =  new LayoutParams(p);
        }
        newLayoutParams.gravity = Gravity.CENTER;
        return newLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Stored so a title view created later also gets the appearance; the superclass setter is not
     * called.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        this.titleAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    /**
     * Stored for a title view created later; 0 counts as unset in setTitle.
     */
    @Override
    public void setTitleTextColor(@ColorInt int color) {
        this.titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);
        centerNavigationViews();
    }

    /**
     * Posted so the superclass has created the navigation and menu views and given them layout
     * params.
     */
    public void centerNavigationViews() {
        post(new Runnable() {
            @Override
            public void run() {
                setCenter("mNavButtonView");
                setCenter("mMenuView");
            }
        });
    }

    /**
     * Reads the named private Toolbar field by reflection. getSuperclass only reaches Toolbar when
     * the runtime class is TopControlBar itself, and a missing field is only printed. Gravity
     * changes only when the params are ActionBar.LayoutParams, and setLayoutParams triggers the
     * new layout.
     */
    private void setCenter(String fieldName) {
        try {
            Field f = getClass().getSuperclass().getDeclaredField(fieldName);
            f.setAccessible(true);
            Object obj = f.get(this);
            if (obj != null && obj instanceof View) {
                View view = (View) obj;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ActionBar.LayoutParams) {
                    ((ActionBar.LayoutParams) lp).gravity = Gravity.CENTER;
                    view.setLayoutParams(lp);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
