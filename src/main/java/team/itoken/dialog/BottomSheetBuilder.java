package team.itoken.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import team.itoken.schedule.R;

/**
 * 底部（或居中）弹出的对话框生成器：标题、消息、列表项和两个按钮均为可选。
 * 颜色参数均为颜色资源id。
 */
public class BottomSheetBuilder {

    private Context context;
    private boolean atBottom;
    private String title;
    private String message;
    private List<String> items;
    private List<Integer> itemColors;
    private AdapterView.OnItemClickListener itemClickListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private boolean cancelable = true;
    private int titleColor;
    private int textColor;
    private int buttonColor;
    private int accentColor;
    private DialogInterface.OnDismissListener onDismissListener;

    public BottomSheetBuilder(Context context) {
        this(context, "CENTER");
    }

    /**
     * @param position "BOTTOM" 时贴底部全宽显示，否则居中
     */
    public BottomSheetBuilder(Context context, String position) {
        this.context = context;
        this.atBottom = "BOTTOM".equalsIgnoreCase(position);
    }

    public BottomSheetBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomSheetBuilder setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public BottomSheetBuilder setMessage(int messageRes) {
        this.message = context.getString(messageRes);
        return this;
    }

    public BottomSheetBuilder setItems(List<String> items, List<Integer> colors, AdapterView.OnItemClickListener listener) {
        this.items = items;
        this.itemColors = colors;
        this.itemClickListener = listener;
        return this;
    }

    public BottomSheetBuilder setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public BottomSheetBuilder setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public BottomSheetBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** 标题颜色 */
    public BottomSheetBuilder setTitleColor(int colorRes) {
        this.titleColor = colorRes;
        return this;
    }

    /** 消息文字颜色 */
    public BottomSheetBuilder setTextColor(int colorRes) {
        this.textColor = colorRes;
        return this;
    }

    /** 两个按钮的文字颜色 */
    public BottomSheetBuilder setButtonColor(int colorRes) {
        this.buttonColor = colorRes;
        return this;
    }

    /** 确定按钮的文字颜色 */
    public BottomSheetBuilder setAccentColor(int colorRes) {
        this.accentColor = colorRes;
        return this;
    }

    public BottomSheetBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_sheet);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_bottom_sheet_title);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_bottom_sheet_message);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_bottom_sheet_items);
        TextView negativeView = (TextView) dialog.findViewById(R.id.tv_bottom_sheet_negative);
        TextView positiveView = (TextView) dialog.findViewById(R.id.tv_bottom_sheet_positive);

        bindText(titleView, title, titleColor);
        bindText(messageView, message, textColor);
        bindButton(dialog, negativeView, negativeText, negativeListener, buttonColor);
        bindButton(dialog, positiveView, positiveText, positiveListener,
                accentColor != 0 ? accentColor : buttonColor);

        if (items == null || items.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_bottom_sheet, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    if (itemColors != null && position < itemColors.size()) {
                        tv.setTextColor(context.getResources().getColor(itemColors.get(position)));
                    }
                    return tv;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (atBottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return dialog;
    }

    private void bindText(TextView view, String text, int colorRes) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (colorRes != 0) {
            view.setTextColor(context.getResources().getColor(colorRes));
        }
    }

    private void bindButton(final Dialog dialog, TextView view, String text,
                            final View.OnClickListener listener, int colorRes) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        bindText(view, text, colorRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
