/*
 * Persists the home message list per local account. findHistory rebuilds AlarmMessageDto objects
 * newest first, and insertOrUpdateHistory first tries an update on the unique key, inserting only
 * when no row matched. The delete methods remove rows by that same key. The extra object is stored
 * as text, raw for strings and JSON otherwise, and parseExtra turns it back by alarm type. open()
 * from TableRoot must run before any call, since db is null until then.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;

import java.util.ArrayList;

/**
 * 首页“消息”列表（AlarmsProvider中的各条会话提醒）的本地存储表，按本地用户区分。
 * 每条记录由（本地用户uid, 消息类型, 数据id）唯一确定。
 */
public class AlarmsHistoryTable extends TableRoot
{
	public final static String TABLE_NAME = "alarms_history";

	public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", acount_uid TEXT NOT NULL"
			+ ", alarm_type INTEGER NOT NULL"
			+ ", data_id TEXT NOT NULL"
			+ ", title TEXT"
			+ ", alarm_content TEXT"
			+ ", alarm_time INTEGER"
			+ ", flag_num TEXT"
			+ ", always_top INTEGER"
			+ ", from_type INTEGER"
			+ ", to_type INTEGER"
			+ ", extra TEXT"
			+ ", UNIQUE(acount_uid, alarm_type, data_id))";

	private static AlarmsHistoryTable instance = null;

	private final Gson gson = new Gson();

	public static synchronized AlarmsHistoryTable getInstance(Context context)
	{
		// A new instance is made only when none exists or a different application context arrives;
		// otherwise every caller shares one instance and its opened db.
		if(instance == null || instance.context != context.getApplicationContext())
			instance = new AlarmsHistoryTable(context);
		return instance;
	}

	private AlarmsHistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * 读取指定本地用户的全部消息提醒。
	 */
	public synchronized ArrayList<AlarmMessageDto> findHistory(String acountUid)
	{
		ArrayList<AlarmMessageDto> list = new ArrayList<AlarmMessageDto>();
		// Rows are ordered newest first by alarm_time. The cursor indices below follow this
		// projection's order, so adding a column means shifting them.
		Cursor c = db.query(TABLE_NAME
				, new String[]{"alarm_type", "data_id", "title", "alarm_content", "alarm_time"
						, "flag_num", "always_top", "from_type", "to_type", "extra"}
				, "acount_uid=?", new String[]{acountUid}, null, null, "alarm_time DESC");
		try
		{
			while(c.moveToNext())
			{
				int type = c.getInt(0);
				// always_top reads as true only for a stored 1, matching the 1/0 written by
				// insertOrUpdateHistory.
				list.add(new AlarmMessageDto(type, c.getString(1), c.getString(2), c.getString(3)
						, c.getLong(4), c.getString(5), c.getInt(6) == 1, c.getInt(7), c.getInt(8)
						, parseExtra(type, c.getString(9))));
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/**
	 * 保存一条消息提醒（已存在则更新）。
	 */
	public synchronized void insertOrUpdateHistory(String acountUid, AlarmMessageDto amd)
	{
		ContentValues cv = new ContentValues();
		cv.put("title", amd.getTitle());
		cv.put("alarm_content", amd.getMsgContent());
		cv.put("alarm_time", amd.getDate());
		cv.put("flag_num", amd.getFlagNum());
		cv.put("always_top", amd.isAlwaysTop() ? 1 : 0);
		cv.put("from_type", amd.getFromType());
		cv.put("to_type", amd.getToType());
		Object extra = amd.getExtraObj();
		// A String extra is stored verbatim and anything else as JSON; null stays null.
		cv.put("extra", extra == null ? null : (extra instanceof String ? (String)extra : gson.toJson(extra)));

		String[] args = new String[]{acountUid, String.valueOf(amd.getMessageType()), amd.getDataId()};
		// The key columns are added to cv only for the insert, so an update never rewrites them.
		// The UNIQUE constraint keeps at most one row per account, type and data id.
		if(db.update(TABLE_NAME, cv, "acount_uid=? AND alarm_type=? AND data_id=?", args) <= 0)
		{
			cv.put("acount_uid", acountUid);
			cv.put("alarm_type", amd.getMessageType());
			cv.put("data_id", amd.getDataId());
			db.insert(TABLE_NAME, null, cv);
		}
	}

	/**
	 * 删除一条消息提醒。
	 */
	public synchronized void deleteHistory(String acountUid, int alarmType, String dataId)
	{
		// Deletes at most one row, since the three columns form the unique key. A missing row
		// simply deletes nothing.
		db.delete(TABLE_NAME, "acount_uid=? AND alarm_type=? AND data_id=?"
				, new String[]{acountUid, String.valueOf(alarmType), dataId});
	}

	/**
	 * 删除与某好友的聊天消息提醒。
	 */
	public void deleteHistoryForFriendChat(String acountUid, String friendUid)
	{
		deleteHistory(acountUid, AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE, friendUid);
	}

	/**
	 * 删除某群的聊天消息提醒。
	 */
	public void deleteHistoryForGroupChat(String acountUid, String gid)
	{
		deleteHistory(acountUid, AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid);
	}

	/** 附加对象按消息类型还原：好友类为RosterElementEntity，临时聊天为MsgBody4Guest，其它为字符串 */
	private Object parseExtra(int type, String extra)
	{
		// A null column yields null for every type without calling Gson.
		if(extra == null)
			return null;
		switch(type)
		{
			case AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_REQUEST:
			case AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_BE_REJECT:
			case AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE:
				return gson.fromJson(extra, RosterElementEntity.class);
			case AlarmsProvider.MESSAGE_TYPE_TEMP_CHAT_MESSAGE:
				return gson.fromJson(extra, MsgBody4Guest.class);
			default:
				return extra;
		}
	}
}
