/*
 * Keeps one observable message list per chat partner, keyed by the partner's uid, and backs it
 * with the local chat history table. getMessages creates a list once per uid and fills it from the
 * table on first access. putMessage appends to that list, persists the entry and notifies
 * observers. A send status that arrives before its message is parked by fingerprint in
 * pendingSendStatus and applied when putMessage later receives the matching entry. All public
 * methods are synchronized on the provider.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.util.HashMap;

/**
 * 好友（含临时聊天）聊天消息的数据提供者：每个聊天对象一个消息列表（key为对方uid），
 * 首次取某人的消息时从本地聊天记录表中读取（程序重启后记录仍在），之后新消息放入列表的同时存入该表。
 */
public class MessagesProvider
{
	/** 与各人的聊天消息（key为对方uid） */
	private HashMap<String, ArrayListObservable<ChatMsgEntity>> allMessages = new HashMap<String, ArrayListObservable<ChatMsgEntity>>();
	/** 应答先于消息放入列表到达时，暂存的发送状态：指纹码 -> 发送状态 */
	private HashMap<String, Integer> pendingSendStatus = new HashMap<String, Integer>();

	public MessagesProvider()
	{
	}

	/**
	 * 取与指定用户的聊天消息（同一uid始终返回同一个列表对象，还没读取过时从本地聊天记录表中读取）。
	 */
	public synchronized ArrayListObservable<ChatMsgEntity> getMessages(Context context, String friendUid)
	{
		ArrayListObservable<ChatMsgEntity> messages = allMessages.get(friendUid);
		if(messages == null)
		{
			messages = new ArrayListObservable<ChatMsgEntity>();
			String localUid = getLocalUid(context);
			// When the local user or the friend uid is unknown, the list starts empty but is still
			// cached. Such a list is not reloaded from the table later.
			if(localUid != null && friendUid != null)
				messages.putDataList(getTable(context).findHistory(localUid, friendUid), false);
			// The cached list object is what chat screens observe, so it is never replaced;
			// removeMessage only clears its contents.
			allMessages.put(friendUid, messages);
		}
		return messages;
	}

	/**
	 * 把一条聊天消息放入与该用户的消息列表并存入本地聊天记录表，然后通知观察者（聊天界面）。
	 */
	public synchronized void putMessage(Context context, String friendUid, ChatMsgEntity entity)
	{
		// Each parked status is removed as it is applied, so it is used once. Entries with no
		// fingerprint, such as system notices, skip the lookup.
		Integer pending = (entity.getFingerPrintOfProtocal() == null ? null : pendingSendStatus.remove(entity.getFingerPrintOfProtocal()));
		if(pending != null)
			entity.setSendStatus(pending);
		ArrayListObservable<ChatMsgEntity> messages = getMessages(context, friendUid);
		// The entry is added in memory first, then persisted, and observers are told last, so they
		// see a list that already holds the entry.
		messages.getDataList().add(entity);
		String localUid = getLocalUid(context);
		if(localUid != null && friendUid != null)
			getTable(context).insertHistory(localUid, friendUid, entity);
		messages.notifyObserver(entity);
	}

	/** 暂存一条还没放入列表的已发消息的发送状态（放入列表时使用） */
	public synchronized void putPendingSendStatus(String fingerPrint, int sendStatus)
	{
		// A second status for the same fingerprint overwrites the first; only the latest one is
		// applied.
		pendingSendStatus.put(fingerPrint, sendStatus);
	}

	/**
	 * 清空内存中与指定用户的聊天消息（列表对象保留，聊天界面设置的观察者仍然有效；
	 * 本地聊天记录表中的记录由调用方处理）。
	 */
	public synchronized void removeMessage(String friendUid)
	{
		ArrayListObservable<ChatMsgEntity> messages = allMessages.get(friendUid);
		if(messages != null)
			messages.putDataList(null, true);
	}

	private static String getLocalUid(Context context)
	{
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return localUser == null ? null : localUser.getUser_uid();
	}

	private static ChatHistoryTable getTable(Context context)
	{
		// open() is called on every access, so callers always receive an opened table.
		ChatHistoryTable table = ChatHistoryTable.getInstance(context);
		table.open();
		return table;
	}
}
