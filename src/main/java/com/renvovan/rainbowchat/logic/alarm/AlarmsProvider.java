/*
 * Keeps the home message list in one observable list, plus a separate holder for the latest
 * world-channel item. Every add path runs getOrCreate, then loadDatasOnce, then updateContent,
 * save and finally sortAndNotify. Rows are keyed by message type plus dataId, so each conversation
 * has one row that is updated in place. Storage is per local uid and skipped while no user is set,
 * and the built-in rows are never saved. Used before setLocalUserInfo, nothing loads and new rows
 * live only in memory.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;

import com.eva.android.ArrayListObservable;
import com.eva.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Observer;

/**
 * 首页“消息”列表（各类会话提醒）的数据提供者。
 * <p>
 * 数据在内存中按“置顶优先、时间倒序”排列，每次改动都会存入本地数据库（按本地用户区分），
 * 并通知列表界面的观察者。世界频道（群id为"-1"）的消息不进列表，单独由{@link #getBBSAlarmData()}提供。
 */
public class AlarmsProvider
{
	/** 消息类型：加好友请求（验证提醒） */
	public final static int MESSAGE_TYPE_ADD_FRIEND_REQUEST = 1;
	/** 消息类型：加好友被拒绝 */
	public final static int MESSAGE_TYPE_ADD_FRIEND_BE_REJECT = 2;
	/** 消息类型：好友（含患者）聊天消息 */
	public final static int MESSAGE_TYPE_CHAT_MESSAGE = 4;
	/** 消息类型：帮助（系统内置） */
	public final static int MESSAGE_TYPE_HELP = 6;
	/** 消息类型：常见问题（系统内置） */
	public final static int MESSAGE_TYPE_QNA = 7;
	/** 消息类型：临时聊天消息 */
	public final static int MESSAGE_TYPE_TEMP_CHAT_MESSAGE = 8;
	/** 消息类型：群聊消息 */
	public final static int MESSAGE_TYPE_GROUP_CHAT_MESSAGE = 9;

	/**
	 * The application context, used for the table, the preferences and IMClientManager lookups.
	 */
	private Context context = null;

	/** 消息列表数据（始终是同一个列表对象，界面直接使用它） */
	private ArrayListObservable<AlarmMessageDto> alarmsData = new ArrayListObservable<AlarmMessageDto>();
	/** 世界频道最新一条消息 */
	private BBSAlarmData bbsAlarmData = new BBSAlarmData();
	/** 已加载数据所属的本地用户uid（换了用户就需重新加载） */
	private String loadedForUid = null;

