/*
 * Wraps a PopupWindow that a fluent builder configures field by field on one CustomPopWindow, with
 * the real window created only in create. Showing can dim the host Activity window, and the
 * dismiss listener restores full opacity; the shared mBackgroundDark flag pairs the dim with the
 * restore. Call create before showAsDropDown or dissmiss, because mPopupWindow stays null until
 * then. Builder settings are read once when the window is built.
 */
package com.albelio.assistant.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow 的简单封装，用 PopupWindowBuilder 创建。
 */
public class CustomPopWindow {

    private final Context mContext;
    /**
     * Null until build runs from PopupWindowBuilder.create.
     */
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * Both sizes default to WRAP_CONTENT unless the builder's size call overrides them.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mTouchable = true;
    /**
     * Read both when showing and when dismissed, so dimming and restoring happen as a pair.
     */
    private boolean mBackgroundDark = false;

    /**
     * Private, so instances come only from PopupWindowBuilder.
     */
    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (mBackgroundDark) {
            // Dims to half opacity before showing; contexts that are not an Activity are left
            // unchanged by setWindowAlpha.
            setWindowAlpha(0.5f);
        }
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    private PopupWindow build() {
        // Fields are copied into the PopupWindow here, once; builder calls made after create do
        // not change this window.
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        // 有背景时点外部才能关闭
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the background above, outside touches close the popup.
        mPopupWindow.setOutsideTouchable(true);
        // Focus lets the popup take key events such as back, which also dismisses it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(mTouchable);
        // Fires on every way the popup closes (outside touch, back, or dissmiss), so the window
        // alpha is restored whichever path is taken.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBackgroundDark) {
                    setWindowAlpha(1f);
                }
            }
        });
        return mPopupWindow;
    }

    /** 调暗/恢复弹出框后面的界面 */
    private void setWindowAlpha(float alpha) {
        // A non-Activity context such as the Application has no window to dim, so nothing happens.
        if (!(mContext instanceof Activity)) {
            return;
        }
        // Changing alpha in the window's layout attributes makes the whole Activity window
        // translucent; setAttributes applies the change.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * The builder owns the CustomPopWindow from construction, and each create call builds a new
     * PopupWindow on that same instance and returns it.
     */
    public static class PopupWindowBuilder {
        private final CustomPopWindow mPopWindow;

        public PopupWindowBuilder(Context context) {
            mPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View contentView) {
            mPopWindow.mContentView = contentView;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mPopWindow.mWidth = width;
            mPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setTouchable(boolean touchable) {
            mPopWindow.mTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mPopWindow.mBackgroundDark = dark;
            return this;
        }

        public CustomPopWindow create() {
            // build stores the window in mPopupWindow; its return value is not needed here.
            mPopWindow.build();
            return mPopWindow;
        }
    }
}
