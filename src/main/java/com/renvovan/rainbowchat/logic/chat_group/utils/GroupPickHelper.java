/*
 * Handles the confirm action of the contact picker. selType 0 creates a group from the chosen
 * users; any other value invites them into the group gid. onGroupPick filters the selection into
 * GroupMemberEntity objects and starts SubmitAsyncTask. Its background step calls the create or
 * invite HTTP API and, when possible, replaces the return value with a parsed GroupEntity. Its UI
 * step caches the group and either opens the new group chat or records the invitation. It then
 * closes the picker, or returns the new member count to ContactsActivity.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Intent;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.activity.ContactsActivity;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 通讯录选人界面中“发起群聊”（selType 0）和“邀请入群”（selType 1）点确定后的处理：
 * 发起群聊时以选中的人建群并打开群聊界面；邀请入群时把选中的人加入群（SelManDataUtils中的群id）。
 */
public class GroupPickHelper
{
	/**
	 * selMans may include the local user and users already in the group; both are filtered out
	 * before anything is submitted.
	 */
	public static void onGroupPick(Activity host, int selType, String gid, ArrayList<UserBean> selMans)
	{
		RosterElementEntity localUser = MyApplication.getInstance(host).getIMClientManager().getLocalUserInfo();
		// Without a logged-in user the picker is closed and nothing is submitted.
		if(localUser == null)
		{
			CustomeSelManBar.finishPick(host);
			return;
		}

		// 本人和已在群中的成员不用再提交
		ArrayList<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
		for(UserBean u : selMans)
		{
			// Example: selecting user A, the local user, and existing member B leaves only A in
			// members. If every choice is filtered out, the task still runs with an empty list.
			if(u.getId() == null || u.getId().equals(localUser.getUser_uid()) || isExistMember(u.getId()))
				continue;
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(u.getId());
			m.setNickname(u.getFullName());
			members.add(m);
		}
		// The task shows a progress prompt while it runs and handles the result on the UI thread.
		new SubmitAsyncTask(host, selType, gid, localUser, members).execute();
	}

	/** 邀请入群时：是否已是群成员（选人界面中显示为不可取消的那些人） */
	private static boolean isExistMember(String uid)
	{
		// getFinalIds holds the users preset as existing members in the picker.
		for(UserBean u : SelManDataUtils.getInstance().getFinalIds())
		{
			if(uid.equals(u.getId()))
				return true;
		}
		return false;
	}

	/**
	 * 提交建群或邀请入群的异步任务：成功后读到的群信息作为结果。
	 */
	private static class SubmitAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Copies of the onGroupPick arguments, kept for use in the background and UI steps.
		 */
		private Activity host = null;
		private int selType = 0;
		private String gid = null;
		private RosterElementEntity localUser = null;
		private ArrayList<GroupMemberEntity> members = null;

		public SubmitAsyncTask(Activity host, int selType, String gid, RosterElementEntity localUser
				, ArrayList<GroupMemberEntity> members)
		{
			// The submitting text is passed to the DataLoadingAsyncTask base class as its progress
			// message.
			super(host, host.getString(R.string.general_submitting));
			this.host = host;
			this.selType = selType;
			this.gid = gid;
			this.localUser = localUser;
			this.members = members;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			DataFromServer dfs;
			// 发起群聊：服务端返回新群的信息
			if(selType == 0)
			{
				// On success the server returns the new group as a string, which is parsed into a
				// GroupEntity in place.
				dfs = HttpRestHelper.submitCreateGroupToServer(localUser.getUser_uid(), localUser.getNickname(), members);
				if(dfs.isSuccess() && dfs.getReturnValue() != null)
					dfs.setReturnValue(HttpRestHelper.parseGetGroupInfoFromServer((String)dfs.getReturnValue()));
			}
			// 邀请入群：成功后再读取最新的群信息（群成员人数已变）
			else
			{
				dfs = HttpRestHelper.submitInviteGroupMembersToServer(localUser.getUser_uid(), localUser.getNickname(), gid, members);
				// An invite succeeds only when the return value is exactly "1". The group is then
				// fetched again to get the new member count.
				if(dfs.isSuccess() && "1".equals(dfs.getReturnValue()))
				{
					// If this fetch fails, dfs keeps the "1" value, which the UI step treats as a
					// success without group details.
					DataFromServer info = HttpRestHelper.submitGetGroupInfoToServer(gid, localUser.getUser_uid());
					if(info.isSuccess() && info.getReturnValue() != null)
						dfs.setReturnValue(HttpRestHelper.parseGetGroupInfoFromServer((String)info.getReturnValue()));
				}
			}
			return dfs;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Any result other than a GroupEntity or "1" shows a generic failure toast and leaves
			// the picker open.
			if(!(result instanceof GroupEntity) && !"1".equals(result))
			{
				WidgetUtils.showToast(host, host.getString(R.string.general_faild), WidgetUtils.ToastType.WARN);
				return;
			}

			// The create path only reaches this point with a GroupEntity, which is cast without
			// another check.
			if(selType == 0)
			{
				GroupEntity g = (GroupEntity)result;
				MyApplication.getInstance(host).getIMClientManager().getGroupsProvider().putGroup(g);
				// 关闭选人界面，打开新群的聊天界面
				host.startActivity(IntentFactory.createGroupChatIntent(host, g.getG_id(), g.getG_name()));
				CustomeSelManBar.finishPick(host);
				return;
			}

			// 邀请入群
			if(members.size() > 0)
				GChatDataHelper.addSystemInfo(host, gid, null, "您邀请" + getMemberNames(members) + "加入了群聊", false);
			// A "1" result, where the group fetch failed, skips the cache update and just closes
			// the picker.
			if(result instanceof GroupEntity)
			{
				GroupEntity g = (GroupEntity)result;
				MyApplication.getInstance(host).getIMClientManager().getGroupsProvider().updateGroup(g);
				// 选人界面就是群信息界面打开的那个时，把新的群成员人数带回去
				if(host instanceof ContactsActivity)
				{
					Intent data = new Intent();
					data.putExtra("__currentGroupMemberCount__", g.getG_member_count());
					SelManDataUtils.getInstance().resetNoSelectStatus();
					host.setResult(Activity.RESULT_OK, data);
					host.finish();
					return;
				}
			}
			CustomeSelManBar.finishPick(host);
		}

		private static String getMemberNames(ArrayList<GroupMemberEntity> members)
		{
			StringBuilder sb = new StringBuilder();
			for(GroupMemberEntity m : members)
				sb.append(sb.length() > 0 ? "、" : "").append(m.getNickname());
			return sb.toString();
		}
	}
}
