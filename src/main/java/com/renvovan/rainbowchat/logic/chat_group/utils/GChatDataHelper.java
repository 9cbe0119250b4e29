/*
 * Keeps the local group chat history and the home-page message list up to date for incoming
 * messages, server group notices and messages the local user sends. An incoming message becomes a
 * ChatMsgEntity and is stored through the groups messages provider. The user is then prompted only
 * when that group's chat screen is not in front, and an alarm entry is added or updated with the
 * unread count that matches. A system notice is parsed from JSON, applied to the cached group list
 * according to its kind, and then appended as a system message through addSystemInfo. When a group
 * name is unknown, a background task reloads the group list and renames the alarm entry
 * afterwards.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 群聊的聊天信息存放帮助类：把收到的、本地发出的群聊消息和群内系统通知放入群聊消息列表
 * （同时存入本地群聊记录表），并加入首页消息提醒、按需提示。
 */
public class GChatDataHelper
{
	/**
	 * Used only for the warning logged when a notice kind is not recognised.
	 */
	private final static String TAG = GChatDataHelper.class.getSimpleName();

	/** 群系统通知类型：有人加入 */
	public final static int SYS_NOTICE_MEMBERS_ADDED = 1;
	/** 群系统通知类型：有人被移出 */
	public final static int SYS_NOTICE_MEMBERS_REMOVED = 2;
	/** 群系统通知类型：有人退群 */
	public final static int SYS_NOTICE_MEMBER_QUIT = 3;
	/** 群系统通知类型：群名称被修改 */
	public final static int SYS_NOTICE_NAME_CHANGED = 4;
	/** 群系统通知类型：群公告被修改 */
	public final static int SYS_NOTICE_NOTICE_CHANGED = 5;
	/** 群系统通知类型：群被解散 */
	public final static int SYS_NOTICE_DISMISSED = 6;

	/**
	 * 把收到的一条群聊消息加入本地，并按需提示和加入首页消息提醒。
	 *
	 * @param gid 群id
	 * @param gname 群名称，为null时取群列表缓存中的名称
	 * @param msgBody 消息体
	 * @param serverTimeStamp 消息服务器端时间戳（小于等于0时取本地时间）
	 * @param vibrate 是否进行新消息提示（通知栏）
	 * @param promptSound 是否播放提示音
	 */
	public static void addChatMessageData(Context ctx, String gid, String gname, MsgBody4Group msgBody
			, long serverTimeStamp, boolean vibrate, boolean promptSound)
	{
		IMClientManager imc = MyApplication.getInstance(ctx).getIMClientManager();
		// The cache lookup can still return null when the group list has not been loaded yet; the
		// last step of this method handles that case.
		if(gname == null)
			gname = getGroupNameFromCache(ctx, gid);

		// A server timestamp of 0 or below falls back to the local clock for the stored message.
		// The alarm entry further down still receives the raw serverTimeStamp.
		ChatMsgEntity entity = ChatDataHelper.prepareRecievedMessage(msgBody.getM(), msgBody.getNickName(), ctx
				, serverTimeStamp <= 0 ? ToolKits.getTimeStamp() : serverTimeStamp, msgBody.getTy());
		// 群聊消息记下发送者uid（点击头像时查看其信息）
		entity.setUidForBBSCome(msgBody.getF());
		// The message is stored before any prompt, so it is already in the list if the user opens
		// the chat from the notification.
		imc.getGroupsMessagesProvider().putMessage(ctx, gid, entity);

		// 本群的聊天界面不在前台时才提示，并计为未读
		boolean inFront = gid.equals(imc.getCurrentFrontGroupChattingGid());
		// Besides the front-screen check there are three more conditions: the caller's vibrate
		// flag, the app-wide tone switch and this group's own tone switch. All four must allow it.
		if(!inFront && vibrate && PreferencesToolkits.isAPPMsgToneOpen(ctx) && PreferencesToolkits.isGroupMsgToneOpen(ctx, gid))
		{
			// promptSound controls only the sound. For example, vibrate=true and promptSound=false
			// still shows the notification, but silently.
			if(promptSound)
				PromtHelper.messagePromt(ctx);
			// With no known name, the notification title falls back to the gid.
			NotificationPromptHelper.showAGroupChatMsgNotivication(ctx, msgBody.getTy(), msgBody.getM(), gid
					, gname == null ? gid : gname, msgBody.getNickName());
		}

		// The last argument is the unread increment: 1 when the chat is not in front, 0 when it
		// is.
		imc.getAlarmsProvider().addAGroupChatMsgAlarm(gid, gname, msgBody, serverTimeStamp, inFront ? 0 : 1);
		// This runs after the alarm entry exists, so the later rename in loadGroupNameAsync has an
		// entry to update.
		if(gname == null)
			loadGroupNameAsync(ctx, gid);
	}

