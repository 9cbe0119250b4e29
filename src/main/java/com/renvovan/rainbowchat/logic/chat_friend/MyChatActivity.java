/*
 * Shows a one-to-one chat screen with a single friend and routes the user's text, image, voice,
 * file, gift and real-time voice or video actions to helper classes. initDataFromIntent reads the
 * friend's uid, nickname and an optional incoming-call flag and timestamp from the launching
 * intent, and initViews relies on those fields to build the message list, avatars, the send-image
 * wrapper and the call wrapper. The displayed messages are the friend's ArrayListObservable from
 * the application's messages provider, and an observer on that list refreshes the adapter when it
 * changes. onResume registers this screen's observers with application-wide managers and takes a
 * screen wake lock, and onPause clears the same registrations and releases the lock, so the two
 * methods must stay paired.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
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
import com.albelio.assistant.ui.activity.UserChatSettingActivity;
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
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Inherits DataLoadableActivity but loads nothing from a server: queryData returns null,
 * refreshToView does nothing and initViews turns off loading on create.
 */
public class MyChatActivity extends DataLoadableActivity {
	/**
	 * 本聊天界面对应的调试TAG.
	 */
    private static final String TAG = MyChatActivity.class.getSimpleName();

	/** 屏幕高亮WakeLock. */
    private PowerManager powerManager = null;
    /** 屏幕高亮WakeLock. */
    private PowerManager.WakeLock wakeLock = null;

    /** 返回好友列表按钮 */
    private Button btnBackToFriends = null;
    /** 可以查看该好友更多信息 按钮 */
    private Button btnSeeMore = null;
    /** 显示对方昵称的TextView（同时从点击它可以返回到好友列表界面）. */
    private TextView viewNickName;
    /** 显示对方在线状态的TextView. */
    private TextView viewLiveStatus;
    /** “发送语音”按钮（录制并发送语音消息，不是实时语音通话）. */
    private Button btnSendVoice = null;
    /** “发送图片”按钮. */
    private Button btnSendImage;
    /** 用户输入聊天内容的输入框（用于发送文本消息）. */
    private EditText txtMsg;
    /** “展开更多聊天功能”按钮（点击就会在输入框下面显示一个由更多功能图标组成的网格）. */
    private Button btnOpenPlusFunctions;
    /** “发送聊天消息”按钮（只有当用户有输入聊天文本时显示，否则是“展开更多聊天功能”按钮）. */
    private Button btnSend;
    /** 显示聊天内容的ListView. */
    private ListView listView;
    /** ListView中展示的聊天数据集合. */
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
    /** 上面的聊天数据集合对应的数据适配器. */
    private ChattingListAdapter listAdapter;

    /** 发送图片的窗口控制 */
    private SendImageWrapper menuWindowForSendPic = null;
    /** 录制语音对话框实现。 */
    private SendVoiceDialog sendVoiceDialog = null;
    /** 本界面的根布局 */
    private LinearLayout layoutChattingRoot = null;

    /** 当前聊天好友的uid */
    private String friendUIDForInit = null;
    /** 用于启动聊天界面时的一些预处理：是否以被呼叫方身份启动实时语音. */
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    /** 用于启动聊天界面时的一些预处理：收到呼叫请求的时间. */
    private long startupRealTimeVoiceBeCallingTimeForInit = 0;
    /** 当前聊天好友的昵称 */
    private String friendNickNameForInit = null;

    /**
     * 头像数据获取类.
     */
    private AvatarGetWrapper avatarGetWrapper = null;

	/** 好友在线状态改变监听器对象 */
    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

    /** 底部更多内容Layout */
    private FrameLayout layoutbottomContent = null;
    /** 其它功能UI封装类. */
    private MoreUIWrapper moreUIWrapper = null;
    /** 聊天界面礼物功能界面 */
    private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
    /** 一个观察者，本观察者用于方便本Activity在不承担礼物动画UI展示情况下的公用礼物消息接收观察者对象. */
    private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

