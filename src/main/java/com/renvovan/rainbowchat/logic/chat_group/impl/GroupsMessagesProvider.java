/*
 * Caches each group's messages in memory, keyed by group id, and keeps them in step with the local
 * group history table. getMessages loads history on first access, putMessage appends, stores and
 * notifies, and removeMessage empties the cached list in place. Send status is tracked by
 * fingerprint: addSentMessage records a sent message, and updateSendStatus applies a status to the
 * matching list entry. When the status comes before the message is in the list, it waits in
 * pendingSendStatus until putMessage picks it up. Every public method is synchronized on the
 * provider.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.HashMap;

/**
 * 群聊消息的数据提供者：每个群一个消息列表（key为群id），
 * 首次取某群的消息时从本地群聊记录表中读取，之后新消息放入列表的同时存入该表。
 */
public class GroupsMessagesProvider
{
	/** 各群的聊天消息（key为群id） */
	private HashMap<String, ArrayListObservable<ChatMsgEntity>> allMessages = new HashMap<String, ArrayListObservable<ChatMsgEntity>>();

	/** 已发出、还没收到应答的群聊消息：指纹码 -> 群id */
	private HashMap<String, String> sentMessages = new HashMap<String, String>();
	/** 应答先于消息放入列表到达时，暂存的发送状态：指纹码 -> 发送状态 */
	private HashMap<String, Integer> pendingSendStatus = new HashMap<String, Integer>();

	public GroupsMessagesProvider()
	{
	}

	/**
	 * 取指定群的聊天消息（还没读取过时从本地群聊记录表中读取）。
	 */
	public synchronized ArrayListObservable<ChatMsgEntity> getMessages(Context context, String gid)
	{
		// The same list object is returned for a gid on every call, so observers set by a screen
		// survive later calls.
		ArrayListObservable<ChatMsgEntity> messages = allMessages.get(gid);
		if(messages == null)
		{
			messages = new ArrayListObservable<ChatMsgEntity>();
			String localUid = getLocalUid(context);
			// With no local user, an empty list is cached, and history is not loaded for that gid
			// on later calls either, because the entry already exists.
			if(localUid != null)
				messages.putDataList(getTable(context).findHistory(localUid, gid), false);
			allMessages.put(gid, messages);
		}
		return messages;
	}

	/**
	 * 把一条群聊消息放入该群的消息列表并存入本地群聊记录表，然后通知观察者（聊天界面）。
	 */
	public synchronized void putMessage(Context context, String gid, ChatMsgEntity entity)
	{
		// A status that waited for this fingerprint is applied before the entity enters the list,
		// and the fingerprint leaves sentMessages because its status is now settled.
		Integer pending = pendingSendStatus.remove(entity.getFingerPrintOfProtocal());
		if(pending != null)
		{
			entity.setSendStatus(pending);
			sentMessages.remove(entity.getFingerPrintOfProtocal());
		}

		ArrayListObservable<ChatMsgEntity> messages = getMessages(context, gid);
		messages.getDataList().add(entity);
		String localUid = getLocalUid(context);
		// Without a local user, the message is kept in memory only.
		if(localUid != null)
			getTable(context).insertHistory(localUid, gid, entity);
		// Observers are told only after both the list and the table are updated.
		messages.notifyObserver(entity);
	}

	/**
	 * 清空内存中指定群的聊天消息（列表对象保留，聊天界面设置的观察者仍然有效；
	 * 本地群聊记录表中的记录由调用方处理）。
	 */
	public synchronized void removeMessage(String gid)
	{
		ArrayListObservable<ChatMsgEntity> messages = allMessages.get(gid);
		if(messages != null)
			messages.putDataList(null, true);
	}

	/** 记下一条已发出的群聊消息（收到应答或丢失通知时据此更新其发送状态） */
	public synchronized void addSentMessage(String fingerPrint, String gid)
	{
		sentMessages.put(fingerPrint, gid);
	}

	/**
	 * 更新一条已发出的群聊消息的发送状态（不是本类记下的指纹码时什么也不做）。
	 *
	 * @param sendStatus 1已送达，2发送失败
	 */
	public synchronized void updateSendStatus(Context context, String fingerPrint, int sendStatus)
	{
		// A fingerprint never recorded through addSentMessage, or one already settled, returns at
		// once with no change.
		String gid = sentMessages.get(fingerPrint);
		if(gid == null)
			return;
		ArrayListObservable<ChatMsgEntity> messages = getMessages(context, gid);
		// Linear scan of the group's list; the first entry whose fingerprint matches is updated.
		for(ChatMsgEntity entity : messages.getDataList())
		{
			if(fingerPrint.equals(entity.getFingerPrintOfProtocal()))
			{
				// Removed before the update, so a repeated status for the same fingerprint is
				// ignored from then on.
				sentMessages.remove(fingerPrint);
				entity.setSendStatus(sendStatus);
				String localUid = getLocalUid(context);
				if(localUid != null)
					getTable(context).updateHistory(localUid, entity);
				messages.notifyObserver(entity);
				return;
			}
		}
		// 文本消息是发送成功后才放入列表的，应答可能先到
		pendingSendStatus.put(fingerPrint, sendStatus);
	}

	private static String getLocalUid(Context context)
	{
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return localUser == null ? null : localUser.getUser_uid();
	}

	private static GroupChatHistoryTable getTable(Context context)
	{
		GroupChatHistoryTable table = GroupChatHistoryTable.getInstance(context);
		// Called on every lookup, so each read or write gets an opened table.
		table.open();
		return table;
	}
}
