/*
 * Posts one system notification per conversation for new friend, temporary and group chat
 * messages. The three public show methods differ only in the title, the text and the Intent opened
 * on tap. All of them go through showNotification, which makes sure the channel exists, derives
 * the notification id from the uid or gid, and wraps the Intent in a PendingIntent. Because the id
 * is reused, a newer message in the same conversation replaces the older notification instead of
 * stacking.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 新消息的通知栏提示帮助类（提示音由调用方通过PromtHelper播放）。
 * 每个聊天对象一条通知，点击后打开与其的聊天界面。
 */
public class NotificationPromptHelper
{
	/**
	 * A single channel is shared by all chat notifications. It is created lazily, the first time
	 * one is shown.
	 */
	private final static String CHANNEL_ID = "rainbowchat_message";

	/**
	 * 显示一条好友聊天消息的通知。
	 *
	 * @param msgType 消息类型（MsgBody4Friend的ty）
	 */
	public static void showAChatMsgNotivication(Context context, int msgType, String msgContent, String fromUid, String fromNickname)
	{
		showNotification(context, fromUid, fromNickname, AlarmsProvider.parseMessageForShow(msgType, msgContent)
				, IntentFactory.createChatIntent(context, fromUid, fromNickname));
	}

	/**
	 * 显示一条临时聊天消息的通知。
	 *
	 * @param msgType 消息类型（MsgBody4Guest的ty）
	 */
	public static void showATempChatMsgNotivication(Context context, int msgType, String msgContent, String fromUid, String fromNickname)
	{
		showNotification(context, fromUid, fromNickname, AlarmsProvider.parseMessageForShow(msgType, msgContent)
				, IntentFactory.createTempChatIntent(context, fromUid, fromNickname));
	}

	/**
	 * 显示一条群聊消息的通知（点击后打开该群的聊天界面）。
	 *
	 * @param msgType 消息类型（MsgBody4Group的ty）
	 */
	public static void showAGroupChatMsgNotivication(Context context, int msgType, String msgContent, String gid, String gname, String fromNickname)
	{
		// In a group, the gid keys the notification, the group name is the title, and the sender's
		// nickname is put in front of the message text.
		showNotification(context, gid, gname, fromNickname + ": " + AlarmsProvider.parseMessageForShow(msgType, msgContent)
				, IntentFactory.createGroupChatIntent(context, gid, gname));
	}

	/**
	 * 清除本应用的全部通知。
	 */
	public static void cancalAllNotification(Context context)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null)
			nm.cancelAll();
	}

	private static void showNotification(Context context, String fromUid, String title, String text, Intent intent)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm == null)
			return;
		// Channels exist only from Android 8. The existence check keeps the channel from being
		// created again on every message.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));

		// The same value is used as the notification id and as the PendingIntent request code, so
		// each conversation has its own PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras.
		// Two uids with equal hash codes would share one notification; a null uid uses 0.
		int notificationId = (fromUid == null ? 0 : fromUid.hashCode());
		// context may not be an Activity, and starting an Activity from outside one needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE exists only from API 23, so older versions pass 0 for it.
		PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent
				, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		Notification n = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title + ": " + text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		// Posting with an id that is already showing replaces that notification.
		nm.notify(notificationId, n);
	}
}