    /** 实时语音功能通用封装 */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
    /** 收到实时语音“请求”的UI刷新监听器对象（收到此请求时需要同意或拒绝接听） */
    private Observer realTimeVoiceChatRequestObserver = null;
    /** 收到视频“请求”的UI刷新监听器对象（收到此请求时需要同意或拒绝接听） */
    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
    /** 当文件传输状态改变时的监听器 */
    private Observer fileStatusChangedObserver = createFileStatusChangedObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gift observer is registered once for the screen's whole lifetime and is cleared only
		// in onDestroy, unlike the other observers, so it stays registered while the screen is
		// paused.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
	}

	@Override
	protected void onResume() {
		// The registrations below replace the observers that the shared managers currently hold.
		// They read friendUIDForInit, realTimeVoiceChatRequestObserver and wakeLock, all of which
		// initViews sets, so onResume depends on initViews having run. Status changes that arrive
		// while paused are not observed, because onPause cleared the status observer, so
		// refreshLiveStatusUIAuto re-reads the roster at the end.
		super.onResume();
		// 记录当前正在前台聊天的好友
		
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);
		
		// 重置与注册【接收】视频“请求”的UI刷新监听器对象
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(this.viodeoChatRequestObserver);

		// 重置与注册【接收】实时语音“请求”的UI刷新监听器对象
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(this.realTimeVoiceChatRequestObserver);
		
		// 注册与该好友的在线状态监听
		RosterElementEntity.setLiveStatusChangeObs(this.friendsLiveStatusChangeObs);
		
		// 设置文件传输管理器中的“文件状态改变监听器对象”
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(this.fileStatusChangedObserver);
		
		// 防止息屏
		wakeLock.acquire();
		
		// 重置该好友的未读消息数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetChatMessageFlagNum(friendUIDForInit);
		
        // 将最新的好友在线/离线状态刷到UI
		refreshLiveStatusUIAuto();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each reset here undoes one registration made in onResume, so the shared managers hold
		// none of this screen's observers while it is paused.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		
		// 释放视频“请求”的UI刷新监听器对象的绑定
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		
		// 释放实时语音“请求”的UI刷新监听器对象的绑定
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
		
		// 释放与该好友的在线状态监听
		RosterElementEntity.setLiveStatusChangeObs(null);
		
		// 释放刷新\通知“文件状态改变监听器对象”对本聊天界面的绑定
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		
		// 一旦界面不在前端显示则取消息屏
		wakeLock.release();
		// 隐藏录音对话框
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

    /**
     * Assumes initViews completed, because avatarGetWrapper and realTimeVoiceWrapper are used
     * without null checks. Any live call is stopped here without confirmation, whereas finish asks
     * the user first.
     */
    @Override
    protected void onDestroy() {
		// 释放头像
		avatarGetWrapper.releaseAvatarBitmap();
		
		// 停止实时语音
		realTimeVoiceWrapper.stopNoConfirm(true);

		// onPause only hides the voice dialog; the dialog is dismissed here because the screen
		// will not come back.
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();

		// 释放语音播放相关资源
		if(listAdapter != null)
			listAdapter.forParentDestraoy();
		
		// Detaches the chatting observer, so the shared message list stops calling into this
		// destroyed screen's adapter.
		this.deInitToFriend(this.friendUIDForInit);
		
		// 释放礼物消息接收通知对象
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);

		// The gift popup exists only if the user opened it. It received forParentResume when it
		// was created in doShowGiftsToolsPopupWindow and gets forParentPause here.
		if(giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentPause();
		
		super.onDestroy();
    }
    
    /**
     * The nickname tap and the back button both call this method, so leaving while a real-time
     * voice call is active first asks for confirmation.
     */
    @Override
    public void finish(){
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{	
			new AlertDialog.Builder(MyChatActivity.this)
					.setTitle(R.string.general_prompt)
					.setMessage(MyChatActivity.this.getString(R.string.real_time_chat_end_chatting))
					.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							realTimeVoiceWrapper.stopNoConfirm(true);
							// Calls Activity's finish directly. Calling this.finish() would
							// re-enter the override and, if the wrapper still reported a call in
							// progress, show the dialog again.
							MyChatActivity.super.finish();
						}
					}
					).setNegativeButton(MyChatActivity.this.getString(R.string.general_no), null).show();
		}
		else
		{
			// When no call is in progress, the screen closes without asking.
			super.finish();
		}
    }

	@Override
	protected void initDataFromIntent() {
		// Reads four positional values in the order IntentFactory stores them: uid,
		// is-being-called flag, call request time in milliseconds, and nickname. A null Boolean or
		// Long would throw when unboxed into the primitive fields.
		ArrayList<Object> params = IntentFactory.parseChatIntent(getIntent());
		this.friendUIDForInit = (String)params.get(0);
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)params.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)params.get(2);
		this.friendNickNameForInit = (String)params.get(3);
	}

	@Override
	protected void initViews() {
		// Android requires requestWindowFeature before setContentView and throws if a content view
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.chatting_list_view);
		
		this.txtMsg = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		this.btnSendImage = (Button) findViewById(R.id.chatting_list_view_sendImgBtn);
		this.btnSendVoice = (Button) findViewById(R.id.chatting_list_view_voiceRecordBtn);
		this.btnSend = (Button) findViewById(R.id.chatting_list_view_sendBtn);
		this.btnOpenPlusFunctions = (Button) findViewById(R.id.chatting_list_view_plusBtn);
		
		this.viewNickName = (TextView) findViewById(R.id.chatting_list_view_nickNameView);
        this.viewLiveStatus = (TextView) findViewById(R.id.chatting_list_view_liveStatusView);
        this.btnBackToFriends = (Button) this.findViewById(R.id.chatting_list_view_backToFriendsBtn);
        this.btnSeeMore = (Button) this.findViewById(R.id.chatting_list_view_seeMoreBtn);
        
        this.layoutChattingRoot = (LinearLayout) this.findViewById(R.id.chatting_list_view_rootLL);
        
        // 底部更多内容区
        this.layoutbottomContent = (FrameLayout) this.findViewById(R.id.chatting_list_view_bottomContentFL);

        // 准备好展示聊天界面
		this.listView = (ListView) this.findViewById(R.id.chatting_list_view_listView);
		// 初始化
		this.initListViewAndAdapter();
		
		// The adapter's avatar getters dereference avatarGetWrapper, so the wrapper must exist
		// before the list is first drawn.
		this.avatarGetWrapper = new AvatarGetWrapper(MyChatActivity.this, this.friendUIDForInit);
		this.avatarGetWrapper.refreshAvatar(true);
        
        // Needs listAdapter from initListViewAndAdapter, because initToFriend hands the friend's
        // message list to it.
        this.initToFriend();
        
        this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(MyChatActivity.this);
        // Created here rather than in a field initializer because it needs the call wrapper and
        // its operation layout. onResume later registers it with the transport listener.
        this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(MyChatActivity.this, this.realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), this.realTimeVoiceWrapper);

		// 启动时的一些预处理，如果需要立即显示语音chat界面
		if(this.startupRealTimeVoiceBeCallingForInit)
		{
			// 首先检查收到请求时有没有超过时效性，没有才显示之
			if((System.currentTimeMillis() - this.startupRealTimeVoiceBeCallingTimeForInit) > 26000L)
			{
				// When the screen was opened from an incoming-call notification, a request older
				// than 26000 ms counts as expired. For example, a request at time t with the
				// screen built at t+30000 gives 30000 > 26000, so the call UI is not shown;
				// instead a dialog offers to send a prepared text message to the friend.
				new AlertDialog.Builder(MyChatActivity.this)
						.setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
						.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Uses the two-argument overload with a null observer, so the
								// input box is not cleared or otherwise touched.
								MyChatActivity.this.sendPlainTextMessageImpl(MyChatActivity.this.$$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
							}
						}
				).setNegativeButton($$(R.string.general_cancel), null).show();
			}
			else
			{
				// Within the time window, the incoming call is replayed by calling the observer's
				// update directly with the friend's uid as the data, the same way the transport
				// listener would deliver a request.
				if(this.realTimeVoiceChatRequestObserver != null)
					this.realTimeVoiceChatRequestObserver.update(null, this.friendUIDForInit);
			}
		}
		
		// 发送图片功能封装
        menuWindowForSendPic = new SendImageWrapper(MyChatActivity.this, this.layoutChattingRoot, this.friendUIDForInit, "0");
		// 防止息屏
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness. The lock is acquired in onResume
		// and released in onPause, both of which need this object to exist.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // 初始化聊天界面底部的更多功能面板
        this.initChatFunctionsUI();

		// 创建时不自动加载数据
		this.setLoadDataOnCreate(false);

		// 沉浸式状态栏
		excuteStatesBar();
	}

	@Override
	protected void initListeners() {
		View.OnClickListener seeMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the per-friend chat settings screen for this uid.
				UserChatSettingActivity.runActivity(MyChatActivity.this,MyChatActivity.this.friendUIDForInit);
			}
		};
		this.viewNickName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the nickname acts as back and goes through the overridden finish, so a
				// live call still triggers the confirmation.
				MyChatActivity.this.finish();
			}
		});
		this.btnSeeMore.setOnClickListener(seeMoreClickListener);
		
		// The send button is visible only while the input holds text; autoSwitchSendAndPlusBtn
		// toggles it.
		this.btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// send the message
	    		doSendTextMessage();
			}
		});
		// 返回
	    this.btnBackToFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 回退
				MyChatActivity.this.finish();
			}
		});
		
		// 发送语音
		this.btnSendVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The voice dialog is created on the first tap and reused afterwards. onPause
				// hides it and onDestroy dismisses it.
				if(sendVoiceDialog == null)
				{
					sendVoiceDialog = new SendVoiceDialog(MyChatActivity.this
							, MyChatActivity.this.friendUIDForInit
							, "0");
				}

				sendVoiceDialog.show();
			}
		});
		this.btnSendImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chosen image comes back through onActivityResult with one of the two
				// SendImageWrapper photo request codes.
				MyChatActivity.this.menuWindowForSendPic.showChoice();
			}
		});
		// Uses moreUIWrapper and txtMsg, so it assumes initViews already created them.
		this.initChatFunctionsLisnter();
	}

	private void initListViewAndAdapter()
	{
		// Starts with an empty list, so getChattingDatas returns a non-null list before
		// initToFriend replaces it with the provider's list for this friend.
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<ChatMsgEntity>();

		// The adapter pulls its data, avatars and scrolling back from this activity through the
		// ChattingListAdapter overrides.
		listAdapter = new ChattingListAdapter(this, listView, this.friendUIDForInit);
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * 初始化聊天界面底部的更多功能面板.
	 */
	private void initChatFunctionsUI()
	{
		// 实例化更多UI封装类
		this.moreUIWrapper = new MoreUIWrapper(this, this.layoutbottomContent)
		{
			@Override
			protected void fireChatFunctionsAction(int index)
			{
				// Each case starts its action and then hides the panel. Unknown indexes are
				// ignored and leave the panel open.
				switch (index)
				{
					// 相册
					case MORE_ACTION_ID_IMAGE:
						// Photo results come back through onActivityResult.
						MyChatActivity.this.menuWindowForSendPic.doChoosePhoto();
						this.hide();
						break;
					//相机
					case MORE_ACTION_ID_PHOTO:
						MyChatActivity.this.menuWindowForSendPic.doTakePhoto();
						this.hide();
						break;
					// 实时语音
					case MORE_ACTION_ID_REAL_TIME_VOICE:
						MyChatActivity.this.doRealtimeVoiceChat();
						this.hide();
						break;
					// 实时视频
					case MORE_ACTION_ID_VIDEO:

						MyChatActivity.this.doRealtimeVideoChat();
						this.hide();
						break;
					// 礼物
					case MORE_ACTION_ID_GIFT:
						MyChatActivity.this.doShowGiftsToolsPopupWindow();
						this.hide();
						break;
					// 文件
					case MORE_ACTION_ID_FILE:
						// The chooser result arrives in onActivityResult under
						// SendFileHelper.CHOOSE_FILE_RESULT_FROM_ACTIVITY.
						SendFileHelper.openFileChooser(MyChatActivity.this);
						this.hide();
						break;
					default:
						break;
				}
			}
		};
	}

	private void initChatFunctionsLisnter()
	{
		// 展开更更多功能按钮事件
		this.btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 隐藏输入法
				ToolKits.hideInputMethod(MyChatActivity.this);
				// Hides the soft keyboard before toggling the panel.
				moreUIWrapper.auto();
			}
		});
		// Covers taps while the box already has focus, because Android fires no focus change in
		// that case; the focus listener covers the moment the box first gains focus.
		this.txtMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moreUIWrapper.hide();
			}
		});
		this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					moreUIWrapper.hide();
				}
			}
		});
		// 根据输入内容切换“发送”按钮与plus按钮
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

			// All three TextWatcher callbacks run this check, and the last one wins.
			// beforeTextChanged still sees the old text: typing a first character gives "" before
			// and "a" after, so the send button ends up shown; deleting the last character gives
			// "a" before and "" after, so the plus button ends up shown.
			private void autoSwitchSendAndPlusBtn()
			{
				String input = MyChatActivity.this.txtMsg.getText().toString();
				if(input != null && input.length() > 0)
				{
					// 显示“发送”按钮
					MyChatActivity.this.btnSend.setVisibility(View.VISIBLE);
					// 隐藏plus按钮
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					// 隐藏“发送”按钮
					MyChatActivity.this.btnSend.setVisibility(View.GONE);
					// 显示plus按钮
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});
		// Any down, move or up touch on the list closes both the keyboard and the more-functions
		// panel.
		this.listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// hidden input method
						ToolKits.hideInputMethod(MyChatActivity.this);
						// hide MoreFunctions
						moreUIWrapper.hide();
						break;
					default:
						break;

				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and its
				// items still receive clicks.
				return false;
			}
		});

	}

    /**
     * 创建一个好友在线/离线状态改变时所需监听器对象.
     *
     * @return 好友在线/离线状态改变时所需监听器对象
     */
    private Observer createFriendsLiveStatusChangeObs()
	{
		// The observer is told about status changes for any friend. Only a change whose uid
		// matches friendUIDForInit updates this screen; every change is logged.
		return new ObserverProvider.FriendLiveStatusChangeObs()
		{
			@Override
			protected void fireOnline(String friendUIDIn, String nickName)
			{
				if(friendUIDIn.equals(friendUIDForInit))
					MyChatActivity.this.refreshLiveStatusUI(true);
				// MessageFormat puts the friend's uid in place of {0} in the resource text.
				Log.i(TAG, MessageFormat.format(MyChatActivity.this.$$(R.string.chat_friend_on_line), friendUIDIn));
			}

			@Override
			protected void fireOffline(String friendUIDIn, String nickName)
			{
				if(friendUIDIn.equals(friendUIDForInit))
					MyChatActivity.this.refreshLiveStatusUI(false);
				Log.d(TAG, MessageFormat.format(MyChatActivity.this.$$(R.string.chat_friend_off_line), friendUIDIn));
			}
		};
	}

	/**
	 * 当文件传输状态改变时的监听器.
	 *
	 * @return 当文件传输状态改变时的监听器。
	 */
	private Observer createFileStatusChangedObserver()
	{
		// Built by a field initializer before listAdapter exists. update dereferences listAdapter
		// without a check, which holds only because onResume registers this observer after
		// initViews has set the adapter.
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 发出刷新界面
				listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * 实时语音聊天功能.
	 */
	private void doRealtimeVoiceChat()
	{
		// The roster lookup is used only when no call is already in progress.
		RosterElementEntity rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
        // Only one real-time call at a time is allowed: while the wrapper reports a call in
        // progress, a failure dialog is shown and nothing starts.
        if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
        {
            // 弹出提示（告诉当前操作无效）
            new AlertDialog.Builder(this)
                .setTitle($$(R.string.general_faild))
                .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                .setPositiveButton($$(R.string.general_got_it), null)
                .show();
        }
        else
        {
			// 当前好友在线时才有效
			if(rosterElementEntity != null && rosterElementEntity.isOnline())
			{
				// Calls out only when the friend is found in the roster and is online; otherwise a
				// warning toast uses the nickname shown in the title.
				VoiceCallOutDialog callOutDialog = new VoiceCallOutDialog(this, MyChatActivity.this.friendUIDForInit)
				{
					@Override
					protected void fireWhenFriendAccept()
					{
						// Starts the call through the same wrapper whose isTalking check gates new
						// calls, so further voice or video requests are refused while this call
						// runs.
						MyChatActivity.this.realTimeVoiceWrapper.start(true, MyChatActivity.this.friendUIDForInit, -1);					}

					@Override
					protected void fireEndExtra()
					{}
				};
				callOutDialog.show();
			}
			else
			{
				WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(MyChatActivity.this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
        }
	}
	
	/**
	 * 实时视频聊天功能.
	 */
	private void doRealtimeVideoChat()
	{
		// Video is also gated on the voice wrapper, so a video call cannot start during a
		// real-time voice call.
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			// 弹出提示（告诉当前操作无效）
			new AlertDialog.Builder(this)
					.setTitle($$(R.string.general_faild))
					.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
					.setPositiveButton($$(R.string.general_got_it), null)
					.show();
		}
		else
		{
			RosterElementEntity rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
			// 当前好友在线时才有效
			if(rosterElementEntity != null && rosterElementEntity.isOnline())
			{
				// The video call runs in a separate activity built by IntentFactory for this uid.
				this.startActivity(IntentFactory.createVideoCallOutIntent(this, friendUIDForInit));
			}
			else
			{
				WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(MyChatActivity.this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
			}
		}
	}

    /**
     * 发送输入框中的文本消息，发送后清空输入框.
     */
    private void doSendTextMessage()
    {
        // The box is cleared only in the completion observer, so the typed text stays in place
        // until the send has been processed.
        sendPlainTextMessageImpl(new Observer()
        {
            @Override
            public void update(Observable o, Object arg)
            {
                MyChatActivity.this.txtMsg.setText("");
            }
        });
    }
    
    /**
	 * 弹出礼物工具界面.
	 */
	public void doShowGiftsToolsPopupWindow()
	{
		// The popup is built once. forParentResume and loadGiftsData run only on first creation,
		// and later calls reuse the same popup and its loaded gift list.
		if(giftsToolsPopupWindow == null)
		{
			giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, this.friendUIDForInit);
			giftsToolsPopupWindow.forParentResume();
			// 读取礼物列表数据
			giftsToolsPopupWindow.loadGiftsData();

		}
		// Anchored to the plus button's window, at the bottom and centered horizontally, with no
		// offset.
		giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
     * 以异步线程的方式发送文本消息.
     *
     * @param sendProcessObserver 发送处理完成时会在ui主线程中回调此接口，方便您实现一些自已的ui业务代码
     */
    protected void sendPlainTextMessageImpl(final Observer sendProcessObserver){
        // 拿到用户此刻输入好的文本内容
        String output = this.txtMsg.getText().toString();
        // 异步线程方式发送
        sendPlainTextMessageImpl(output, sendProcessObserver);
    }

    /**
     * 以异步线程的方式发送文本消息.
     *
     * @param text 文本消息内容
     * @param sendProcessObserver 发送处理完成时会在ui主线程中回调此接口，方便您实现一些自已的ui业务代码
     */
    public void sendPlainTextMessageImpl(final String text,final Observer sendProcessObserver){
        // Both overloads end here. The one-argument overload reads txtMsg at the moment it is
        // called, and this call adds the friend's uid and nickname; the observer is called back on
        // the UI thread once sending is processed.
        MessageHelper.sendPlainTextMessageAsync(this, this.friendUIDForInit, this.friendNickNameForInit, text, 0, 0, sendProcessObserver);
    }

    /**
     * Shows the nickname and an offline status first; refreshLiveStatusUIAuto in onResume then
     * sets the real status from the roster.
     */
    private void initToFriend()
    {
        // 显示好友昵称
    	this.viewNickName.setText(this.friendNickNameForInit);
        
        // 先显示为离线状态
        this.refreshLiveStatusUI(false);
         
        // 数据Ad初始化并设置到列表listview上
      	Observer chattingObserver = new Observer()
      	{
      		@Override
      		public void update(Observable observable, Object data)
      		{
      			// Runs whenever the provider's message list for this friend notifies its observer,
      			// so new or changed messages show up without a reload.
      			listAdapter.notifyDataSetChanged();
      			Log.e(TAG, "【！A】hello_kim_刷新列表listview了！！！！！！！！！！");
      		}
      	};
    	// Replaces the empty placeholder list with the provider's list for this friend. The
    	// adapter reads this field through getChattingDatas and receives the backing list through
    	// setListData.
    	this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, this.friendUIDForInit);
      	this.chattingDatas.setObserver(chattingObserver);

      	this.listAdapter.setListData(this.chattingDatas.getDataList());
		
		// 刷新列表
      	this.listAdapter.notifyDataSetChanged();
    }
    
    private void deInitToFriend(String friendUID)
    {
    	// Looks the list up again by uid instead of using the field, then clears its observer. A
    	// null result is tolerated.
    	this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friendUID);
		if(this.chattingDatas != null)
			this.chattingDatas.setObserver(null);
    }

    /**
     * 根据好友的实时状态来自动刷新UI上的显示.
     */
	private void refreshLiveStatusUIAuto()
	{
		// A friend who is not found in the roster is shown as offline.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(this.friendUIDForInit);
		if(friendInfo != null)
		 {
			 refreshLiveStatusUI(friendInfo.isOnline());
		 }
		else
		{
			refreshLiveStatusUI(false);
		}
	}

	/**
     * 刷新好友在线状态到界面UI位置上.
     * 说明：此方法只应该在UI线程中调用。
     * 
     * @param onlineFlag true表示展示在线状态，否则展示离线状态
     */
	private void refreshLiveStatusUI(boolean onlineFlag)
 	{
		if (onlineFlag)
		{
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			// Uses the app's own ToolKits (not the imported com.eva.android one) to set the status
			// icon as the left drawable of the label.
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, this.viewLiveStatus);
		}
		else
		{
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, this.viewLiveStatus);
		}
 	}

	/**
	 * Results are dispatched by request code, and any code not listed is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO
				|| requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO)
		{
			// The take-photo and choose-photo codes both go to the send-image wrapper, which
			// started those requests.
			this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, intent);
		}
		else if (requestCode == GiftsToolsPopupWindow.REQUEST_CODE_FOR_GIFTS_HISTORY)
		{
			// The gift popup may never have been created, in which case the gift history result is
			// dropped.
			if(giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		else if(requestCode == SendFileHelper.CHOOSE_FILE_RESULT_FROM_ACTIVITY)
		{
			if(intent != null)
			{
				// Reads the "paths" string list extra. Only the first path is sent, and any
				// further selected files are ignored.
				ArrayList<String> selectedPaths = intent.getStringArrayListExtra("paths");
				// 至少有一个文件被选中
				if(selectedPaths != null && selectedPaths.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件"+selectedPaths.get(0));

					// A new SendFileProcessor is built for each file sent.
					SendFileProcessor fileProcessor = new SendFileProcessor(MyChatActivity.this, "0", this.friendUIDForInit, this.friendNickNameForInit, selectedPaths.get(0));
					fileProcessor.doSend();
				}
			}
			else
			{
				// Runs only when the intent is null. An intent with a missing or empty path list
				// falls through without logging.
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}
		else if(requestCode == 1)
		{
			// Re-fetches this friend's list from the provider and rebinds it to the adapter, then
			// redraws.
			chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, this.friendUIDForInit);
			
			this.listAdapter.setListData(this.chattingDatas.getDataList());
        	this.listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected DataFromServer queryData(String... params) {
		// Returns no data, in line with loading on create being turned off.
		return null;
	}

	@Override
	protected void refreshToView(Object data) {}
	
    /**
     * Binds the shared chat list adapter to this screen. Data, avatars, scrolling and the sending
     * of uploaded media all delegate back to the activity's fields.
     */
    private class ChattingListAdapter extends ChatListAdapter {
        public ChattingListAdapter(Activity context, ListView listView, String chatterIdentity){
            super(context, listView, chatterIdentity, true);
        }

        @Override
        protected ArrayListObservable<ChatMsgEntity> getChattingDatas() {
            // Returns the current field, so the adapter sees each list assigned in initToFriend
            // and onActivityResult.
            return MyChatActivity.this.chattingDatas;
        }

        @Override
        protected Bitmap getLocalAvatarBitmap(){
            return MyChatActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
        }

        @Override
        protected Bitmap getFriendAvatarBitmap(){
            return MyChatActivity.this.avatarGetWrapper.getFriendAvatarBitmap();
        }

        @Override
        protected void selectionLastLine() {
            // Selects the last row, getCount() - 1, so the list scrolls to the newest message.
            MyChatActivity.this.listView.setSelection(MyChatActivity.this.listView.getCount()-1);
        }

        /**
         * Called once a file is available on the server. Type 4 sends it as an image message and
         * type 6 as a voice message, passing the server file name and fingerprint with no
         * callback; any other type sends nothing.
         */
        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int msgType, String svrFileName, String fingerPrint)
        {
            // 图片消息
            if(msgType == 4) {
                MessageHelper.sendImageMessageAsync(this.context, MyChatActivity.this.friendUIDForInit
                                        , MyChatActivity.this.friendNickNameForInit
                                        , svrFileName, fingerPrint
                                        , 0
                                        , 0
                                        ,null);
            }
            // 语音消息
            else if(msgType == 6) {
                MessageHelper.sendVoiceMessageAsync(this.context, MyChatActivity.this.friendUIDForInit
                                        , MyChatActivity.this.friendNickNameForInit
                                        , svrFileName, fingerPrint
                                        , 0
                                        , 0
                                        ,null);
            }
        }
    }
}
