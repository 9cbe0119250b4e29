/*
 * Thin wrappers over LocalBroadcastManager for a single action, the group avatar cache reset.
 */
package com.renvovan.rainbowchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播的注册、注销与发送工具类（仅在本应用进程内传递）。
 */
public class BroadcastToolKits
{
	/** “重置群头像缓存”广播的Action（附带的extra "gid" 为群id） */
	public final static String BROADCAST_RESET_GROUP_AVATAR_CACHE = "com.renvovan.rainbowchat.reset_group_avatar_cache";

	/** 注册“重置群头像缓存”广播接收者 */
	public static void resetGroupAvatarCache_REGISTER(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(BROADCAST_RESET_GROUP_AVATAR_CACHE));
	}

	/** 注销“重置群头像缓存”广播接收者 */
	public static void resetGroupAvatarCache_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		// A null receiver is ignored. Otherwise the receiver is removed from every filter it was
		// registered with.
		if(receiver != null)
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