	/**
	 * 处理服务端发来的群系统通知（typeu 46），数据为JSON：{kind, opUid, opNick, text, group}，
	 * kind见本类SYS_NOTICE_*常量，text为加入或移出的成员昵称、新群名称或新公告，
	 * group为本地用户看到的最新群信息（GroupEntity）。
	 */
	public static void processGroupSysNotice(Context ctx, String dataContent)
	{
		// Gson fills GroupSysNotice fields by matching JSON names. A kind absent from the JSON
		// stays 0, which falls to the default branch.
		GroupSysNotice n = new Gson().fromJson(dataContent, GroupSysNotice.class);
		IMClientManager imc = MyApplication.getInstance(ctx).getIMClientManager();
		GroupsProvider gp = imc.getGroupsProvider();
		GroupEntity g = n.group;
		// The gid is taken from the embedded group, so every notice kind relies on the group
		// object being present.
		String gid = g.getG_id();

		String text = null;
		switch(n.kind)
		{
			// putGroup is used here rather than updateGroup because the local user may be one of
			// the new members and may not have this group cached yet.
			case SYS_NOTICE_MEMBERS_ADDED:
				// 新加入的人（包括本人）也要把群放入群列表
				gp.putGroup(g);
				text = n.opNick + "邀请" + n.text + "加入了群聊";
				break;
			case SYS_NOTICE_MEMBERS_REMOVED:
				// The group entity reflects the local user's view. If the local user is no longer
				// a member, the removal concerned them, so the group is dropped from the list and
				// the message is worded for them.
				if(!g.myselfIsInGroup())
				{
					gp.remove(gid);
					text = "您已被" + n.opNick + "移出本群";
				}
				else
				{
					gp.updateGroup(g);
					text = n.text + "被" + n.opNick + "移出了本群";
				}
				break;
			case SYS_NOTICE_MEMBER_QUIT:
				gp.updateGroup(g);
				text = n.opNick + "退出了本群";
				break;
			case SYS_NOTICE_NAME_CHANGED:
				gp.updateGroup(g);
				imc.getAlarmsProvider().updateGroupChatName(gid, g.getG_name());
				text = n.opNick + "修改群名称为“" + g.getG_name() + "”";
				break;
			// Only the cache is refreshed; text stays null, so no system message or alarm entry is
			// added for a notice change.
			case SYS_NOTICE_NOTICE_CHANGED:
				gp.updateGroup(g);
				break;
			case SYS_NOTICE_DISMISSED:
				// The group is removed from the list, but the system message is still written to
				// this gid's history below.
				gp.remove(gid);
				text = "本群已被群主" + n.opNick + "解散";
				break;
			// Unknown kinds leave the cache untouched and text null, so nothing is shown.
			default:
				Log.w(TAG, "未知的群系统通知：" + dataContent);
				break;
		}
		// Notices from the server count as unread. The group's current name from the notice is
		// passed so the alarm entry shows it.
		if(text != null)
			addSystemInfo(ctx, gid, g.getG_name(), text, true);
	}

	/**
	 * 本地用户修改群名称后，在群聊中加一条系统消息。
	 */
	public static void addSystemInfo_groupNameChangedForLocalUser(Context ctx, String gid, String newGroupName)
	{
		// unread is false because the local user made the change themselves.
		addSystemInfo(ctx, gid, newGroupName, "您修改群名称为“" + newGroupName + "”", false);
	}

