/*
 * Lists a group's members for viewing, for the owner to remove members, or for the owner to pick a
 * new owner. initDataFromIntent reads the mode, group id and owner flag from a three-element list;
 * the load path fetches members over HTTP and refreshToView fills the adapter. In view mode every
 * change to the list resets the activity result to the current member count. In transfer mode a
 * row tap, after confirmation, runs TransferAsyncTask, which on success also fetches fresh group
 * info and returns it. RemoveMemberAsyncTask updates the list, the returned count and the cached
 * group's member count.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.WidgetUtils.ToastType;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 群成员列表界面。
 * <p>
 * 用途（usedFor）：0、1 查看群成员（群主可把成员移出本群），返回时带回当前群成员人数
 * （"__currentGroupMemberCount__"）；3 群主选择新群主进行群转让，成功后带回最新群信息（"__updatedGroupInfo__"）。
 */
public class GroupMemberActivity extends DataLoadableActivity
{
	/** 用途：群转让 */
	public static final int USED_FOR_TRANSFER = 3;

	/**
	 * Any value other than USED_FOR_TRANSFER behaves as view mode, so 0 and 1 act the same way.
	 */
	private int usedForInit = 1;
	private String gidForInit = null;
	private boolean isGroupOwnerForInit = false;

	private ListView listView = null;
	private MembersListAdapter listAdapter = null;

	@Override
	protected void initDataFromIntent()
	{
		ArrayList params = IntentFactory.parseGroupMemberActivityIntent(getIntent());
		// The positions are fixed: 0 is the mode, 1 the gid and 2 the owner flag. The mode and
		// flag are unboxed, so both elements must be non-null.
		usedForInit = (Integer)params.get(0);
		gidForInit = (String)params.get(1);
		isGroupOwnerForInit = (Boolean)params.get(2);
	}

	@Override
	protected void initViews()
	{
		this.customeTitleBarResId = R.id.groupchat_groupmember_list_titleBar;
		this.setContentView(R.layout.groupchat_groupmember_list);

		listView = (ListView)findViewById(R.id.groupchat_groupmember_list_listView);
		listAdapter = new MembersListAdapter(this);
		listView.setAdapter(listAdapter);

		// The titles for view mode depend only on the owner flag.
		if(usedForInit == USED_FOR_TRANSFER)
			this.setTitle("选择新群主");
		else
			this.setTitle(isGroupOwnerForInit ? "管理群员" : "查看群员");

		excuteStatesBar();
	}

