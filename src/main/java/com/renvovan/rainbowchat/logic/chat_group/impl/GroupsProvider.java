/*
 * Caches the local user's group list in one ArrayListObservable that screens hold directly.
 * getGroupsListData fills it from the server on first use or when asked, and the other methods
 * look up, add, update or remove entries in that same list so its observers see each change. Only
 * getGroupsListData is synchronized; the lookups and edits work on the shared list without a lock.
 * Static helpers cover group ownership, the user's nickname in a group and the world channel
 * entry.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 本地用户所在群的列表数据提供者（首次使用时从服务端读取，之后在内存中缓存）。
 */
public class GroupsProvider
{
	private final static String TAG = GroupsProvider.class.getSimpleName();

	/** 群列表数据（始终是同一个列表对象，界面直接使用它） */
	private ArrayListObservable<GroupEntity> groupsListData = new ArrayListObservable<GroupEntity>();
	/** 是否已从服务端读取过 */
	private boolean loaded = false;

	public GroupsProvider()
	{
	}

	/**
	 * 取群列表数据：还没读取过或要求强制刷新时，从服务端同步读取（请在后台线程中调用）。
	 *
	 * @param forceRefreshFromServer true表示无论是否已读取过都重新从服务端读取
	 */
	public synchronized ArrayListObservable<GroupEntity> getGroupsListData(Context context, boolean forceRefreshFromServer)
	{
		if(!loaded || forceRefreshFromServer)
		{
			RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(localUser != null)
			{
				DataFromServer dfs = HttpRestHelper.submitGetMyGroupsToServer(localUser.getUser_uid());
				// On a failed or empty reply, the list and loaded flag stay as they were, so the
				// next call tries again; with no local user, nothing is fetched.
				if(dfs.isSuccess() && dfs.getReturnValue() != null)
				{
					ArrayList<GroupEntity> list = HttpRestHelper.parseGetMyGroupsFromServer((String)dfs.getReturnValue());
					// groupsListData itself is never reassigned, so screens holding it keep the
					// same object across refreshes.
					groupsListData.putDataList(list, false);
					loaded = true;
				}
				else
					Log.w(TAG, "群列表从服务端读取失败：" + dfs.getReturnValue());
			}
		}
		return groupsListData;
	}

	/** 群在列表中的位置，不存在时返回-1 */
	public int getIndex(String gid)
	{
		ArrayList<GroupEntity> list = groupsListData.getDataList();
		for(int i = 0; i < list.size(); i++)
		{
			// Entries with a null id are skipped, and a null gid matches nothing and yields -1.
			if(list.get(i).getG_id() != null && list.get(i).getG_id().equals(gid))
				return i;
		}
		return -1;
	}

	/** 取缓存中的群信息，不存在时返回null */
	public GroupEntity getGroupInfoByGid(String gid)
	{
		int index = getIndex(gid);
		// A gid at position 2 gives index 2 and that entry; an unknown gid gives -1 and null.
		return index < 0 ? null : groupsListData.get(index);
	}

	/** 删除指定位置的群（位置无效时什么也不做） */
	public GroupEntity remove(int index, boolean notify)
	{
		return groupsListData.remove(index, notify);
	}

	/** 删除id为gid的群 */
	public GroupEntity remove(String gid)
	{
		// An unknown gid becomes index -1, which relies on remove(int, boolean) doing nothing for
		// an invalid position.
		return remove(getIndex(gid), true);
	}

	/**
	 * 用传入的群信息更新缓存中同id的群（缓存中没有此群时不添加，
	 * 免得已解散或已退出的群又回到列表中）。
	 */
	public void updateGroup(GroupEntity g)
	{
		if(g == null)
			return;
		GroupEntity old = getGroupInfoByGid(g.getG_id());
		if(old != null)
		{
			// old is updated from g only when g is a different object; either way observers are
			// notified so the row redraws.
			if(old != g)
				old.update(g);
			groupsListData.notifyObserver(old);
		}
	}

	/** 新加入（建群、被邀请）的群放入缓存，已有时更新之 */
	public void putGroup(GroupEntity g)
	{
		// New groups go in front at index 0. g must not be null here, unlike in updateGroup,
		// because g.getG_id() is called first.
		if(getIndex(g.getG_id()) >= 0)
			updateGroup(g);
		else
			groupsListData.add(0, g);
	}

	/** 本地用户是否是该群的群主 */
	public static boolean isGroupOwner(String ownerUid)
	{
		RosterElementEntity localUser = MyApplication.getInstance().getIMClientManager().getLocalUserInfo();
		// False when there is no local user info or ownerUid is null.
		return localUser != null && ownerUid != null && ownerUid.equals(localUser.getUser_uid());
	}

	/** 本地用户在群中的昵称：没有设置群昵称时即本地用户的昵称 */
	public static String getMyNickNameInGroup(Context context, String nicknameInGroup)
	{
		// A group nickname that CommonUtils.isStringEmpty counts as empty falls back to the user's
		// own nickname, or to "" when there is no local user info.
		if(!CommonUtils.isStringEmpty(nicknameInGroup, true))
			return nicknameInGroup;
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return localUser == null ? "" : localUser.getNickname();
	}

	/** “世界频道”（所有用户的公聊）对应的群信息 */
	public static GroupEntity getDefaultWordChatEntity()
	{
		GroupEntity g = new GroupEntity();
		g.setG_id(GroupEntity.DEFAULT_GROUP_ID_FOR_BBS);
		g.setG_name("世界频道");
		g.setImIsInGroup("1");
		return g;
	}
}
