/*
 * Thin wrappers over one private SharedPreferences file. Each call looks the file up again through
 * the given Context, and writes go through apply.
 */
package com.albelio.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写（登录信息、access_token 等）
 */
public class PrefUtils {

    /**
     * Every key shares this file; renaming it would make previously stored values unreachable.
     */
    private static final String PREF_NAME = "config";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // Same apply semantics as setString; a read right after this returns the new flag.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
