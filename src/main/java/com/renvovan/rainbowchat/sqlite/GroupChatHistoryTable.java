/*
 * Reuses every query of ChatHistoryTable against its own table, with chatId holding a group id;
 * only its singleton differs.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;

/**
 * 群聊聊天记录的本地存储表，按本地用户和群id区分（与好友聊天记录表结构和用法相同，chatId为群id）。
 */
public class GroupChatHistoryTable extends ChatHistoryTable
{
	public final static String TABLE_NAME = "group_chat_history";

	public final static String CREATE_SQL = createSQL(TABLE_NAME);

	/**
	 * Hides the parent's instance field, so the friend and group tables are separate singletons.
	 */
	private static GroupChatHistoryTable instance = null;

	public static synchronized GroupChatHistoryTable getInstance(Context context)
	{
		if(instance == null || instance.context != context.getApplicationContext())
			instance = new GroupChatHistoryTable(context);
		return instance;
	}

	private GroupChatHistoryTable(Context context)
	{
		super(context, TABLE_NAME);
	}
}