	public AlarmsProvider(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * 加载本地用户的消息列表（同一用户只加载一次，换用户后自动重新加载）。
	 */
	public void loadDatasOnce()
	{
		String localUid = getLocalUid();
		// With no local user, nothing loads; the same uid means the list is already loaded. If uid
		// A was loaded and B logs in, the list is cleared and refilled for B.
		if(localUid == null || localUid.equals(loadedForUid))
			return;
		loadedForUid = localUid;

		// The same list object is emptied in place, so observers and adapters holding it see the
		// new contents.
		ArrayList<AlarmMessageDto> list = alarmsData.getDataList();
		list.clear();
		// Tells the world-channel observer the item is cleared; the history loop may set it again.
		bbsAlarmData.setData(null);
		for(AlarmMessageDto amd : getTable().findHistory(localUid))
		{
			// World-channel rows go to the holder instead of the list, and when there are several,
			// the last one read wins.
			if(isBBS(amd))
				bbsAlarmData.setData(amd);
			else
				list.add(amd);
		}
		// 系统内置的“帮助”和“常见问题”
		list.add(new AlarmMessageDto(MESSAGE_TYPE_HELP, "", "使用帮助", "新手入门与使用说明", 0, "0", false, 0, 0, null));
		// Built-in rows are added again on each load with date 0 and no pin, so after sorting they
		// sit below every timestamped row.
		list.add(new AlarmMessageDto(MESSAGE_TYPE_QNA, "", "常见问题", "使用中的常见问题解答", 0, "0", false, 0, 0, null));
		// null as the changed item marks a whole-list change.
		sortAndNotify(null);
	}

	public ArrayListObservable<AlarmMessageDto> getAlarmsData()
	{
		return alarmsData;
	}

	public BBSAlarmData getBBSAlarmData()
	{
		return bbsAlarmData;
	}

	/** 是否系统内置（不允许删除）的消息类型 */
	public static boolean isSystemDefineAlarm(int messageType)
	{
		return messageType == MESSAGE_TYPE_HELP || messageType == MESSAGE_TYPE_QNA;
	}

	//----------------------------------------------------------------------------------- 添加
	/**
	 * 收到好友（含患者）聊天消息时的提醒。
	 *
	 * @param unreadFlag 1表示新的未读消息，0表示已读
	 */
	public void addAChatMsgAlarm(RosterElementEntity friend, String msgContent, long serverTimeStamp, int msgType
			, int unreadFlag, int fromType, int toType)
	{
		// Keyed by the friend's uid; the title and extra object are refreshed with each message so
		// later nickname changes show.
		AlarmMessageDto amd = getOrCreate(MESSAGE_TYPE_CHAT_MESSAGE, friend.getUser_uid());
		amd.title = friend.getNickname();
		amd.extraObj = friend;
		amd.fromType = fromType;
		amd.toType = toType;
		updateContent(amd, parseMessageForShow(msgType, msgContent), serverTimeStamp, unreadFlag);
	}

	/**
	 * 本地用户发出好友（含患者）聊天消息后的提醒。
	 */
	public static void addChatMsgAlarmForLocal(Context context, RosterElementEntity friend, String msgContent
			, int msgType, int fromType, int toType)
	{
		// A timestamp of 0 makes updateContent use local time, and an unread flag of 0 leaves the
		// count unchanged.
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider()
				.addAChatMsgAlarm(friend, msgContent, 0, msgType, 0, fromType, toType);
	}

	/**
	 * 收到临时聊天消息时的提醒。
	 *
	 * @param serverTimeStamp 小于等于0时取本地时间
	 * @param unreadFlag 1表示新的未读消息，0表示已读
	 */
	public void addATempChatMsgAlarm(MsgBody4Guest body, long serverTimeStamp, int unreadFlag)
	{
		// Keyed by the sender's uid f.
		AlarmMessageDto amd = getOrCreate(MESSAGE_TYPE_TEMP_CHAT_MESSAGE, body.getF());
		amd.title = body.getNickName();
		amd.extraObj = body;
		amd.fromType = body.getFromType();
		amd.toType = body.getToType();
		updateContent(amd, parseMessageForShow(body.getTy(), body.getM()), serverTimeStamp, unreadFlag);
	}

	/**
	 * 本地用户发出临时聊天消息后的提醒（附加对象中的f为对方uid，以便点击后打开与对方的聊天）。
	 */
	public static void addATempChatMsgAlarmForLocal(Context context, int msgType, String toUid, String toNickname, String msgContent)
	{
		AlarmsProvider ap = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider();
		AlarmMessageDto amd = ap.getOrCreate(MESSAGE_TYPE_TEMP_CHAT_MESSAGE, toUid);
		// Title and body are filled only for a new row, so a row started by a received message
		// keeps what it already has.
		if(amd.extraObj == null)
		{
			amd.title = toNickname;
			amd.extraObj = MsgBody4Guest.constructGuestChatMsgBody(msgType, toUid, toNickname, ap.getLocalUid(), msgContent);
		}
		ap.updateContent(amd, parseMessageForShow(msgType, msgContent), 0, 0);
	}

	/**
	 * 群聊消息的提醒（收到的和本地发出的都用此方法，本地发出时unreadFlag为0）。
	 * 世界频道的消息放入{@link #getBBSAlarmData()}。
	 *
	 * @param gname 群名称，为null时保留原有名称
	 */
	public void addAGroupChatMsgAlarm(String gid, String gname, MsgBody4Group body, long serverTimeStamp, int unreadFlag)
	{
		String content = parseMessageForShow(body.getTy(), body.getM());
		if(GroupEntity.isWorldChat(gid))
		{
			AlarmMessageDto old = bbsAlarmData.getData();
			// The world-channel count adds up across messages. An old "3" plus 1 gives 4, and no
			// old item gives 0+1=1.
			int flag = (old == null ? 0 : CommonUtils.getIntValue(old.flagNum, 0)) + unreadFlag;
			AlarmMessageDto amd = new AlarmMessageDto(MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid, body.getNickName(), content
					, serverTimeStamp <= 0 ? ToolKits.getTimeStamp() : serverTimeStamp, String.valueOf(flag), false, 0, 0, body.getF());
			// A fresh DTO replaces the holder's data and notifies its observer; the main list is
			// not sorted or notified.
			bbsAlarmData.setData(amd);
			save(amd);
			return;
		}

		AlarmMessageDto amd = getOrCreate(MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid);
		// A given name always wins; a null name keeps the existing title, and a new row without
		// one falls back to the gid.
		if(gname != null || amd.title == null)
			amd.title = (gname != null ? gname : gid);
		amd.extraObj = gid;
		// Prefixes the sender's nickname when known, as in "Tom: hello".
		updateContent(amd, (body.getNickName() != null ? body.getNickName() + ": " : "") + content, serverTimeStamp, unreadFlag);
	}

	/**
	 * 收到加好友请求时的提醒（所有请求合并为一条“验证提醒”）。
	 */
	public void addAddFriendRequestAlarm(RosterElementEntity requester)
	{
		// The shared empty dataId folds all requests into one row; each call adds 1 unread and
		// shows the latest requester.
		AlarmMessageDto amd = getOrCreate(MESSAGE_TYPE_ADD_FRIEND_REQUEST, "");
		amd.title = "验证提醒";
		amd.extraObj = requester;
		updateContent(amd, requester.getNickname() + " 请求加您为好友", 0, 1);
	}

	/**
	 * 加好友请求被对方拒绝时的提醒。
	 */
	public void addAddFriendBeRejectAlarm(RosterElementEntity friend)
	{
		// One row per rejecting friend, adding 1 unread each time.
		AlarmMessageDto amd = getOrCreate(MESSAGE_TYPE_ADD_FRIEND_BE_REJECT, friend.getUser_uid());
		amd.title = friend.getNickname();
		amd.extraObj = friend;
		updateContent(amd, "拒绝了您的好友请求", 0, 1);
	}

	//----------------------------------------------------------------------------------- 修改与删除
	/** 好友聊天消息的未读数清零 */
	public void resetChatMessageFlagNum(String uid)
	{
		resetFlagNum(MESSAGE_TYPE_CHAT_MESSAGE, uid);
	}

	/** 临时聊天消息的未读数清零 */
	public void resetTempChatMessageFlagNum(String uid)
	{
		resetFlagNum(MESSAGE_TYPE_TEMP_CHAT_MESSAGE, uid);
	}

	/** 群聊消息（含世界频道）的未读数清零 */
	public void resetGroupChatMessageFlagNum(String gid)
	{
		AlarmMessageDto bbs = bbsAlarmData.getData();
		// The world channel is always reset, saved and pushed to its observer, even if already 0;
		// a world gid with no holder data falls through to resetFlagNum, which finds no row.
		if(GroupEntity.isWorldChat(gid) && bbs != null)
		{
			bbs.flagNum = "0";
			bbsAlarmData.setData(bbs);
			save(bbs);
		}
		else
			resetFlagNum(MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid);
	}

	/** 设置为已读（未读数清零）或未读（未读数至少为1） */
	public void setupReadOrUnread(Context context, AlarmMessageDto amd, boolean read)
	{
		// Marking unread keeps an existing positive count and turns 0 or an unparsable value into
		// "1"; the row is saved and re-sorted either way.
		if(read)
			amd.flagNum = "0";
		else if(CommonUtils.getIntValue(amd.flagNum, 0) <= 0)
			amd.flagNum = "1";
		save(amd);
		sortAndNotify(amd);
	}

	/**
	 * 置顶或取消置顶（群聊、好友聊天的置顶设置同时存入首选项，与聊天设置界面的开关一致）。
	 */
	public void setAlwaysTop(Context context, boolean alwaysTop, AlarmMessageDto amd)
	{
		// Writing the preference means a deleted friend or group row that is later recreated by
		// getOrCreate comes back pinned; other types change only the row.
		if(amd.messageType == MESSAGE_TYPE_GROUP_CHAT_MESSAGE)
			PreferencesToolkits.setGroupTopToneOpen(context, alwaysTop, amd.dataId);
		else if(amd.messageType == MESSAGE_TYPE_CHAT_MESSAGE)
			PreferencesToolkits.setFriendTopToneOpen(context, alwaysTop, amd.dataId);
		amd.alwaysTop = alwaysTop;
		save(amd);
		sortAndNotify(amd);
	}

	/**
	 * 按数据id置顶或取消置顶（还没有该会话时，以后建立时会按首选项中的设置置顶）。
	 */
	public void setAlwaysTopById(Context context, boolean alwaysTop, String dataId, int messageType)
	{
		// Touches no preference, and does nothing when no row exists yet.
		AlarmMessageDto amd = find(messageType, dataId);
		if(amd != null)
		{
			amd.alwaysTop = alwaysTop;
			save(amd);
			sortAndNotify(amd);
		}
	}

	/** 删除指定位置的消息 */
	public void removeAlarm(Context context, int index, boolean notify)
	{
		// The index refers to the current sorted list. With notify false, observers are not told
		// and the caller must notify.
		AlarmMessageDto amd = alarmsData.getDataList().remove(index);
		delete(amd);
		if(notify)
			alarmsData.notifyObserver(amd);
	}

	/** 删除与某好友的聊天消息提醒 */
	public void removeFriendChatMessageAlarm(String uid)
	{
		remove(MESSAGE_TYPE_CHAT_MESSAGE, uid);
	}

	/** 删除某群的聊天消息提醒 */
	public void removeGroupChatMessageAlarm(String gid)
	{
		remove(MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid);
	}

	/** 群名称修改后同步更新其消息提醒的标题 */
	public void updateGroupChatName(String gid, String newName)
	{
		AlarmMessageDto amd = find(MESSAGE_TYPE_GROUP_CHAT_MESSAGE, gid);
		if(amd != null)
		{
			amd.title = newName;
			save(amd);
			sortAndNotify(amd);
		}
	}

	//----------------------------------------------------------------------------------- 内部方法
	private String getLocalUid()
	{
		RosterElementEntity local = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return local == null ? null : local.getUser_uid();
	}

	private AlarmsHistoryTable getTable()
	{
		// The table is opened on each access before use.
		AlarmsHistoryTable table = AlarmsHistoryTable.getInstance(context);
		table.open();
		return table;
	}

	private static boolean isBBS(AlarmMessageDto amd)
	{
		return amd.messageType == MESSAGE_TYPE_GROUP_CHAT_MESSAGE && GroupEntity.isWorldChat(amd.dataId);
	}

	private AlarmMessageDto find(int messageType, String dataId)
	{
		for(AlarmMessageDto amd : alarmsData.getDataList())
		{
			// Linear search for the first match on type and id; every row's dataId must be
			// non-null because equals is called on it.
			if(amd.messageType == messageType && amd.dataId.equals(dataId))
				return amd;
		}
		return null;
	}

	/** 取已有的会话提醒，没有则新建一条并放入列表（置顶与否取首选项中的设置） */
	private AlarmMessageDto getOrCreate(int messageType, String dataId)
	{
		// 先确保已加载过本用户的历史数据，免得新消息先到时历史数据被漏掉
		loadDatasOnce();
		AlarmMessageDto amd = find(messageType, dataId);
		if(amd == null)
		{
			// New friend and group rows take their pin from preferences; other types start
			// unpinned.
			boolean top = false;
			if(messageType == MESSAGE_TYPE_CHAT_MESSAGE)
				top = PreferencesToolkits.isFriendTopToneOpen(context, dataId);
			else if(messageType == MESSAGE_TYPE_GROUP_CHAT_MESSAGE)
				top = PreferencesToolkits.isGroupTopToneOpen(context, dataId);
			// A new row starts with 0 unread and date 0 and is appended unsorted; the caller's
			// updateContent then sorts it.
			amd = new AlarmMessageDto(messageType, dataId, null, null, 0, "0", top, 0, 0, null);
			alarmsData.getDataList().add(amd);
		}
		return amd;
	}

	/** 更新内容、时间和未读数，然后存库、排序并通知界面 */
	private void updateContent(AlarmMessageDto amd, String content, long serverTimeStamp, int unreadFlag)
	{
		amd.msgContent = content;
		amd.date = (serverTimeStamp <= 0 ? ToolKits.getTimeStamp() : serverTimeStamp);
		// The count is stored as a string, parsed with a default of 0 and incremented, so "2" plus
		// 1 gives "3".
		amd.flagNum = String.valueOf(CommonUtils.getIntValue(amd.flagNum, 0) + unreadFlag);
		save(amd);
		sortAndNotify(amd);
	}

	private void resetFlagNum(int messageType, String dataId)
	{
		AlarmMessageDto amd = find(messageType, dataId);
		// Saves and notifies only when the count is not already 0.
		if(amd != null && CommonUtils.getIntValue(amd.flagNum, 0) != 0)
		{
			amd.flagNum = "0";
			save(amd);
			sortAndNotify(amd);
		}
	}

	private void remove(int messageType, String dataId)
	{
		AlarmMessageDto amd = find(messageType, dataId);
		if(amd != null)
		{
			alarmsData.getDataList().remove(amd);
			delete(amd);
			alarmsData.notifyObserver(amd);
		}
	}

	private void save(AlarmMessageDto amd)
	{
		String localUid = getLocalUid();
		// With no user the change stays in memory, and built-in rows are never written.
		if(localUid != null && !isSystemDefineAlarm(amd.messageType))
			getTable().insertOrUpdateHistory(localUid, amd);
	}

	private void delete(AlarmMessageDto amd)
	{
		String localUid = getLocalUid();
		if(localUid != null)
			getTable().deleteHistory(localUid, amd.messageType, amd.dataId);
	}

	/** 置顶的在前，其余按时间倒序 */
	private void sortAndNotify(AlarmMessageDto changed)
	{
		Collections.sort(alarmsData.getDataList(), new Comparator<AlarmMessageDto>()
		{
			@Override
			public int compare(AlarmMessageDto a, AlarmMessageDto b)
			{
				// Pinned rows first; within each group the newer date comes first, so 200 sorts
				// before 100. Collections.sort is stable, so equal dates keep their order.
				if(a.alwaysTop != b.alwaysTop)
					return a.alwaysTop ? -1 : 1;
				return a.date == b.date ? 0 : (a.date > b.date ? -1 : 1);
			}
		});
		alarmsData.notifyObserver(changed);
	}

	/** 消息内容在列表中的显示文字 */
	public static String parseMessageForShow(int msgType, String msgContent)
	{
		// Media types map to fixed labels; any other type, including 0, shows the raw content.
		switch(msgType)
		{
			case 1:
				return "[图片]";
			case 2:
				return "[语音]";
			case 3:
			case 4:
				return "[礼物]";
			case 5:
				return "[文件]";
			default:
				return msgContent;
		}
	}

	/**
	 * 首页消息列表中的一条会话提醒。
	 */
	public static class AlarmMessageDto
	{
		/**
		 * The enclosing provider writes these private fields directly; outside code only reads
		 * them through the getters.
		 */
		private int messageType;
		/** 所属对象的id：好友uid、群id、临时聊天对方uid（只有一条的类型为空串） */
		private String dataId;
		private String title;
		private String msgContent;
		/** 时间戳（毫秒） */
		private long date;
		/** 未读数 */
		private String flagNum;
		private boolean alwaysTop;
		private int fromType;
		private int toType;
		/**
		 * 附加对象：好友类消息为RosterElementEntity，临时聊天为MsgBody4Guest（f为对方uid），
		 * 群聊为群id，世界频道为发送者uid。
		 */
		private Object extraObj;

		public AlarmMessageDto(int messageType, String dataId, String title, String msgContent, long date
				, String flagNum, boolean alwaysTop, int fromType, int toType, Object extraObj)
		{
			this.messageType = messageType;
			this.dataId = dataId;
			this.title = title;
			this.msgContent = msgContent;
			this.date = date;
			this.flagNum = flagNum;
			this.alwaysTop = alwaysTop;
			this.fromType = fromType;
			this.toType = toType;
			this.extraObj = extraObj;
		}

		public int getMessageType() {
			return messageType;
		}

		public String getDataId() {
			return dataId;
		}

		public String getTitle() {
			return title;
		}

		public String getMsgContent() {
			return msgContent;
		}

		public long getDate() {
			return date;
		}

		/** 用于显示的时间 */
		public String getDateHuman() {
			// Date 0, as on the built-in rows, shows as empty.
			return date <= 0 ? "" : OfflineMsgDTO.getTimeStringAutoShort(new Date(date));
		}

		public String getFlagNum() {
			return flagNum;
		}

		public boolean isAlwaysTop() {
			return alwaysTop;
		}

		public int getFromType() {
			return fromType;
		}

		public int getToType() {
			return toType;
		}

		public Object getExtraObj() {
			return extraObj;
		}

		public Object getExtraObj_for_tempChatMessage() {
			return extraObj;
		}

		public Object getExtraObj_for_reviceMessage() {
			return extraObj;
		}

		/**
		 * Casts without a check, so it suits only rows whose extra object is a
		 * RosterElementEntity; a group row's String extra would throw ClassCastException.
		 */
		public RosterElementEntity getExtraObj_for_addFriendBeReject() {
			return (RosterElementEntity)extraObj;
		}

		public Object getExtraObj_for_groupChatMessage() {
			return extraObj;
		}
	}

	/**
	 * 世界频道最新一条消息的持有者（数据变化时通知观察者，通知的数据为该消息或null）。
	 */
	public static class BBSAlarmData
	{
		private AlarmMessageDto data = null;
		/**
		 * Holds one observer; setting another replaces it.
		 */
		private Observer observer = null;

		public void setObserver(Observer observer)
		{
			this.observer = observer;
		}

		public AlarmMessageDto getData()
		{
			return data;
		}

		/**
		 * Notifies even when the same object is set again, which is how
		 * resetGroupChatMessageFlagNum pushes a changed count.
		 */
		private void setData(AlarmMessageDto data)
		{
			this.data = data;
			if(observer != null)
				observer.update(null, data);
		}
	}
}
