/*
 * Lists pending friend requests for the local user and keeps the list current. The load path
 * fetches requests over HTTP by local uid, and refreshToView replaces the adapter data. Meanwhile
 * an observer, registered in initViews and cleared in onDestroy, puts requests that arrive over IM
 * at the top. Tapping a row stores its uid in processingUid and opens FriendReqProcessActivity for
 * a result; a RESULT_OK reply removes that uid. Every change ends with refreshList, which keeps
 * the empty view in step with the adapter count.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 验证提醒界面：列出待处理的加好友请求（从服务端加载，并随新收到的请求实时更新），
 * 点击某条进入同意或拒绝的处理界面。
 */
public class VerificationsActivity extends DataLoadableActivity
{
	/**
	 * Ties onActivityResult to the processing screen; results with any other request code are
	 * ignored.
	 */
	private final static int REQUEST_CODE_FOR_PROCESS = 1;

	private ListView listView = null;
	private TextView emptyView = null;
	private RequestListAdapter listAdapter = null;
	/** 正在处理的请求者uid */
	private String processingUid = null;

	/** 收到新的加好友请求时加到列表的最前面 */
	private Observer addFriendRequestObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// The observer's data is cast to RosterElementEntity. Any earlier entry with the same
			// uid is removed first, so a requester who asks twice appears once, at the top.
			RosterElementEntity requester = (RosterElementEntity) data;
			removeRequest(requester.getUser_uid());
			listAdapter.getListData().add(0, requester);
			refreshList();
		}
	};

	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.sns_verifications_titleBar;
		setContentView(R.layout.sns_verifications);
		setTitle(R.string.sns_verifications_title);

		listView = (ListView) findViewById(R.id.sns_verifications_listView);
		emptyView = (TextView) findViewById(R.id.sns_verifications_emptyView);
		listAdapter = new RequestListAdapter(this);
		listView.setAdapter(listAdapter);

		// This must stay paired with the null reset in onDestroy.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setAddFriendRequestObserver(addFriendRequestObserver);
	}

	@Override
	protected void initListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				RosterElementEntity requester = listAdapter.getItem(position);
				if(requester != null)
				{
					// Stored because the processing screen returns RESULT_OK with no uid;
					// onActivityResult uses this field to know which request was handled.
					processingUid = requester.getUser_uid();
					startActivityForResult(IntentFactory.createFriendReqProcessIntent(VerificationsActivity.this, requester), REQUEST_CODE_FOR_PROCESS);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 已进入验证提醒界面，首页的“验证提醒”设为已读
		IMClientManager imc = MyApplication.getInstance(this).getIMClientManager();
		// Only the first alarm of the add-friend type is marked read, because the loop stops after
		// it.
		for(AlarmsProvider.AlarmMessageDto amd : imc.getAlarmsProvider().getAlarmsData().getDataList())
		{
			if(amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_REQUEST)
			{
				imc.getAlarmsProvider().setupReadOrUnread(this, amd, true);
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the observer set in initViews before the base teardown runs.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setAddFriendRequestObserver(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 已同意或拒绝的请求从列表中去掉
		if(requestCode == REQUEST_CODE_FOR_PROCESS && resultCode == RESULT_OK && processingUid != null)
		{
			// Removes every entry with the stored uid.
			removeRequest(processingUid);
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// With no logged-in user, null is returned instead of making a server call.
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		if(localUser == null)
			return null;
		return HttpRestHelper.submitGetFriendRequestsToServer(localUser.getUser_uid());
	}

	@Override
	protected void refreshToView(Object data)
	{
		// A null result or a null parse result becomes an empty list, so the adapter never holds
		// null.
		ArrayList<RosterElementEntity> list = (data == null) ? null : HttpRestHelper.parseGetRosterFromServer((String) data);
		listAdapter.setListData(list == null ? new ArrayList<RosterElementEntity>() : list);
		refreshList();
	}

	private void removeRequest(String uid)
	{
		ArrayList<RosterElementEntity> list = listAdapter.getListData();
		// The loop walks backwards so that removing an element does not shift the indices still to
		// be visited. Every entry with the uid is removed, not only the first. uid must be
		// non-null.
		for(int i = list.size() - 1; i >= 0; i--)
		{
			if(uid.equals(list.get(i).getUser_uid()))
				list.remove(i);
		}
	}

	private void refreshList()
	{
		listAdapter.notifyDataSetChanged();
		// For example, removing the last request leaves a count of 0 and shows the empty view.
		emptyView.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 加好友请求列表的Adapter。
	 */
	private class RequestListAdapter extends AListAdapter2<RosterElementEntity>
	{
		private AsyncBitmapLoader asyncLoader = null;

		public RequestListAdapter(Activity context)
		{
			super(context, R.layout.sns_verifications_item);
			// The loader uses the avatar save directory to hold downloaded images.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so every view below is set again on each bind.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, null);

			RosterElementEntity requester = listData.get(position);
			ImageView avatarView = (ImageView) convertView.findViewById(R.id.sns_verifications_item_avatarView);
			TextView nicknameView = (TextView) convertView.findViewById(R.id.sns_verifications_item_nicknameView);
			TextView descView = (TextView) convertView.findViewById(R.id.sns_verifications_item_descView);

			nicknameView.setText(requester.getNickname());
			// Shows the request message when there is one, and otherwise the requester's uid.
			descView.setText(CommonUtils.isStringEmpty(requester.getEx1(), true) ? requester.getUser_uid() : requester.getEx1());

			// The default head image is set first on every bind, so a recycled row never keeps the
			// previous requester's avatar while the new one loads.
			avatarView.setImageResource(requester.isMan() ? R.drawable.head_man_online : R.drawable.head_woman_online);
			if(!CommonUtils.isStringEmpty(requester.getUserAvatarFileName(), true))
			{
				// A non-null return is a bitmap already available and is shown at once. Otherwise
				// the callback's notifyDataSetChanged rebinds the rows once the image arrives.
				Bitmap bmp = asyncLoader.loadBitmap(avatarView
						, AvatarHelper.getUserAvatarDownloadURL(context, requester.getUser_uid(), requester.getUserAvatarFileName())
						, requester.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView iv, Bitmap bitmap)
					{
						RequestListAdapter.this.notifyDataSetChanged();
					}
				}, 120, 120);
				if(bmp != null)
					avatarView.setImageBitmap(bmp);
			}
			return convertView;
		}
	}
}
