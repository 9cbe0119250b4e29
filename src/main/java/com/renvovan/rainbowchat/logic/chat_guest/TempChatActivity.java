/*
 * Screen for chatting with a user who is not yet a friend. The target UID, name and friend limit
 * come from the intent and are used to build the views, the avatar loader and the message adapter.
 * Messages are fetched from the IM client's messages provider, and an observer on that list
 * refreshes the adapter whenever messages change. Text goes out through TMessageHelper; images go
 * through SendImageWrapper, opened from a button or from the TMoreUIWrapper panel, and voice goes
 * through SendVoiceDialog. While the screen is in the foreground, onResume and onPause register
 * this chat as the front chat and hold a screen wake lock.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.ToolKits;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_friend.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 临时即时/陌生人聊天界面的实现类.
 */
public class TempChatActivity extends DataLoadableActivity
{
	private final static String TAG = TempChatActivity.class.getSimpleName();
	
	// 输入框部分
	private EditText txtMsg;
	private Button btnSendImage;
	private Button btnSendVoice;
	private Button btnSend;
	private Button btnOpenPlusFunctions;

	// 大标题
	private TextView viewNickName;
	// 返回按钮
	private Button btnBack = null;
	private Button btnAddFriend = null;

	private LinearLayout layoutChattingRoot = null;
	private SendImageWrapper menuWindowForSendPic = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private ListView listView;
	private ChattingListAdapter listAdapter;

	private SendVoiceDialog sendVoiceDialog = null;

	private FrameLayout layoutbottomContent = null;
	private TMoreUIWrapper tempMoreUIWrapper = null;

	// 聊天数据
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
	// 当前正在临时聊天的对方UID
	private String tempChatUIDForInit = null;
	private String tempChatFriendName = null;
	/**
	 * Comes from the third intent parameter and is only forwarded to the add-friend dialog.
	 */
	private int tempChatMaxFriendForInit = 0;

	// 头像取（下）得控制/包装器
	private AvatarGetWrapper avatarGetWrapper = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	/**
	 * Depends on initViews having created wakeLock; each acquire here is matched by the release in
	 * onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// 通知IM网络服务已打开此界面，主要是在本界面则不需要显示出“通知栏中的显示消息”
		MyApplication.getInstance(this).getIMClientManager()
				.setCurrentFrontTempChattingUserUID(tempChatUIDForInit);

		// 唤醒屏幕
		this.wakeLock.acquire();
		// 重置未读消息数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider()
				.resetTempChatMessageFlagNum(tempChatUIDForInit);
	}

	/**
	 * Clearing the front UID with null lets notifications for this user appear again while the
	 * screen is not visible.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		// 通知IM网络服务已关闭此界面，主要是在本界面则不需要显示出“通知栏中的显示消息”
		MyApplication.getInstance(this).getIMClientManager()
				.setCurrentFrontTempChattingUserUID(null);

		// 释放屏幕唤醒锁
		this.wakeLock.release();

		// 保险起见，隐藏此按住说话对话框
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	/**
	 * The observer is detached before super.onDestroy so that later message updates no longer call
	 * notifyDataSetChanged on this screen's adapter.
	 */
	@Override
	protected void onDestroy()
	{
		// 释放头像bitmap
		this.avatarGetWrapper.releaseAvatarBitmap();

		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();

		// 通知Adapter释放一些不用的资源
		if(this.listAdapter != null)
			this.listAdapter.forParentDestraoy();

		// 聊天数据不再通知本界面
		if(this.chattingDatas != null)
			this.chattingDatas.setObserver(null);

		super.onDestroy();
	}