	/**
	 * 在群聊中加一条系统消息，并计入首页消息提醒。
	 *
	 * @param gname 群名称，为null时保留首页消息中原有的名称
	 * @param unread true表示计为未读（本群聊天界面在前台时不计）
	 */
	public static void addSystemInfo(Context ctx, String gid, String gname, String text, boolean unread)
	{
		IMClientManager imc = MyApplication.getInstance(ctx).getIMClientManager();
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_SYSTEM(text);
		// System text goes into the same per-group history as normal messages.
		imc.getGroupsMessagesProvider().putMessage(ctx, gid, entity);

		// Example: unread=true while this group's chat is in front gives an increment of 0.
		// Unread=true with another screen in front gives 1.
		boolean inFront = gid.equals(imc.getCurrentFrontGroupChattingGid());
		// The alarm entry uses a body built on the spot with type 0, sender "0", the gid and the
		// text, and timestamp 0.
		imc.getAlarmsProvider().addAGroupChatMsgAlarm(gid, gname
				, MsgBody4Group.constructGroupChatMsgBody(0, "0", null, gid, text), 0, unread && !inFront ? 1 : 0);
	}

	/**
	 * 本地发出的文本消息放入群聊消息列表。
	 */
	public static void addMsgItemToChat_TO_TEXT(Context ctx, String gid, String text, String fingerPrint)
	{
		// The fingerprint is the same one passed when sending, which links the list item to its
		// send status.
		MyApplication.getInstance(ctx).getIMClientManager().getGroupsMessagesProvider()
				.putMessage(ctx, gid, ChatMsgEntity.createChatMsgEntity_TO_TEXT(text, fingerPrint));
	}

	/**
	 * 本地发出的大文件消息放入群聊消息列表（等待上传）。
	 *
	 * @return 放入列表的消息对象
	 */
	public static ChatMsgEntity addMsgItemToChat_TO_FILE(Context ctx, String gid, String fileName, String fileMd5
			, long fileLength, String filePath, String fingerPrint)
	{
		// The file entity is put in the list before any upload, and the same object is returned to
		// the caller.
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_TO_FILE(fileName, fileMd5, fileLength, filePath, fingerPrint);
		MyApplication.getInstance(ctx).getIMClientManager().getGroupsMessagesProvider().putMessage(ctx, gid, entity);
		// The caller gets the exact instance held in the list, not a copy made here.
		return entity;
	}

	/** 群列表缓存中的群名称（世界频道用默认名称），没有时为null */
	private static String getGroupNameFromCache(Context ctx, String gid)
	{
		// The world channel always takes the default entity's name and never consults the cached
		// group list.
		if(GroupEntity.isWorldChat(gid))
			return GroupsProvider.getDefaultWordChatEntity().getG_name();
		GroupEntity g = MyApplication.getInstance(ctx).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		// Returns null when the group is not cached, which makes addChatMessageData start the
		// background load.
		return g == null ? null : g.getG_name();
	}

	/**
	 * 群名称未知时（群列表还没从服务端读取过），在后台读取群列表，再更新首页消息中该群的名称。
	 */
	private static void loadGroupNameAsync(final Context ctx, final String gid)
	{
		// The group list is read off the UI thread. The alarm entry is renamed in onPostExecute,
		// on the UI thread.
		new AsyncTask<Object, Integer, GroupEntity>()
		{
			@Override
			protected GroupEntity doInBackground(Object... params)
			{
				GroupsProvider gp = MyApplication.getInstance(ctx).getIMClientManager().getGroupsProvider();
				// After this load, getGroupInfoByGid looks the gid up again in the refreshed list.
				gp.getGroupsListData(ctx, false);
				return gp.getGroupInfoByGid(gid);
			}

			@Override
			protected void onPostExecute(GroupEntity g)
			{
				// If the group is still unknown after the load, the alarm entry keeps its null
				// name.
				if(g != null)
					MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider().updateGroupChatName(gid, g.getG_name());
			}
		}.execute();
	}

	/**
	 * 群系统通知的数据（typeu 46）。
	 */
	private static class GroupSysNotice
	{
		/**
		 * Compared against the SYS_NOTICE_* constants in processGroupSysNotice.
		 */
		int kind;
		String opNick;
		String text;
		GroupEntity group;
	}
}
