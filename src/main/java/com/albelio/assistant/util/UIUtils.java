/*
 * Resolves color and string resources through the application instance, so callers need no Context
 * of their own.
 */
package com.albelio.assistant.util;

import android.support.v4.content.ContextCompat;

import com.renvovan.rainbowchat.MyApplication;

/**
 * 不需要传 Context 的资源读取（用应用的 Context）
 */
public class UIUtils {

    public static int getColor(int colorResId) {
        // ContextCompat.getColor works across API levels; theme-dependent colors resolve against
        // the application's theme, not an activity's.
        return ContextCompat.getColor(MyApplication.getInstance(), colorResId);
    }

    public static String getString(int stringResId) {
        // Strings come from the application's resources, so they follow its current locale
        // configuration.
        return MyApplication.getInstance().getString(stringResId);
    }
}