	/**
	 * Server loading is not used (setLoadDataOnCreate(false) in initViews); messages come from the
	 * local provider in initToFriend instead.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object dataFromServer)
	{
	}

	@Override
	protected void initDataFromIntent()
	{
		// The list is read by position as UID, name and friend limit; a wrong type throws
		// ClassCastException, and a null third entry throws NullPointerException on unboxing.
		ArrayList params = IntentFactory.parseTempChatIntent(getIntent());
		tempChatUIDForInit = (String)params.get(0);
		tempChatFriendName = (String)params.get(1);
		tempChatMaxFriendForInit = (Integer)params.get(2);
	}

	@Override
	protected void initViews()
	{
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.temp_chatting_list_view);

		txtMsg = (EditText)findViewById(R.id.temp_chatting_list_view_msgEdit);

		btnSendImage = (Button)findViewById(R.id.temp_chatting_list_view_sendImgBtn);
		btnSendVoice = (Button)findViewById(R.id.temp_chatting_list_view_sendVoiceBtn);
		btnSend = (Button)findViewById(R.id.temp_chatting_list_view_sendBtn);
		btnOpenPlusFunctions = (Button)findViewById(R.id.temp_chatting_list_view_plusBtn);
		viewNickName = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
		btnBack = (Button)findViewById(R.id.temp_chatting_list_view_backBtn);
		btnAddFriend = (Button)findViewById(R.id.temp_chatting_list_view_addFriendBtn);

		// Created before the adapter, because the adapter's avatar getters read avatarGetWrapper.
		this.avatarGetWrapper = new AvatarGetWrapper(this, tempChatUIDForInit);
		avatarGetWrapper.refreshAvatar(true);

		// listView must be looked up here, because initListViewAndAdapter attaches the adapter to
		// it immediately.
		listView = (ListView)findViewById(R.id.temp_chatting_list_view_listView);

		// 初始化数据和适配器
		initListViewAndAdapter();

		// 聊天根布局
		layoutChattingRoot = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);

		// Must be found before initChatFunctionsUI, which adds the grid panel into this container.
		layoutbottomContent = (FrameLayout)findViewById(R.id.temp_chatting_list_view_bottomContentFL);

		// 初始化发送图片用到的弹出式菜单
        menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, tempChatUIDForInit, "1");

		//初始化显示“更多/plus”功能的UI
		initChatFunctionsUI();

		// 初始化聊天信息
		initToFriend();

		// 唤醒屏幕用的锁
		this.powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on while held; it is acquired in onResume and released
		// in onPause.
		this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		// Turns off the base class's server query, so queryData and refreshToView stay unused.
		this.setLoadDataOnCreate(false);
		excuteStatesBar();
	}

	@Override
	protected void initListeners()
	{
		// 顶部的)用户昵称点击事件，方便用来查看用户信息
		View.OnClickListener nickNameClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 点击用户昵称后，开始异步查询用户的信息
				QueryFriendInfo queryFriendInfo = new QueryFriendInfo(TempChatActivity.this);
				queryFriendInfo.execute(false, null, tempChatUIDForInit);
			}
		};
		viewNickName.setOnClickListener(nickNameClickListener);
		
		// 输入框上方的按钮（照片）功能
		btnSendImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 显示发送图片菜单布局（弹出式菜单包括：拍照、相册）
				menuWindowForSendPic.showChoice();
			}
		});

		// 输入框上方的按钮（录音）功能
		btnSendVoice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is created on first use and then reused; onPause hides it and
				// onDestroy dismisses it.
				if (sendVoiceDialog == null)
				{
					sendVoiceDialog = new SendVoiceDialog(TempChatActivity.this
							, tempChatUIDForInit
							, "1");
				}
				sendVoiceDialog.show();
			}
		});

		// 输入框右侧的“发送”按钮功能
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The input field is cleared only in the completion callback, not right after the
				// send is started.
				sendPlainTextMessage(new Observer()
				{
					// 消息发送完成后的回调
					@Override
					public void update(Observable observable, Object data)
					{
						// 文字输入框要整空
						txtMsg.setText("");
					}
				});
			}
		});

		// 左上角的返回按钮功能
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// 右上角的加为好友按钮功能
		btnAddFriend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FriendInfoActivity.sendAddFriendRequestWidthDialog(TempChatActivity.this
						, tempChatUIDForInit
						, tempChatFriendName
						, tempChatMaxFriendForInit);
			}
		});

		// 初始化聊天界面底部的“更多/plus”功能roll等
		initChatFunctionsLisnter();

	}

	/**
	 * 初始化ListView和它的Adapter.
	 */
	private void initListViewAndAdapter()
	{
		// This empty list is only a placeholder; initToFriend replaces it with the provider's list
		// and attaches the observer.
		if (chattingDatas == null)
			this.chattingDatas = new ArrayListObservable<ChatMsgEntity>();

		listAdapter = new ChattingListAdapter(this, listView, tempChatUIDForInit);
		listView.setAdapter(listAdapter);
	}

	private void initChatFunctionsUI()
	{
		// Each action opens the matching SendImageWrapper flow and then hides the panel; any
		// unknown ID does nothing.
		this.tempMoreUIWrapper = new TMoreUIWrapper(this, layoutbottomContent)
		{
			@Override
            protected void fireChatFunctionsAction(int actionId)
			{
				switch (actionId)
				{
					case MORE_ACTION_ID_IMAGE:
					{
						menuWindowForSendPic.doChoosePhoto();
						hide();
						break;

					}
					case MORE_ACTION_ID_PHOTO:
					{
						menuWindowForSendPic.doTakePhoto();
						hide();
						break;
					}
					default:
						break;
				}
			}
		};
	}

