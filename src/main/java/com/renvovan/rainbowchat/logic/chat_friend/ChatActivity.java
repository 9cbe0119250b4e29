/*
 * Runs the one-to-one chat screen for a single friend, whose UID, and whether the screen was
 * opened to answer a real-time voice call, come from the launching intent. initViews builds the UI
 * and then swaps an empty placeholder message list for the messages provider's list for that
 * friend, with an observer that redraws the adapter when the list changes. Observers for video or
 * voice call requests, friend online status and file upload status are registered with app-wide
 * managers in onResume and cleared in onPause. The gift observer lives from onCreate to onDestroy.
 * Text, image, voice and file sends are handed to MessageHelper and SendFileProcessor, and an
 * active real-time voice call gates finishing the screen and starting new calls.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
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
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_friend.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallOutDialog;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 即时聊天的主界面类：左右对话方式，可以聊天、发表情等信息。
 *
 */
public class ChatActivity extends DataLoadableActivity
{
	private static final String TAG = ChatActivity.class.getSimpleName();

	/**
	 * Created in initViews and acquired in onResume; every acquire is matched by the release in
	 * onPause, so the lock is held only while this screen is in front.
	 */
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private ChattingListAdapter listAdapter;
	private Button btnBackToFriends = null;
	private Button btnSeeMore = null;
	private Button btnSend;
	private Button btnOpenPlusFunctions;
	private Button btnSendVoice = null;
	private Button btnSendImage;
	private EditText txtMsg;
	private ListView listView;
	// + 朋友亲密好友的昵称textview
	private TextView viewNickName;
	private TextView viewLiveStatus;

	// + 存放发图菜单的操作按钮
	private SendImageWrapper menuWindowForSendPic = null;
	// 语音录制对话框
	private SendVoiceDialog sendVoiceDialog = null;
	// 聊天页根ViewGroup
	private LinearLayout layoutChattingRoot = null;

	/**
	 * 创建时要聊天的好友UID
	 */
	private String friendUIDForInit = null;
	/**
	 * 创建时是否来自实时对讲事件（通常是通知栏通知）
	 */
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	/**
	 * 创建时来自实时对讲事件时的对方发起时间戳
	 */
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;
	
	/**
	 * Starts as an empty placeholder from initListViewAndAdapter and is replaced in initToFriend
	 * by the messages provider's list. ChattingListAdapter reads whatever list this field holds at
	 * the time.
	 */
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;

	/**
	 * 加载头像的包装公共类
	 */
	private AvatarGetWrapper avatarGetWrapper = null;

	/**
	 * 用户在线与离线状态改变通知观察者
	 */
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

	/**
	 * 底部功能扩展层容器
	 */
	private FrameLayout layoutbottomContent = null;
	/**
	 * 底部功能扩展层UI逻辑包装器
	 */
	private MoreUIWrapper moreUIWrapper = null;

	/**
	 * 聊天扩展操作层中的发送礼物按钮点后将出现的礼物选择操作对话框
	 */
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;

	/**
	 * 接收到收到礼物消息时的观察者（主UI）
	 */
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

	/**
	 * 实时语音对讲工具包装器
	 */
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	/**
	 * 用户实时语音对讲请求的观察者
	 */
	private Observer realTimeVoiceChatRequestObserver = null;

	/**
	 * 实时视频通话对方发起邀请时的观察者（主要UI）
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	
	/** 发送文件的观察者 */
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
	
	/**
	 * The gift observer is registered here and cleared in onDestroy, not tied to onResume and
	 * onPause. Gifts therefore still reach this screen while it is paused but not yet destroyed.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);

        // The popup is created lazily by doShowGiftsToolsPopupWindow, so this branch acts only on
        // a popup that already exists.
        if(this.giftsToolsPopupWindow != null)
			this.giftsToolsPopupWindow.forParentResume();
    }
	
	protected void onResume() {
		super.onResume();

		/** 【首先】将本聊天界面中的朋友的uid告知IM管理器（用于修正收到此朋友的消息时是否要“新消息闪动提示”的功能） */
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(this.friendUIDForInit);

		/** 实时视频通话请求观察者注册通知 */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(this.viodeoChatRequestObserver);
		
		/** 实时语音通话请求观察者注册通知 */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(this.realTimeVoiceChatRequestObserver);
		
		/** 通知用户在线与离线状态改变时的观察者 */
		RosterElementEntity.setLiveStatusChangeObs(this.friendsLiveStatusChangeObs);

