/*
 * Stores and reads this app's user settings in a single private SharedPreferences file, shared by
 * every Context of the app. Each setting is a getter and setter pair built on
 * getAppDefaultSharedPreferences. Group and friend settings append the group or friend id to a
 * fixed key prefix, so each id gets its own entry. Getters fall back to fixed defaults when
 * nothing has been saved yet. Setters write with commit, so the value is on disk before the call
 * returns.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本类用处：读写本APP保存在SharedPreferences中的配置。
 */
public class PreferencesToolkits {

    /**
     * Key under which the login flag is meant to be stored; no method in this class reads or
     * writes it.
     */
    public final static String SHARED_PREFERENCES_KEY_ISLOGIN = "isLogin";
    public final static String SHARED_PREFERENCES_KEY_LOGIN$NAME = "name";
	
    //==============================================================系统设置信息存息开始
    public final static String SHARED_PREFERENCES_SHAREDPREFERENCES = "__sharedpreferences__";
    public final static String SHARED_PREFERENCES_KEY_APP_MSG_TONE = "__app_message_tone__";  // 设置更新信息不打扰模式
    public final static String SHARED_PREFERENCES_KEY_APP_AUTO_LOGIN = "__app_auto_login__";  // 设置自动登录
    public final static String SHARED_PREFERENCES_KEY_APP_SERVER_IP = "__app_server_ip__";// 记录上次登录的服务器的IP地址
    public final static String SHARED_PREFERENCES_KEY_APP_SERVER_NAME = "__app_server_name__";// 记录上次登录的服务器名称

    /**
     * Group and friend keys are prefixes. The id is appended directly, e.g. group "12" becomes
     * "__group_message_tone__12". The group and friend prefixes differ, so a group and a friend
     * with the same id do not overwrite each other.
     */
    public final static String SHARED_PREFERENCES_KEY_GROUP$MSG_TONE = "__group_message_tone__";  // 设置群组消息不打扰模式
    public final static String SHARED_PREFERENCES_KEY_GROUP$TOP_TONE = "__group_top_tone__";  // 设置群组聊天置顶模式
    public final static String SHARED_PREFERENCES_KEY_FRIEND$MSG_TONE = "__friend_message_tone__";  // 设置好友消息不打扰模式
    public final static String SHARED_PREFERENCES_KEY_FRIEND$TOP_TONE = "__friend_top_tone__";  // 设置好友消息置顶模式

    // 本APP使用了SharedPreferences来保存一些用户的配置，
    // 此方法则提供了SharedPreferences默认获取的公共方法,本处获取到的SharedPreferences是RainbowChat私有的，在所有Context中是一样的
    public static SharedPreferences getAppDefaultSharedPreferences(Context context, final boolean getEditor)
    {
        // MODE_PRIVATE limits the file to this app. The same name always yields the same
        // preferences object, so the getters and setters below all share one store.
        return context.getSharedPreferences(SHARED_PREFERENCES_SHAREDPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * 本APP设置是否不打扰模式
     * @param c
     * @return
     */
    public static boolean isAPPMsgToneOpen(Context c) {
        // Defaults to true, so the message tone counts as on until it is first turned off.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_APP_MSG_TONE, true);
    }
    public static void setAPPMsgToneOpen(Context c, boolean b) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_APP_MSG_TONE, b);
        // commit writes synchronously and blocks the calling thread until the disk write finishes.
        editor.commit();
    }
    /**
     * 本APP设置群组开启不打扰模式
     * @param c
     * @return
     */
    public static boolean isGroupMsgToneOpen(Context c,String gid) {
        // Unsaved groups default to true. A null gid is concatenated as the text "null", so all
        // null ids share one entry.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_GROUP$MSG_TONE+gid, true);
    }
    public static void setGroupMsgToneOpen(Context c, boolean b,String gid) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_GROUP$MSG_TONE+gid, b);
        editor.commit();
    }
    /**
     * 本APP设置群组开启聊天置顶模式
     * @param c
     * @return
     */
    public static boolean isGroupTopToneOpen(Context c,String gid) {
        // Pinning defaults to false, so a group is unpinned until set otherwise.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_GROUP$TOP_TONE+gid, false);
    }
    public static void setGroupTopToneOpen(Context c, boolean b,String gid) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_GROUP$TOP_TONE+gid, b);
        editor.commit();
    }
    /**
     * 本APP设置朋友开启不打扰模式
     * @param c
     * @return
     */
    public static boolean isFriendMsgToneOpen(Context c,String fid) {
        // Same scheme as the group setting, but uses the friend prefix with a default of true.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_FRIEND$MSG_TONE+fid, true);
    }
    public static void setFriendMsgToneOpen(Context c, boolean b,String fid) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_FRIEND$MSG_TONE+fid, b);
        editor.commit();
    }
    /**
     * 本APP设置朋友开启聊天置顶模式
     * @param c
     * @return
     */
    public static boolean isFriendTopToneOpen(Context c,String fid) {
        // Friend pinning defaults to false.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_FRIEND$TOP_TONE+fid, false);
    }
    public static void setFriendTopToneOpen(Context c, boolean b,String fid) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_FRIEND$TOP_TONE+fid, b);
        editor.commit();
    }


    /**
     * 本APP是否自动登录模式
     * @param c
     * @return
     */
    public static boolean isAPPAutoLoginOpen(Context c) {
        // Auto-login stays off until it is explicitly enabled.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getBoolean(SHARED_PREFERENCES_KEY_APP_AUTO_LOGIN, false);
    }
    public static void setAPPAutoLoginOpen(Context c, boolean b) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFERENCES_KEY_APP_AUTO_LOGIN, b);
        editor.commit();
    }
    /**获取APP服务器IP地址*/
    public static String getAPPServerIP(Context c) {
        // Returns "" when no server IP has been saved, so callers must treat an empty string as
        // unset.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getString(SHARED_PREFERENCES_KEY_APP_SERVER_IP, "");
    }
    public static void setAPPServerIP(Context c, String ip) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_PREFERENCES_KEY_APP_SERVER_IP, ip);
        editor.commit();
    }
    /**获取APP服务器名称*/
    public static String getAPPServerName(Context c) {
        // Also returns "" when unset. Name and IP are stored under separate keys and are written
        // independently.
        return PreferencesToolkits.getAppDefaultSharedPreferences(c, false).getString(SHARED_PREFERENCES_KEY_APP_SERVER_NAME, "");
    }
    public static void setAPPServerName(Context c, String name) {
        SharedPreferences sp = PreferencesToolkits.getAppDefaultSharedPreferences(c, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_PREFERENCES_KEY_APP_SERVER_NAME, name);
        editor.commit();
    }
    //==============================================================系统设置信息存息结束

}
