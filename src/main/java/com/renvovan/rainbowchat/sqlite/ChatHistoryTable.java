/*
 * Keeps chat messages as JSON rows keyed by local account and chat id. The tableName field and
 * createSQL let GroupChatHistoryTable run the same queries on its own table. Rows are read back in
 * insertion order by the auto-increment _id, and the positional delete uses that same order, so a
 * position in findHistory's list maps to a row. updateHistory rewrites a message in place by
 * fingerprint, as MessageQoSEventListener does after a status change. open() must run first.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 好友（含临时聊天）聊天记录的本地存储表，按本地用户和对方uid区分。
 * 每条消息以ChatMsgEntity的JSON形式存放，有指纹码的消息可按指纹码更新。
 */
public class ChatHistoryTable extends TableRoot
{
	public final static String TABLE_NAME = "chat_history";

	/**
	 * Built from the shared template, so the group table's schema matches this one apart from its
	 * name.
	 */
	public final static String CREATE_SQL = createSQL(TABLE_NAME);

	private static ChatHistoryTable instance = null;

	private final Gson gson = new Gson();
	private String tableName = null;

	public static synchronized ChatHistoryTable getInstance(Context context)
	{
		// Always builds the friend table; the group table keeps its own singleton in
		// GroupChatHistoryTable.
		if(instance == null || instance.context != context.getApplicationContext())
			instance = new ChatHistoryTable(context, TABLE_NAME);
		return instance;
	}

	protected ChatHistoryTable(Context context, String tableName)
	{
		super(context);
		this.tableName = tableName;
	}

	/** 建表语句（群聊记录表与本表结构相同） */
	protected static String createSQL(String tableName)
	{
		return "CREATE TABLE " + tableName + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", acount_uid TEXT NOT NULL"
				+ ", chat_id TEXT NOT NULL"
				+ ", finger_print TEXT"
				+ ", history_time INTEGER"
				+ ", msg_json TEXT)";
	}

	/**
	 * 保存一条聊天消息。
	 *
	 * @param acountUid 本地用户uid
	 * @param chatId 对方uid（群聊记录表中为群id）
	 */
	public synchronized void insertHistory(String acountUid, String chatId, ChatMsgEntity entity)
	{
		ContentValues cv = new ContentValues();
		cv.put("acount_uid", acountUid);
		cv.put("chat_id", chatId);
		cv.put("finger_print", entity.getFingerPrintOfProtocal());
		// history_time is the local save time, not the message's own time; reads order by _id
		// instead.
		cv.put("history_time", ToolKits.getTimeStamp());
		cv.put("msg_json", gson.toJson(entity));
		db.insert(tableName, null, cv);
	}

	/**
	 * 按指纹码更新一条已保存的聊天消息（如发送状态变化后）。
	 */
	public synchronized void updateHistory(String acountUid, ChatMsgEntity entity)
	{
		// Messages without a fingerprint cannot be matched, so they are left untouched. The match
		// spans all chats of the account, since chat_id is not part of the condition.
		if(entity.getFingerPrintOfProtocal() == null)
			return;
		ContentValues cv = new ContentValues();
		cv.put("msg_json", gson.toJson(entity));
		db.update(tableName, cv, "acount_uid=? AND finger_print=?"
				, new String[]{acountUid, entity.getFingerPrintOfProtocal()});
	}

	/**
	 * 读取与对方的全部聊天消息（按保存的先后顺序）。
	 */
	public synchronized ArrayList<ChatMsgEntity> findHistory(String acountUid, String chatId)
	{
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		Cursor c = db.query(tableName, new String[]{"msg_json"}, "acount_uid=? AND chat_id=?"
				, new String[]{acountUid, chatId}, null, null, "_id ASC");
		try
		{
			while(c.moveToNext())
				list.add(gson.fromJson(c.getString(0), ChatMsgEntity.class));
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/**
	 * 删除与对方的全部聊天消息。
	 */
	public synchronized void deleteHistory(String acountUid, String chatId)
	{
		db.delete(tableName, "acount_uid=? AND chat_id=?", new String[]{acountUid, chatId});
	}

	/**
	 * 删除与对方的第index条聊天消息（按保存的先后顺序，即findHistory读出的列表中的下标）。
	 */
	public synchronized void deleteHistory(String acountUid, String chatId, int index)
	{
		// Example: index 0 deletes the chat's oldest row and index 2 the third, because the
		// subquery orders by _id just as findHistory does. An index past the end selects no _id
		// and deletes nothing.
		db.delete(tableName, "_id=(SELECT _id FROM " + tableName + " WHERE acount_uid=? AND chat_id=? ORDER BY _id LIMIT 1 OFFSET ?)"
				, new String[]{acountUid, chatId, String.valueOf(index)});
	}
}
