/*
 * Runs the group chat screen, which is also used for the world channel. initDataFromIntent reads
 * the group id and name, initViews builds the message list, the image helper and the more panel,
 * and initToGroup swaps in the provider's message list for this group and wires its observer to
 * refresh the adapter. While in front, the screen registers itself as the current group chat and
 * as the file-status listener, and it clears both on pause. Results from the photo, file and
 * group-info screens return through onActivityResult; the group-info path can close the screen or
 * reload the name and messages.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.network.http.async.QueryGroupInfo;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 群聊界面（也用于“世界频道”，其群id为"-1"）。
 * 群id和群名称来自启动Intent，聊天消息来自群聊消息提供者。
 */
public class GroupChattingActivity extends DataLoadableActivity
{
	private final static String TAG = GroupChattingActivity.class.getSimpleName();

	/** 查看群信息的请求码（QueryGroupInfo以此请求码打开群信息界面） */
	private final static int REQUEST_CODE_FOR_GROUP_INFO = 1;

	private Button btnBack = null;
	/** 查看群信息按钮 */
	private Button btnGroupInfo = null;
	/** 显示群名称的TextView */
	private TextView viewGroupName = null;
	private TextView viewLiveStatus = null;
	private Button btnSendVoice = null;
	private Button btnSendImage = null;
	private EditText txtMsg = null;
	private Button btnOpenPlusFunctions = null;
	private Button btnSend = null;
	private ListView listView = null;
	private LinearLayout layoutChattingRoot = null;
	private FrameLayout layoutbottomContent = null;

	/** 本群的聊天数据 */
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
	/**
	 * Reads its data through getChattingDatas(), so it always sees whichever list chattingDatas
	 * currently points to, including after initToGroup swaps it.
	 */
	private GroupChattingListAdapter listAdapter = null;

	private SendImageWrapper menuWindowForSendPic = null;
	private SendVoiceDialog sendVoiceDialog = null;
	private MoreUIWrapper moreUIWrapper = null;

	/** 当前群id */
	private String gidForInit = null;
	/** 当前群名称 */
	private String gnameForInit = null;

	/** 文件传输状态改变时刷新列表 */
	private Observer fileStatusChangedObserver = new Observer()
	{
		@Override
		public void update(Observable o, Object arg)
		{
			// Fires on every file transfer status change while registered and redraws all visible
			// rows, rather than looking up the affected message.
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// 本群的聊天界面在前台时，收到的本群消息不用再提示
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontGroupChattingGid(gidForInit);
		// Set here and cleared in onPause, so this observer is held by the upload manager only
		// while the screen is in front.
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(this.fileStatusChangedObserver);
		// 重置本群的未读消息数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetGroupChatMessageFlagNum(gidForInit);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing the front gid lets messages for this group raise notices again once the screen
		// is hidden.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontGroupChattingGid(null);
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		// The voice dialog is only hidden here and kept for reuse when the screen returns; it is
		// dismissed only in onDestroy.
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	@Override
	protected void onDestroy()
	{
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		// Adapter cleanup and observer removal come before super.onDestroy. Clearing the observer
		// matters because chattingDatas is the provider's cached list, which outlives this
		// activity and would otherwise keep calling into this adapter.
		listAdapter.forParentDestraoy();
		chattingDatas.setObserver(null);
		super.onDestroy();
	}

	@Override
	protected void initDataFromIntent()
	{
		// The parsed list holds the group id at index 0 and the group name at index 1, which every
		// later step uses.
		ArrayList params = IntentFactory.parseBBSChatIntent(getIntent());
		gidForInit = (String)params.get(0);
		gnameForInit = (String)params.get(1);
	}

	@Override
	protected void initViews()
	{
		// Has to precede setContentView, since window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.chatting_list_view);

		txtMsg = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		btnSendImage = (Button)findViewById(R.id.chatting_list_view_sendImgBtn);
		btnSendVoice = (Button)findViewById(R.id.chatting_list_view_voiceRecordBtn);
		btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
		btnOpenPlusFunctions = (Button)findViewById(R.id.chatting_list_view_plusBtn);
		viewGroupName = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
		viewLiveStatus = (TextView)findViewById(R.id.chatting_list_view_liveStatusView);
		btnBack = (Button)findViewById(R.id.chatting_list_view_backToFriendsBtn);
		btnGroupInfo = (Button)findViewById(R.id.chatting_list_view_seeMoreBtn);
		layoutChattingRoot = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);
		layoutbottomContent = (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL);
		listView = (ListView)findViewById(R.id.chatting_list_view_listView);

		// 群聊没有在线状态；世界频道没有群信息可看
		viewLiveStatus.setVisibility(View.GONE);
		btnGroupInfo.setText("群信息");
		btnGroupInfo.setVisibility(GroupEntity.isWorldChat(gidForInit) ? View.GONE : View.VISIBLE);

		// 适配器构造时就会取列表数据，initToGroup中再换成本群的数据
		chattingDatas = new ArrayListObservable<ChatMsgEntity>();
		listAdapter = new GroupChattingListAdapter(this, listView, gidForInit);
		listView.setAdapter(listAdapter);

		// The "2" argument is passed unchanged here and to the voice dialog and file sender,
		// alongside the group id.
		menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, gidForInit, "2");
		initChatFunctionsUI();
		// initToGroup has to follow the adapter setup, because it calls setListData and
		// notifyDataSetChanged on listAdapter.
		initToGroup();

		// No server load on create: queryData returns null and refreshToView is empty, because all
		// messages come from the groups messages provider.
		this.setLoadDataOnCreate(false);
		excuteStatesBar();
	}