		/** 注册文件发送状态改变的观察者 */
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);
		
		// 申请wake_lock
		wakeLock.acquire();

		/** 清除本界面中的朋友发过来的所有消息提示指示（“新消息”这几个字将消失掉） */
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetChatMessageFlagNum(this.friendUIDForInit);
		
		/** 刷新在线离线文本状态UI显示 */
		refreshLiveStatusUIAuto();
	}

	/**
	 * Reverses onResume step by step, so only the screen in front holds the app-wide observer
	 * slots and the current-chat UID.
	 */
	protected void onPause() {
		super.onPause();
		/** 【首先】将空值（表示退出了本聊天界面）告知IM管理器（用于修正收到此朋友的消息时是否要“新消息闪动提示”的功能） */
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

		/** 实时视频通话请求观察者销毁通知 */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		
		/** 实时语音通话请求观察者销毁通知 */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
		
		/** 注销用户在线与离线状态改变时的观察者 */
		RosterElementEntity.setLiveStatusChangeObs(null);
		
		/** 注销文件发送状态改变的观察者 */
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		
		// 释放wake_lock
		wakeLock.release();
		// Hidden rather than dismissed so the same dialog can be shown again after resume; it is
		// dismissed in onDestroy.
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}
	
	/**
	 * 页面生命周期销毁时要做的事情
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		// 销毁加载头像的包装公共类
		avatarGetWrapper.releaseAvatarBitmap();

		// 要确保被销毁前把实时语音停掉
		realTimeVoiceWrapper.stopNoConfirm(true);
		
		// 关闭语音录制对话框
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		
		/** 释放listView对象 */
		if(this.listAdapter != null)
			this.listAdapter.forParentDestraoy();

		/** 反初始化当前聊天好友的UI显示 */
		deInitToFriend(this.friendUIDForInit);

        // Clears the gift observer registered in onCreate, so the IM listener keeps no reference
        // to this destroyed screen.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);

        if(this.giftsToolsPopupWindow != null)
            this.giftsToolsPopupWindow.forParentPause();

		// Called last, after the voice call is stopped and the observers held by this screen are
		// detached.
		super.onDestroy();
	}
	
	/**
	 * 重写父类方法，以处理在实时语音对讲过程中、返回前的确认提示
	 * 
	 * @see android.app.Activity#finish()
	 */
	public void finish() { 
		// 如果当前处于实时语音通话中，则要确定用不用挂断就退出本activity哦
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking()) {
			// Only the Yes button stops the call and finishes. The No button's null listener just
			// closes the dialog and leaves the screen open.
			new AlertDialog.Builder(ChatActivity.this)
				.setTitle(R.string.general_prompt)
				.setMessage(getString(R.string.real_time_chat_end_chatting))
				.setPositiveButton(R.string.general_yes
					, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stops the call before the real finish, so no voice session outlives
							// the screen.
							realTimeVoiceWrapper.stopNoConfirm(true);
							
							// 调用父类的版本实现
							ChatActivity.super.finish();
						}
				})
				.setNegativeButton(getString(R.string.general_no), null)
				.show();
		} 
		else {
			// 调用父类的版本
			super.finish();
		}
	}
	/**
	 * The parsed list is positional: index 0 is the friend UID, 1 is the boolean call flag and 2
	 * is the call timestamp. Unboxing a null at index 1 or 2 would throw.
	 */
	@Override
	protected void initDataFromIntent() {
		
		ArrayList<Object> params = IntentFactory.parseChatIntent(this.getIntent());
		this.friendUIDForInit = (String) params.get(0);
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)params.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)params.get(2);
	}
	
	/**
	 * Reads friendUIDForInit throughout, so it needs initDataFromIntent to have filled it first.
	 * It also creates wakeLock, realTimeVoiceWrapper and avatarGetWrapper, which the lifecycle
	 * methods later use without null checks.
	 */
	@Override
	protected void initViews() {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Android requires window features to be requested before content is set, which is why the
		// no-title request comes first.
		this.setContentView(R.layout.chatting_list_view);

		
		txtMsg = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
		btnSendImage = ((Button) findViewById(R.id.chatting_list_view_sendImgBtn));
		btnSendVoice = ((Button) findViewById(R.id.chatting_list_view_voiceRecordBtn));
		btnSend = ((Button) findViewById(R.id.chatting_list_view_sendBtn));
		btnOpenPlusFunctions = ((Button) findViewById(R.id.chatting_list_view_plusBtn));
		viewNickName = ((TextView) findViewById(R.id.chatting_list_view_nickNameView));
		viewLiveStatus = ((TextView) findViewById(R.id.chatting_list_view_liveStatusView));
		btnBackToFriends = ((Button) findViewById(R.id.chatting_list_view_backToFriendsBtn));
		btnSeeMore = ((Button) findViewById(R.id.chatting_list_view_seeMoreBtn));
		layoutChattingRoot = (LinearLayout) this.findViewById(R.id.chatting_list_view_rootLL);
		layoutbottomContent = (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL);
		
		listView = (ListView) findViewById(R.id.chatting_list_view_listView);
		// Must run before initToFriend, which calls listAdapter.setListData and
		// notifyDataSetChanged on the adapter made here.
		initListViewAndAdapter();

		/** 初始化头像加载类 */
		avatarGetWrapper = new AvatarGetWrapper(this, this.friendUIDForInit);
		// 刷新它的本地头像
		avatarGetWrapper.refreshAvatar(true);

		// 初始化要聊天的好友信息
		initToFriend();

        /*****************************【实时语音聊天start】****************************************************/
        // 初始化语音聊天包装器
        realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);

    	/** 用户实时语音对讲请求的观察者（在此观察者中由UI线程调出对讲指示界面） */
		realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(ChatActivity.this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);
        
		// Example: a call stamped at T and opened at T+30000 ms gives 30000 > 26000, so the
		// timeout dialog appears. At T+20000 ms the observer is invoked by hand with the friend
		// UID to continue the incoming-call flow. Exactly 26000 ms does not count as timed out.
		if(startupRealTimeVoiceBeCallingForInit) {
			// 超过26秒则认为该请求已超时
			if(System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit > 26*1000) {
				// show a dialog to say sorry .
				new AlertDialog.Builder(ChatActivity.this)
					.setTitle($$(R.string.general_prompt))
					.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
					.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn)
						, new DialogInterface.OnClickListener() {
						// Uses the four-argument overload because the reply text is a fixed
						// string, not the input box's content.
						public void onClick(DialogInterface dialog,	int which) {
							// 发送文本提示给对方
							sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), 0, 0, null);
						}
					})
					.setNegativeButton($$(R.string.general_cancel), null).show();
			}
			else {
				// 手动来调用一下吧， 继续对方的实时语音请求流程
				if(realTimeVoiceChatRequestObserver != null)
					realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
			}
		}
		/*****************************【实时语音聊天end】****************************************************/
		
		/*****************************【图片发送start】****************************************************/
		// 初始化发送图片包装器
		menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, this.friendUIDForInit, "0");
        /*****************************【图片发送end】****************************************************/

		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness while held.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        
        // 聊天扩展功能初始化
        initChatFunctionsUI();

        // Messages come from the messages provider in initToFriend, not from the parent's
        // queryData and refreshToView path, which are stubs here.
        setLoadDataOnCreate(false);
        
        excuteStatesBar();
	}
	
	/**
	 * 初始化系统前后台退出按钮事件监听器
	 */
    @Override
    protected void initListeners() {
		// Used only by the see-more button; it queries the current friend's info.
		View.OnClickListener seeMoreClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				new QueryFriendInfo(ChatActivity.this)
						.execute(false, null, friendUIDForInit);
			}
		};
		
		// Goes through the overridden finish, so a running voice call still triggers the hang-up
		// confirmation.
		viewNickName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 相当于按返回键退出本界面
				finish();
			}
		});
		btnSeeMore.setOnClickListener(seeMoreClickListener);
		
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				doSendTextMessage();
			}
		});
		btnBackToFriends.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		
		// 录制语音按钮事件监听
		btnSendVoice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Created once on first tap and reused for the rest of the screen's life.
				if(sendVoiceDialog == null)
					sendVoiceDialog = new SendVoiceDialog(ChatActivity.this
						, friendUIDForInit, "0");
				
				sendVoiceDialog.show();
			}
		});
		
		btnSendImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 显示发图菜单（选照片、拍照片）
				menuWindowForSendPic.showChoice();
			}
		});
		// Wires the plus button, the input box and the list, all of which share moreUIWrapper
		// created in initViews.
		initChatFunctionsLisnter();
	}

	/**
	 * 初始化聊天消息列表及其Adapter。
	 */
	private void initListViewAndAdapter() {
		// Gives the adapter a non-null list before initToFriend loads the real one.
		if (this.chattingDatas == null)
			this.chattingDatas = new ArrayListObservable<ChatMsgEntity>();
		
		listAdapter = new ChattingListAdapter(this, listView, this.friendUIDForInit);
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * 聊天扩展功能UI初始化包装
	 */
	private void initChatFunctionsUI() {
		// Each known action runs its handler and then hides the panel. Unknown action IDs are
		// ignored and leave the panel open.
		moreUIWrapper = new MoreUIWrapper(ChatActivity.this, this.layoutbottomContent)
		{
			@Override
			protected void fireChatFunctionsAction(int action) {
				switch (action) {
					// 照片
					case MORE_ACTION_ID_IMAGE: {
						menuWindowForSendPic.doChoosePhoto();
						hide();
						break;
					}
					// 拍照
					case MORE_ACTION_ID_PHOTO: {
						menuWindowForSendPic.doTakePhoto();
						hide();
						break;
					}
					// 实时语音
					case MORE_ACTION_ID_REAL_TIME_VOICE: {
						doRealtimeVoiceChat();
						hide();
						break;
					}
					// 实时视频
					case MORE_ACTION_ID_VIDEO: {
						doRealtimeVideoChat();
						hide();
						break;
					}
					// 礼物工具
					case MORE_ACTION_ID_GIFT: {
						doShowGiftsToolsPopupWindow();
						hide();
						break;
					}

					// 文件
					case MORE_ACTION_ID_FILE: {
						SendFileHelper.openFileChooser(ChatActivity.this);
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
	 * 为聊天“扩展”功能区添加事件监听器
	 */
	private void initChatFunctionsLisnter() {
		// Hides the soft keyboard first so it and the bottom panel do not both take the lower
		// screen.
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolKits.hideInputMethod(ChatActivity.this);
				moreUIWrapper.auto();
			}
		});

		// 输入框
		txtMsg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				moreUIWrapper.hide();
			}
		});
		// Covers focus reaching the box by means other than a tap; the click listener above covers
		// taps on an already-focused box.
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					moreUIWrapper.hide();
			}
		});
		// All three callbacks recompute visibility; the before-change call still sees the old
		// text, and the later calls settle the result.
		txtMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {
				autoSwitchSendAndPlusBtn();
			}

			/**
			 * 自动决定“发送”和“+”两个按钮的显示/隐藏
			 */
			private void autoSwitchSendAndPlusBtn(){
				String msg = txtMsg.getText().toString();
				// Exactly one of Send and + is visible: any non-empty text (even one space) shows
				// Send, and empty text shows +.
				if(msg != null && msg.length() > 0){
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else{
					btnSend.setVisibility(View.GONE);
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});

		// Touch down, move and up all dismiss the keyboard and panel.
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						ToolKits.hideInputMethod(ChatActivity.this);
						moreUIWrapper.hide();
						break;
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles item taps.
				return false;
			}
		});
	}
	
	/**
	 * 创建用户在线与离线状态变动通知的观察者对象实现，便于应用级别的控制
	 * 
	 * @return 观察者对象实现
	 */
	private Observer createFriendsLiveStatusChangeObs() {
		// Every status change is logged, but the status UI is refreshed only when the UID matches
		// this screen's friend.
		return new ObserverProvider.FriendLiveStatusChangeObs() {
			@Override
			protected void fireOnline(String userUid, String userNickName) {
				// 刷新好友在线文本显示（只管本界面的好友）
				if(userUid.equals(friendUIDForInit))
					refreshLiveStatusUI(true);
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line)
						, userUid));
			}
			@Override
			protected void fireOffline(String userUid, String userNickName) {
				// 刷新好友在线文本显示（只管本界面的好友）
				if(userUid.equals(friendUIDForInit))
					refreshLiveStatusUI(false);
				Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line)
						, userUid));
			}
		};
	}

	/**
	 * Ignores the payload and redraws the whole list on any file status change.
	 */
	private Observer createFileStatusChangedObserver() {
		return new Observer() {
			@Override
			public void update(java.util.Observable observable, Object data) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * 实时语音聊天请求动作事件方法
	 */
	private void doRealtimeVoiceChat(){
		// The friend is looked up before the talking check; a missing friend counts as offline
		// below.
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
		
		// 此时看看如果自己正在实时语音中的话（通常不是从通知栏中点进来的）就提示之
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking()) {
			new AlertDialog.Builder(ChatActivity.this)
				.setTitle($$(R.string.general_faild))
				.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
				.setPositiveButton($$(R.string.general_got_it), null)
				.show();
		}
		else {
			// 只有在线状态的朋友才允许发起实时语音聊天
			if(friend != null && friend.isOnline()) {
				new VoiceCallOutDialog(ChatActivity.this, this.friendUIDForInit) {
					protected void fireWhenFriendAccept(){
						// Runs only after the friend accepts the outgoing call dialog.
						realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
					}
					protected void fireEndExtra(){}
				}.show();
			}
			else {
				// Shows the nickname currently displayed in the title, not the roster entry, which
				// may be null here.
				WidgetUtils.showToast(ChatActivity.this, MessageFormat.format($$(R.string.general_lover_offline)
						, String.valueOf(viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
		}
	}

	/**
	 * 打开实时视频通话界面并向对方发起呼叫请求
	 */
	private void doRealtimeVideoChat(){
		// 此时看看如果自己正在实时语音中的话（通常不是从通知栏中点进来的）就提示之
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking()) {
			new AlertDialog.Builder(ChatActivity.this)
				.setTitle($$(R.string.general_faild))
				.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
				.setPositiveButton($$(R.string.general_got_it), null)
				.show();
		}
		else {
			// Same gating as voice chat: an active voice call blocks the call, then a friend not
			// found or offline gets the warning toast.
			RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);

			// 只有在线状态的朋友才允许发起实时视频通话
			if(friend != null && friend.isOnline())
				startActivity(IntentFactory.createVideoCallOutIntent(ChatActivity.this, friendUIDForInit));
			else {
				WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline)
						, String.valueOf(viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
		}
	}

	/**
	 * “发送”按钮被点击后的动作方法。
	 */
	private void doSendTextMessage() {
		// The input is cleared only in the success callback, so a failed send keeps the typed
		// text.
		sendPlainTextMessageImpl(new Observer()
		{
			@Override
			public void update(Observable observable, Object data) {
				txtMsg.setText("");
			}
		});
	}

	/**
	 * “礼物”按钮被点击后的动作方法。
	 */
	public void doShowGiftsToolsPopupWindow(){

		// Built and loaded once per screen. forParentResume runs before loadGiftsData, and later
		// taps reuse the same popup without reloading.
		if(this.giftsToolsPopupWindow == null){

			this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, this.friendUIDForInit);
			this.giftsToolsPopupWindow.forParentResume();

			this.giftsToolsPopupWindow.loadGiftsData();
		}

		// Anchored to the plus button, which is visible whenever the input is empty, so it appears
		// at the bottom centre.
		this.giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 发送文本消息
	 *
	 * @param afterSuccess 发送成功后的操作（相当于一个接口回调: 如当UI相关的信息发送成功后，可能需要更新UI的地方）
	 */
	protected void sendPlainTextMessageImpl(Observer afterSuccess) {
		String textMessage = this.txtMsg.getText().toString();
		// Sends the box's raw text as is, without trimming.
		sendPlainTextMessageImpl(textMessage, 0, 0, afterSuccess);
	}

	/**
	 * 发送文本消息
	 *
	 * @param textMessage 要发送的消息
	 * @param afterSuccess 发送成功后的操作（相当于一个接口回调: 如当UI相关的信息发送成功后，可能需要更新UI的地方）
	 */
	public void sendPlainTextMessageImpl(String textMessage, int type, int subType, Observer afterSuccess) {
		// The send is asynchronous; afterSuccess lets callers such as doSendTextMessage act only
		// once it succeeds.
		MessageHelper.sendPlainTextMessageAsync(this, this.friendUIDForInit, "", textMessage, 0, 0, afterSuccess);
	}

	
	/**
	 * 加载当前聊天用户信息到界面上以供其后端直接发消息用
	 */
	private void initToFriend() {

		// A UID not in the roster leaves the placeholder list in place and shows a dialog whose
		// button finishes the screen.
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
		if (friend == null) {
			// show a dialog to say sorry .
			new AlertDialog.Builder(ChatActivity.this).setTitle($$(R.string.general_prompt))
					.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), this.friendUIDForInit))
					.setPositiveButton($$(R.string.general_got_it),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 好友列表中并没有此朋友，所以直接返回上一界面
									ChatActivity.this.finish();
								}
							}).show();
		} else {
			// 显示出聊天用户昵称
			viewNickName.setText(friend.getNickname());
			// 刷新好友在线文本显示
			refreshLiveStatusUI(friend.isOnline());
			
			Observer chattingDataChangedObserver = new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					listAdapter.notifyDataSetChanged();

					Log.e(TAG, "【！A】hello_sam_刷新列表listview了！！！！！！！！！！");
				}
			};
			// Replaces the placeholder with the provider's list for this friend; the adapter reads
			// it through this field.
			this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friend.getUser_uid());
			// Redraws the list whenever the provider's list changes, including messages pushed in
			// while this screen is open; deInitToFriend clears this observer.
			this.chattingDatas.setObserver(chattingDataChangedObserver);
			listAdapter.setListData(this.chattingDatas.getDataList());
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 反初始化“正在聊天的好友”信息，此方法主要用于在退出聊天界面时防止内存泄漏用（因界面切换后仍可能收到该好获的服务器推过来的消息
	 * 所以必要有之）
	 */
	private void deInitToFriend(String friendUid) {
		// Fetches the same list by UID so the observer is detached even if the field was never
		// replaced. The null check covers a provider that returns no list.
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friendUid);
		if(this.chattingDatas != null)
			this.chattingDatas.setObserver(null);
	}

	/**
	 * 根据当初创建时friendUIDForInit自动抓取在线状态后刷新之。
	 */
	private void refreshLiveStatusUIAuto() {
		// Called from onResume because the status observer is unregistered while paused, so
		// changes made during that time are picked up here. A friend no longer in the roster is
		// shown offline.
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
		if(friend != null) {
			refreshLiveStatusUI(friend.isOnline());
		}
		else {
			// 好友列表中已没有此好友时，显示为离线
			refreshLiveStatusUI(false);
		}
	}

	/**
	 * 刷新好友在线与离线UI文本显示
	 * 
	 * @param onOrOffLine "true"表示在线，否则为离线
	 */
	private void refreshLiveStatusUI(boolean onOrOffLine) {
		// 刷新好友在线文本显示
		if(onOrOffLine) {
			viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, this.viewLiveStatus);
		} else {
			viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, this.viewLiveStatus);
		}
	}

	/**
	 * Sends each result to the helper that started the request, matching on its request code.
	 * Unmatched codes are ignored.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// 选图片
		if(requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO
				|| requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO) {
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 礼物工具箱
		else if(requestCode == GiftsToolsPopupWindow.REQUEST_CODE_FOR_GIFTS_HISTORY) {
			if(this.giftsToolsPopupWindow != null)
				this.giftsToolsPopupWindow.forParentAvtivityResult();
		}
		// 发送文件
		else if (requestCode == SendFileHelper.CHOOSE_FILE_RESULT_FROM_ACTIVITY) {
			if (data != null) {
				// The chooser's result is read from the "paths" string list extra.
				List<String> pathSet = data.getStringArrayListExtra("paths");
				// Only the first selected path is sent. An empty or missing list sends nothing and
				// logs nothing.
				if (pathSet != null && pathSet.size() > 0) {
					// 只发送第一个选中的文件
					Log.i(TAG, "【文件选择】选中了发送的文件" + pathSet.get(0));
					new SendFileProcessor(this, "0", friendUIDForInit
							, "", pathSet.get(0)).doSend();
				}
			} else {
				// Reached only when the result Intent itself is null.
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}
	}

	/**
	 * 消息列表Adapter实现.
	 */
	private class ChattingListAdapter extends ChatListAdapter {
		public ChattingListAdapter(Activity context, ListView listView, String anotherUid) {
			super(context, listView, anotherUid, true);
		}

		@Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas() {
			// Returns the outer field rather than a stored copy, so the adapter follows the swap
			// made in initToFriend.
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap() {
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap() {
			return avatarGetWrapper.getFriendAvatarBitmap();
		}


		@Override
		protected void selectionLastLine() {
			// Jumps to the last row, i.e. the newest message.
			listView.setSelection(listView.getCount() - 1);
		}


		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int type, String svrFileName, String fingerPrint) {
			// 4：图片消息，6：语音消息
			if(type == 4) {
				// Passes no success callback because no UI needs updating after a media message is
				// sent.
				MessageHelper.sendImageMessageAsync(context, friendUIDForInit, "", svrFileName, fingerPrint, 0, 0, null);
			}else if(type == 6) {
				MessageHelper.sendVoiceMessageAsync(context, friendUIDForInit, "", svrFileName, fingerPrint, 0, 0, null);
			}
		}
	}

	/**
	 * 不显示右上角菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return false;
	}
	
	/** 本类用不到此方法 */
	@Override
	protected DataFromServer queryData(String... params) {
		// Both stubs exist only to satisfy DataLoadableActivity.
		return null;
	}
	
	/** 本类用不到此方法 */
	@Override
	protected void refreshToView(Object viewData) {}
}