	/**
	 * 初始化聊天界面底部的“更多/plus”功能roll等.
	 */
	private void initChatFunctionsLisnter()
	{
		// + 键点击事件监听
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			// The keyboard is hidden before the panel is toggled, so the two are not shown
			// together.
			public void onClick(View v)
			{
				// 隐藏输入法
				ToolKits.hideInputMethod(TempChatActivity.this);

				// 切换“更多/plus”功能UI的show和hide状态
				tempMoreUIWrapper.auto();
			}
		});

		// 文字输入框（输入法弹出/收起）事件监听
		this.txtMsg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 隐藏“更多/plus”功能UI
				tempMoreUIWrapper.hide();
			}
		});
		// Also covers the field gaining focus without a click, so the panel never stays open while
		// typing.
		this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					tempMoreUIWrapper.hide();
			}
		});
		// All three callbacks run the same check against the current text, so repeated calls are
		// harmless. For example, when typing "a" into an empty field, beforeTextChanged sees ""
		// and shows the plus button, then afterTextChanged sees "a" and shows the send button.
		this.txtMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				autoSwitchSendAndPlusBtn();
			}

			private void autoSwitchSendAndPlusBtn()
			{
				String msg = txtMsg.getText().toString();
				// Exactly one of Send and Plus is visible at a time: Send when there is text, Plus
				// when the field is empty.
				if(msg != null && msg.length() > 0)
				{
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.GONE);
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 聊天对话UI的listView触摸事件
        listView.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles clicks normally.
				switch (e.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
					{
						// 隐藏输入法
						ToolKits.hideInputMethod(TempChatActivity.this);
						// 隐藏“更多/plus”功能UI
						tempMoreUIWrapper.hide();
						break;
					}
					default:
						break;
				}
				return false;
			}
		});

	}

	/**
	 * 设置标题为对方的名字，并载入与对方的聊天消息数据。
	 */
	private void initToFriend()
	{
		// 设置顶部的标题为对方的名字
		viewNickName.setText(this.tempChatFriendName);

		//设置消息被更新后要回调的东西
		Observer messagesObserver = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				listAdapter.notifyDataSetChanged();
			}
		};

		// 取出与当前聊天对象的聊天数据
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
				.getMessages(this, tempChatUIDForInit);
		// 新的聊天数据添加监听中（这些是实时动态的）
		chattingDatas.setObserver(messagesObserver);

		// The adapter is given the provider's list, and the observer above calls
		// notifyDataSetChanged whenever that list changes.
		listAdapter.setListData(chattingDatas.getDataList());
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 调用此方法时，自动取输入框的内容并发送.
	 */
	protected void sendPlainTextMessage(Observer observer)
	{
		// No empty-text check is made here; whatever the field contains, including an empty
		// string, is passed on.
		sendPlainTextMessage(txtMsg.getText().toString(), observer);
	}

	public void sendPlainTextMessage(String message, Observer observer)
	{
		TMessageHelper.sendPlainTextMessageAsync(this, tempChatUIDForInit, tempChatFriendName, message, observer);
	}

	/**
	 * 当本Activity内部启动的activity有返回结果时本方法有被调用的机会.
	 * 用于图片拍照/选择等后的处理回调。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 仅用于发送图片中的“拍照”和“选择照片”后的处理
		if (requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO
				|| requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO)
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
	}

	/** 
	 * 临时聊天界面专用的聊天消息列表适配器.
	 */
	private class ChattingListAdapter extends ChatListAdapter
	{
		public ChattingListAdapter(Activity context, ListView listView, String to_user_uid)
		{
			super(context, listView, to_user_uid, true);
		}

		/**
		 * Only image and voice types are resent, each with a null observer so no callback runs;
		 * any other type is ignored.
		 */
		@Override
        protected void sendImageOrVoiceMessageAsyncImpl(int chatMessageType, String fileName, String fingerPrint)
        {
            // 4：图片消息，6：语音消息
            if(chatMessageType == 4)
                TMessageHelper.sendImageMessageAsync((Activity)context, tempChatUIDForInit, tempChatFriendName, fileName, fingerPrint, null);
            else if(chatMessageType == 6)
                TMessageHelper.sendVoiceMessageAsync((Activity)context, tempChatUIDForInit, tempChatFriendName, fileName, fingerPrint, null);
        }

        @Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas()
		{
			// Reads the activity field on each call, so it returns the provider's list once
			// initToFriend has replaced the placeholder.
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void selectionLastLine()
		{
			// Selects the last row: with 10 rows, count - 1 selects index 9.
			listView.setSelection(listView.getCount()-1);
		}
	}
}