	@Override
	protected void initListeners()
	{
		// 群转让模式：点击成员即选择其为新群主
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final GroupMemberEntity m = listAdapter.getItem(position);
				// The listener is set in every mode but acts only in transfer mode, so taps in
				// view mode are ignored.
				if(usedForInit != USED_FOR_TRANSFER || m == null)
					return;
				// In this mode the local user is the current owner, so choosing oneself is
				// refused.
				if(isLocalUser(m.getUser_uid()))
				{
					WidgetUtils.showToast(GroupMemberActivity.this, "您已是群主，请选择其他群成员！", ToastType.WARN);
					return;
				}
				new AlertDialog.Builder(GroupMemberActivity.this)
					.setTitle($$(R.string.general_prompt))
					.setMessage("确定把本群转让给“" + getShowName(m) + "”吗？转让后您将成为普通群成员。")
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the uid is passed; TransferAsyncTask reads it as params[0].
							new TransferAsyncTask().execute(m.getUser_uid());
						}
					})
					.setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
	}

	@Override
	protected void refreshToView(Object data)
	{
		// A null result or a null parse result becomes an empty list, which in view mode reports a
		// count of "0".
		ArrayList<GroupMemberEntity> members = (data == null ? null
				: HttpRestHelper.parseGetGroupMembersListFromServer((String)data));
		listAdapter.setListData(members == null ? new ArrayList<GroupMemberEntity>() : members);
		listAdapter.notifyDataSetChanged();
		// The result is set as soon as the list first loads, so backing out without any change
		// still reports the count.
		setResultForMemberCount();
	}

	/** 查看模式下，返回上级界面时带回当前群成员人数 */
	private void setResultForMemberCount()
	{
		if(usedForInit != USED_FOR_TRANSFER)
		{
			Intent result = new Intent();
			// The count goes as a String; for example, 12 rows put "12" under this key.
			result.putExtra("__currentGroupMemberCount__", String.valueOf(listAdapter.getCount()));
			setResult(Activity.RESULT_OK, result);
		}
	}

	private boolean isLocalUser(String uid)
	{
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// Returns false when no user is logged in.
		return localUser != null && localUser.getUser_uid().equals(uid);
	}

	/** 成员的显示名：有群昵称时用群昵称 */
	private static String getShowName(GroupMemberEntity m)
	{
		// Falls back to the account nickname when the group nickname is null or blank.
		return CommonUtils.isStringEmpty(m.getNickname_ingroup(), true) ? m.getNickname() : m.getNickname_ingroup();
	}

	/**
	 * 群成员列表的适配器。
	 */
	private class MembersListAdapter extends AListAdapter2<GroupMemberEntity>
	{
		public MembersListAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groupmember_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);
			final GroupMemberEntity m = getItem(position);

			TextView viewName = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			TextView viewInfo = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_infoView);
			Button btnRemove = (Button)convertView.findViewById(R.id.groupchat_groupmember_list_item_removeBtn);

			// The local user's own row gets a "（我）" suffix after the name.
			viewName.setText(getShowName(m) + (isLocalUser(m.getUser_uid()) ? "（我）" : ""));
			// A null job title or major adds nothing. With both present they are separated by two
			// spaces, so job "A" and major "B" give "A  B".
			viewInfo.setText((m.getJobTitleName() == null ? "" : m.getJobTitleName() + "  ")
					+ (m.getMajorName() == null ? "" : m.getMajorName()));

			// 群主在查看模式下可把其他成员移出本群
			boolean canRemove = usedForInit != USED_FOR_TRANSFER && isGroupOwnerForInit && !isLocalUser(m.getUser_uid());
			// The remove button shows only to the owner in view mode, and never on the owner's own
			// row.
			btnRemove.setVisibility(canRemove ? View.VISIBLE : View.GONE);
			// The listener is reset on every bind because rows are recycled; each one captures the
			// member bound to this row.
			btnRemove.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(GroupMemberActivity.this)
						.setTitle($$(R.string.general_prompt))
						.setMessage("确定把“" + getShowName(m) + "”移出本群吗？")
						.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new RemoveMemberAsyncTask().execute(m);
							}
						})
						.setNegativeButton($$(R.string.general_cancel), null).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * 把成员移出本群的异步任务（参数：要移出的GroupMemberEntity）。
	 */
	private class RemoveMemberAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private GroupMemberEntity member = null;

		public RemoveMemberAsyncTask()
		{
			super(GroupMemberActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Kept in a field because onPostExecuteImpl needs the same object to remove it from
			// the list.
			member = (GroupMemberEntity)params[0];
			RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			// The cached group supplies only the group name; an unknown gid sends an empty name.
			GroupEntity g = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);

			// 每行为：[群id, 被移出者uid, 被移出者昵称]
			ArrayList<ArrayList> rows = new ArrayList<ArrayList>();
			// A single row is sent, holding the gid, the removed uid and the display name, in that
			// order.
			ArrayList<String> row = new ArrayList<String>();
			row.add(gidForInit);
			row.add(member.getUser_uid());
			row.add(getShowName(member));
			rows.add(row);

			return HttpRestHelper.submitDeleteOrQuitGroupToServer(localUser.getUser_uid(), localUser.getNickname()
					, gidForInit, g == null ? "" : g.getG_name(), rows);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// The server signals success with "1"; anything else, including null, is reported as
			// failure.
			if("1".equals(result))
			{
				// Removes the member object taken from this list, so the list and count below are
				// updated without reloading.
				listAdapter.getListData().remove(member);
				listAdapter.notifyDataSetChanged();
				// The count is set again after the removal, so backing out reports the new size.
				setResultForMemberCount();

				// 缓存中的群成员人数也要更新
				GroupEntity g = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
				if(g != null)
				{
					// The cached count comes from the list size after removal, so 8 shown becomes
					// "7".
					g.setG_member_count(String.valueOf(listAdapter.getCount()));
					MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().updateGroup(g);
				}
				WidgetUtils.showToast(GroupMemberActivity.this, "已把“" + getShowName(member) + "”移出本群", ToastType.OK);
			}
			else
				WidgetUtils.showToast(GroupMemberActivity.this, $$(R.string.general_faild), ToastType.WARN);
		}
	}

	/**
	 * 群转让的异步任务（参数：新群主的uid）：转让成功后再读取最新的群信息。
	 */
	private class TransferAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		public TransferAsyncTask()
		{
			super(GroupMemberActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			String localUid = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid();
			// Group info is fetched only after the transfer returned "1". On success, the return
			// value of the same DataFromServer is replaced with the parsed GroupEntity, so
			// onPostExecuteImpl can tell a full success from a transfer-only success by the
			// result's type.
			DataFromServer dfs = HttpRestHelper.submitTransferGroupToServer(gidForInit, localUid, (String)params[0]);
			if(dfs.isSuccess() && "1".equals(dfs.getReturnValue()))
			{
				DataFromServer info = HttpRestHelper.submitGetGroupInfoToServer(gidForInit, localUid);
				if(info.isSuccess() && info.getReturnValue() != null)
					dfs.setReturnValue(HttpRestHelper.parseGetGroupInfoFromServer((String)info.getReturnValue()));
			}
			return dfs;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// There are four outcomes: a GroupEntity (transfer done and info read), "1" (transfer
			// done, no fresh info), "2" (the local user is no longer the owner) or any other value
			// (failure).
			if(result instanceof GroupEntity)
			{
				GroupEntity updated = (GroupEntity)result;
				// The cache is refreshed before the result is returned, so the cached group and
				// the returned group agree.
				MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().updateGroup(updated);

				Intent data = new Intent();
				data.putExtra("__updatedGroupInfo__", updated);
				// Under this key the caller receives the refreshed group; the transfer-only path
				// below returns no result from this task.
				setResult(Activity.RESULT_OK, data);
				WidgetUtils.showToast(GroupMemberActivity.this, "群转让成功！", ToastType.OK);
				finish();
			}
			else if("1".equals(result))
			{
				// 转让已成功，只是最新群信息没有读到
				WidgetUtils.showToast(GroupMemberActivity.this, "群转让成功！", ToastType.OK);
				finish();
			}
			else if("2".equals(result))
				WidgetUtils.showToast(GroupMemberActivity.this, "您已不是群主，本次转让失败！", ToastType.WARN);
			else
				WidgetUtils.showToast(GroupMemberActivity.this, $$(R.string.general_faild), ToastType.WARN);
		}
	}
}