	@Override
	protected void initListeners()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// 查看群信息：先查询最新群信息（确认本人还在群内），再打开群信息界面
		btnGroupInfo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without local user info nothing happens, because the query needs the user's uid.
				RosterElementEntity localUser = MyApplication.getInstance(GroupChattingActivity.this).getIMClientManager().getLocalUserInfo();
				if(localUser != null)
					new QueryGroupInfo(GroupChattingActivity.this).execute(gidForInit, localUser.getUser_uid());
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The text box is cleared in the callback of the async send, not right after the
				// tap.
				GMessageHelper.sendPlainTextMessageAsync(GroupChattingActivity.this, gidForInit, txtMsg.getText().toString(), new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						txtMsg.setText("");
					}
				});
			}
		});

		btnSendVoice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Created on first tap and reused afterwards, so the group id and "2" are fixed
				// when it is first built.
				if(sendVoiceDialog == null)
					sendVoiceDialog = new SendVoiceDialog(GroupChattingActivity.this, gidForInit, "2");
				sendVoiceDialog.show();
			}
		});

		btnSendImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				menuWindowForSendPic.showChoice();
			}
		});

		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ToolKits.hideInputMethod(GroupChattingActivity.this);
				moreUIWrapper.auto();
			}
		});
		// A tap and gaining focus both close the more panel, because tapping a box that already
		// has focus brings no focus change.
		txtMsg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				moreUIWrapper.hide();
			}
		});
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
					moreUIWrapper.hide();
			}
		});
		// 有输入内容时显示“发送”按钮，否则显示plus按钮
		txtMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				boolean hasText = s.length() > 0;
				btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
				btnOpenPlusFunctions.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// Only ACTION_DOWN acts, so one touch hides the keyboard and panel once. Returning
				// false leaves the event to the list, so scrolling and item clicks still work.
				if(e.getAction() == MotionEvent.ACTION_DOWN)
				{
					ToolKits.hideInputMethod(GroupChattingActivity.this);
					moreUIWrapper.hide();
				}
				return false;
			}
		});
	}

	/**
	 * 底部的“更多”功能面板：群聊中可发照片、拍照和文件。
	 */
	private void initChatFunctionsUI()
	{
		moreUIWrapper = new MoreUIWrapper(this, layoutbottomContent)
		{
			@Override
			protected void fireChatFunctionsAction(int actionId)
			{
				switch(actionId)
				{
					// 相册
					case MORE_ACTION_ID_IMAGE:
						menuWindowForSendPic.doChoosePhoto();
						break;
					// 相机
					case MORE_ACTION_ID_PHOTO:
						menuWindowForSendPic.doTakePhoto();
						break;
					// 文件
					case MORE_ACTION_ID_FILE:
						SendFileHelper.openFileChooser(GroupChattingActivity.this);
						break;
					// 实时语音、视频和礼物只用于好友之间
					default:
						WidgetUtils.showToast(GroupChattingActivity.this, "群聊中不支持此功能", WidgetUtils.ToastType.INFO);
						break;
				}
				// The panel closes after every action, including the unsupported ones.
				this.hide();
			}
		};
	}

	/**
	 * 显示群名称，并载入本群的聊天消息（之后有新消息时自动刷新）。
	 */
	private void initToGroup()
	{
		viewGroupName.setText(gnameForInit);

		// The observer on the old list is cleared first, so a list that is replaced on reload
		// stops refreshing this adapter.
		chattingDatas.setObserver(null);
		// Returns the provider's cached list for this group, reading history from the local table
		// only on its first request, so reopening the screen gets the same list object.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider().getMessages(this, gidForInit);
		chattingDatas.setObserver(new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				listAdapter.notifyDataSetChanged();
			}
		});
		// The adapter is handed the current backing list and redrawn, because after a reload
		// chattingDatas may point to a different object.
		listAdapter.setListData(chattingDatas.getDataList());
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO || requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO)
		{
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, intent);
		}
		else if(requestCode == SendFileHelper.CHOOSE_FILE_RESULT_FROM_ACTIVITY)
		{
			// The chooser returns paths under the "paths" extra; when several are chosen, only the
			// first is sent.
			ArrayList<String> selectedPaths = (intent == null ? null : intent.getStringArrayListExtra("paths"));
			if(selectedPaths != null && selectedPaths.size() > 0)
				new SendFileProcessor(this, "2", gidForInit, gnameForInit, selectedPaths.get(0)).doSend();
			else
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
		}
		else if(requestCode == REQUEST_CODE_FOR_GROUP_INFO)
		{
			// 群已解散或本人已退群：关闭本界面
			if(resultCode == GroupInfoActivity.RESULT_CODE_FOR_DISMISS_GROUP
					|| resultCode == GroupInfoActivity.RESULT_CODE_FOR_QUIT_GROUP)
			{
				// Returning here skips reloading a group that no longer applies to this user.
				finish();
				return;
			}
			// 群名称可能已修改、聊天记录可能已清空
			GroupEntity g = MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
			if(g != null)
				gnameForInit = g.getG_name();
			// Re-fetches the message list and redraws, so a history cleared on the info screen
			// shows here.
			initToGroup();
		}
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{
	}

	/**
	 * 群聊界面的聊天消息列表适配器。
	 */
	private class GroupChattingListAdapter extends ChatListAdapter
	{
		public GroupChattingListAdapter(Activity context, ListView listView, String gid)
		{
			super(context, listView, gid, true);
		}

		@Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas()
		{
			// Returns the activity's current field, so the adapter follows the list swap made in
			// initToGroup.
			return chattingDatas;
		}

		@Override
		protected ChatHistoryTable getHistoryTable()
		{
			// Points the adapter's history work at the group history table.
			return GroupChatHistoryTable.getInstance(context);
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			// Neither side gets an avatar bitmap in group chat; both methods return null.
			return null;
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return null;
		}

		@Override
		protected void selectionLastLine()
		{
			// Selects the last row, count minus one; with 20 rows, index 19 is selected.
			listView.setSelection(listView.getCount() - 1);
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int msgType, String svrFileName, String fingerPrint)
		{
			// 4：图片消息，6：语音消息
			if(msgType == 4)
				GMessageHelper.sendImageMessageAsync(context, gidForInit, svrFileName, fingerPrint, null);
			else if(msgType == 6)
				GMessageHelper.sendVoiceMessageAsync(context, gidForInit, svrFileName, fingerPrint, null);
		}
	}
}
