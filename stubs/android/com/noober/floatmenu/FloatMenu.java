// Stand-in for FloatMenu FloatMenu, written from this app's calls.
package com.noober.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albelio.assistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up list of menu items shown at a point of the window; picking one closes it and
 * reports the item's position to the listener.
 */
public class FloatMenu extends PopupWindow {

    /** Told which item (by its position in the list given to items()) was picked. */
    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final Context context;
    private final View anchor;
    private final List<MenuItem> menuItems = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public FloatMenu(Context context) {
        this(context, null);
    }

    public FloatMenu(Context context, View anchor) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.libs_float_menu_bg));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void items(List<MenuItem> items) {
        menuItems.clear();
        menuItems.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the menu with its top-left corner at p, moved left/up where it would leave the screen. */
    public void show(Point p) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padH = dp(18), padV = dp(11);
        for (int i = 0; i < menuItems.size(); i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(menuItems.get(i).getItem());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(0xFF333333);
            row.setMinWidth(dp(120));
            row.setPadding(padH, padV, padH, padV);
            row.setBackgroundResource(R.drawable.libs_float_menu_item_bg);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onItemClickListener != null) onItemClickListener.onClick(v, position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        list.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int x = p.x, y = p.y;
        if (x + list.getMeasuredWidth() > dm.widthPixels) x = Math.max(0, x - list.getMeasuredWidth());
        if (y + list.getMeasuredHeight() > dm.heightPixels) y = Math.max(0, y - list.getMeasuredHeight());

        View parent = anchor != null ? anchor : ((Activity) context).getWindow().getDecorView();
        showAtLocation(parent, Gravity.START | Gravity.TOP, x, y);
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
