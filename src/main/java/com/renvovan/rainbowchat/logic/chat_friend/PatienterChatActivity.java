/*
 * Runs a one-to-one chat screen with a single friend, whose uid, nickname and optional "answer
 * voice call" flag come from the launch intent. initViews builds the list, the avatars, the
 * voice-call wrapper and the wake lock, and binds the shared message list for that friend to the
 * adapter. onResume registers this screen's observers with the application's IM client manager,
 * roster and big-file upload manager, and onPause clears them again, so updates reach it only
 * while it is in front. Text, image, voice, file and gift sends are handed to helper classes, and
 * results from the camera, gallery, gift history and file chooser come back through
 * onActivityResult.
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

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.ToolKits;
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
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lifecycle hooks are overridden from DataLoadableActivity, but no server query is used: queryData
 * returns null and loading on create is switched off in initViews.
 */
public class PatienterChatActivity extends DataLoadableActivity {
	private static final String TAG = PatienterChatActivity.class.getSimpleName();

	/**
	 * Created in initViews; onResume acquires the lock and onPause releases it, so the two calls
	 * stay paired for each resume and pause.
	 */
	private PowerManager pm = null;
	private PowerManager.WakeLock mWakeLock = null;

	private Button btnOpenPlusFunctions = null;
    private Button btnSendVoice = null;
    private Button btnSendImage = null;
    
    private SendImageWrapper menuWindowForSendPic = null;
    private SendVoiceDialog sendVoiceDialog = null;
    
    private Button btnSend = null;
    // 发消息输入框
    private EditText txtMsg = null;
    // 聊天列表view
    private ListView listView = null;
	/**
	 * Inner subclass that reads chattingDatas and the avatars of this activity, so it is only
	 * usable after initToFriend and the AvatarGetWrapper setup.
	 */
	private ChattingListAdapter listAdapter;
	private LinearLayout layoutChattingRoot = null;
    
	/** 本activity初始化参数：好友的uid */
	private String friendUIDForInit = null;
	/** 本activity初始化参数：通知栏上的“实时语音"中的“现在接听” */
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	/** 本activity初始化参数：通知栏上的“实时语音"中的“现在接听”的时间戳 */
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;
	/** 本activity初始化参数：好友的昵称 */
	private String friendNickNameForInit = null;
	
	/**
	 * Replaced in initToFriend by the list the messages provider keeps for this friend; the
	 * instance made in initListViewAndAdapter only covers the gap before that.
	 */
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
	private AvatarGetWrapper avatarGetWrapper = null;
	
 	/** 在线离线状态变更通知obs */
    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
    /** 底部显示内容的容器View */
	private FrameLayout layoutbottomContent = null;
    /** 底部扩展功能的UI管理包装类 */
	private MoreUIWrapper moreUIWrapper = null;
    /** 发送礼物的PopupWindow */
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
	/** 收到礼物的通知obs */
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);
	/** 实时语音包装类 */
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	/** 实时语音被对方呼叫时的通知obs */
	private Observer realTimeVoiceChatRequestObserver = null;
	/** 聊天界面视频聊天呼叫时，对收到呼叫的处理obs */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(PatienterChatActivity.this);
	/** 大文件上传（断点续传）文件传送状态变更通知obs */
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gift observer is registered once here and cleared in onDestroy, unlike the other
		// observers, which follow onResume and onPause.
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks this friend as the chat now in front; onPause sets it back to null.
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.setCurrentFrontChattingUserUID(friendUIDForInit);
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);
		// Stored through a static setter, so only the observer of the screen most recently resumed
		// is active, and onPause clears it.
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
		MyApplication.getInstance(PatienterChatActivity.this).getBigFileUploadManager()
				.setFileStatusChangedObserver(fileStatusChangedObserver);

		// Depends on initViews having created mWakeLock before the first resume; FULL_WAKE_LOCK
		// keeps the screen on while the chat is visible.
		mWakeLock.acquire();
		
		// Clears the unread-message count for this friend each time the screen comes to the front.
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getAlarmsProvider().resetChatMessageFlagNum(friendUIDForInit);
		
		refreshLiveStatusUIAuto();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Each registration made in onResume is undone here, so events that arrive while the
		// screen is in the background are not delivered to it.
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.setCurrentFrontChattingUserUID(null);
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getTransDataListener().setViodeoChatRequestObserver(null);
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
		RosterElementEntity.setLiveStatusChangeObs(null);
		MyApplication.getInstance(PatienterChatActivity.this).getBigFileUploadManager()
				.setFileStatusChangedObserver(null);
		// 页面已不可见或已不在前台时，释放锁（不再保持屏幕高亮）
		mWakeLock.release();
		
		// 失去焦点时隐藏语音对话框
		if (sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Assumes initViews ran, since avatarGetWrapper and realTimeVoiceWrapper are dereferenced
		// without null checks.
		avatarGetWrapper.releaseAvatarBitmap();
		// 停止实时语音
		realTimeVoiceWrapper.stopNoConfirm(true);
		
		if (sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		
		if (listAdapter != null)
			listAdapter.forParentDestraoy();
		
		// Detaches this screen's observer from the shared message list, so later messages no
		// longer call notifyDataSetChanged on a destroyed adapter.
		deInitToFriend(friendUIDForInit);
		
		MyApplication.getInstance(PatienterChatActivity.this).getIMClientManager()
				.getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		
		if(giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentPause();
		
		super.onDestroy();
	}
	
	/** 实时语音进行中时，先确认是否结束语音再关闭界面 */
	@Override
	public void finish()
	{
		// If a voice call is active, closing waits for the Yes button, which stops the call and
		// then calls super.finish directly; choosing No leaves the screen open.
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(PatienterChatActivity.this)
			.setTitle(R.string.general_prompt)
			.setMessage(getString(R.string.real_time_chat_end_chatting))
			.setPositiveButton(R.string.general_yes,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 停止语音聊天
						realTimeVoiceWrapper.stopNoConfirm(true);
						PatienterChatActivity.super.finish();
					}
			})
			.setNegativeButton(getString(R.string.general_no), null)
			.show();
		}
		else
		{
			super.finish();
		}
	}	
	
	@Override
	protected void initDataFromIntent()
	{
		// The parsed list must hold, in order, the friend uid, the answer-call flag, the
		// notification time and the nickname; the casts and unboxing below depend on that order.
		ArrayList<Object> params = IntentFactory.parseChatIntent(this.getIntent());
		this.friendUIDForInit = (String) params.get(0);
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)params.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)params.get(2);
		this.friendNickNameForInit = (String) params.get(3);
	}
	
	@Override
	protected void initViews() 
	{
		// Has to run before setContentView, or the window feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patienter_chatting_list_view);
		
		txtMsg = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
        btnSendImage = (Button)findViewById(R.id.chatting_list_view_sendImgBtn);
        btnSendVoice = (Button)findViewById(R.id.chatting_list_view_voiceRecordBtn);
        btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
        btnOpenPlusFunctions = (Button)findViewById(R.id.chatting_list_view_plusBtn);
        
        layoutChattingRoot = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);
        layoutbottomContent = (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL);
        
        listView = (ListView) findViewById(R.id.chatting_list_view_listView);

        //请保持在initToFriend()执行前，否则listAdapter将为null.
        initListViewAndAdapter();
        
        // 加载好友及自已的头像
        avatarGetWrapper = new AvatarGetWrapper(this, this.friendUIDForInit);
        // Loads the local and friend avatars that the adapter later draws next to each message.
        avatarGetWrapper.refreshAvatar(true);
        
        // Binds the message data to listAdapter, so it must come after initListViewAndAdapter.
        initToFriend();
        
        /* 实时语音初始化 */
        realTimeVoiceWrapper = new RealTimeVoiceWrapper(PatienterChatActivity.this);
		// Built only now because it needs the voice wrapper and its operation layout; onResume
		// registers it with the transport listener.
		realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(
				PatienterChatActivity.this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(),
				realTimeVoiceWrapper);
		// 如果本activity是被通知栏上的“现在接听”启动的，此处就要处理实时语音的接听
		if(startupRealTimeVoiceBeCallingForInit)
		{
			// 距离通知发出已超时，直接提示超时
			if(System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit > 26000L)
			{
				// The answer request is too old: for example, notification time T and now T+30000
				// ms gives 30000 > 26000, so a dialog is shown instead of joining the call, and
				// its positive button sends a prepared timeout text to the friend.
				new AlertDialog.Builder(PatienterChatActivity.this)
		    	.setTitle($$(R.string.general_prompt))
		    	.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
		    	.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn),
		    		new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							sendPlainTextMessageImpl(
								$$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), 
								null);
						}
				})
		    	.setNegativeButton($$(R.string.general_cancel), null)
				.show();
			}
			else if(realTimeVoiceChatRequestObserver != null)
			{
				// Hands the friend uid to the same observer that handles incoming call requests,
				// so answering from the notification follows the normal answer path.
				realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
			}
		}
        
        // 照片发送窗口初始化
        menuWindowForSendPic = new SendImageWrapper(PatienterChatActivity.this, layoutChattingRoot, friendUIDForInit, "0");

		// 获取PowerManager.WakeLock对象，最后的参数是Tag
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// onResume and onPause call acquire and release on this lock without null checks.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
		
		// Needs menuWindowForSendPic from above, because the menu actions call it.
		initChatFunctionsUI();
        
		// 不在onCreate时加载数据
		this.setLoadDataOnCreate(false);
	}
	
	@Override
	protected void initListeners() 
	{
		new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				UserChatSettingActivity.runActivity(PatienterChatActivity.this, friendUIDForInit);
			}
		};
		
        // The send button is only visible while the input holds text; see the TextWatcher below.
        btnSend.setOnClickListener(new View.OnClickListener(){
   		 	public void onClick(View v) 
   		 	{
   		 		doSendTextMessage();
   		 	}
   	 	});
        
        // 点击语音按钮 显示语音录制窗口
        btnSendVoice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				//显示语音录制窗口并传递当前的uid
				if(sendVoiceDialog == null)
					sendVoiceDialog = new SendVoiceDialog(PatienterChatActivity.this, friendUIDForInit, "0");
				// The dialog is made once, on the first tap, and reused; onPause hides it and
				// onDestroy dismisses it.
				sendVoiceDialog.show();
			}
		});
        
        // 显示照片发送
        btnSendImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				menuWindowForSendPic.showChoice();
			}
		});
        
        /* 聊天界面中功能扩展uiwrapper的处理监听 */
		this.initChatFunctionsLisnter();
	}
	
	/**
	 * 初始化聊天列表及其适配器.
	 */
	private void initListViewAndAdapter()
    {
    	if(this.chattingDatas == null)
    		this.chattingDatas = new ArrayListObservable<ChatMsgEntity>();
    	
        // The adapter reads its data through getChattingDatas, so it shows chattingDatas at
        // whatever time it asks, not a copy taken here.
        this.listAdapter = new ChattingListAdapter(PatienterChatActivity.this, listView, friendUIDForInit);
        listView.setAdapter(listAdapter); 
    }
	
	/**
	 * 扩展chat功能相关UI的初始化.
	 */
	private void initChatFunctionsUI()
	{
		// Each menu action runs its feature and then hides the bottom panel, so the panel never
		// stays open over a dialog, picker or new screen.
		this.moreUIWrapper = new MoreUIWrapper(this, layoutbottomContent){
			@Override
			protected void fireChatFunctionsAction(int menu_action_tag)
			{
				switch (menu_action_tag)
				{
					// 选取照片文件
					case MORE_ACTION_ID_IMAGE:
						{
							// Gallery and camera results come back through onActivityResult, which
							// passes them to menuWindowForSendPic.
							menuWindowForSendPic.doChoosePhoto();
							hide(); 
							break;
						}
					// 拍摄照片
					case MORE_ACTION_ID_PHOTO:
						{
							menuWindowForSendPic.doTakePhoto();
							hide(); 
							break;
						}
					// 实时语音
					case MORE_ACTION_ID_REAL_TIME_VOICE:
						{
							doRealtimeVoiceChat();
							hide(); 
							break;
						}
					// 视频聊天
					case MORE_ACTION_ID_VIDEO:
						{
							doRealtimeVideoChat();
							hide(); 
							break;
						}
					// 发送礼物
					case MORE_ACTION_ID_GIFT:
						{
							doShowGiftsToolsPopupWindow();
							hide(); 
							break;
						}
					// 发送文件
					case MORE_ACTION_ID_FILE:
						{
							// The chosen file arrives in onActivityResult under
							// CHOOSE_FILE_RESULT_FROM_ACTIVITY.
							SendFileHelper.openFileChooser(PatienterChatActivity.this);
							hide(); 
							break;
						}
				}
			}
		};
	}
	
	/**
	 * 聊天界面中功能扩展uiwrapper的处理监听.
	 */
	private void initChatFunctionsLisnter()
	{
		this.btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// 隐藏掉输入法（不然输入法将遮盖住菜单的UI）
				ToolKits.hideInputMethod(PatienterChatActivity.this);
				// 调用自动的代码，它将自动判定菜单是显示还是隐藏
				moreUIWrapper.auto();
			}
		});
		// Both a tap and a gained focus on the input hide the panel, so the keyboard and the menu
		// do not cover each other.
		this.txtMsg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				moreUIWrapper.hide();
			}
		});
		this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
					moreUIWrapper.hide();
			}
		});
		// All three callbacks run the same check on the current full text, so the buttons match
		// the input after each edit.
		this.txtMsg.addTextChangedListener(new TextWatcher(){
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
				// Example: typing "a" shows Send and hides the plus button; deleting it back to ""
				// reverses this.
				String tempTxt = txtMsg.getText().toString();
				if(tempTxt != null && tempTxt.length() > 0)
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
		// Any press, drag or release on the list closes the keyboard and the menu.
		this.listView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:							// 按下时，隐藏掉输入法和菜单
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
					{
						ToolKits.hideInputMethod(PatienterChatActivity.this);
						moreUIWrapper.hide();
						break;
					}
				}
				// Returns false so the ListView still gets the event and keeps scrolling and
				// clicking as usual.
				return false;
			}
		});
	}
    
    /* ------------------------------------------------------------------------------ 以下是业务逻辑方法 -- START */
	private Observer createFriendsLiveStatusChangeObs()
	{
		// Created in a field initializer, so it exists before onCreate; onResume registers it and
		// the callbacks pass the new status to refreshLiveStatusUI.
		return new ObserverProvider.FriendLiveStatusChangeObs(){
			@Override
			protected void fireOnline(String uid, String nickName)
			{
		    	refreshLiveStatusUI(true);
		    	android.util.Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), uid));
			}
			@Override
			protected void fireOffline(String uid, String nickName)
			{		
		    	refreshLiveStatusUI(false);
		    	android.util.Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), uid));
			}
		};
	}
	
	/** 大文件上传（断点续传）文件传送状态变更通知obs实现类 */
	private Observer createFileStatusChangedObserver()
	{
		// Upload progress changes only trigger a redraw; the adapter reads the progress itself
		// while drawing rows.
		return new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				// 刷新聊天列表以显示发送进度
				listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	private void doRealtimeVoiceChat()
	{
		// 取给定好友
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager()
				.getRosterProvider().getFriendInfoByUid(friendUIDForInit);
		
		// Only one voice call is allowed at a time: an active call shows a failure notice, an
		// online friend gets a call-out dialog, and an offline or unknown friend gets no response
		// at all.
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(PatienterChatActivity.this)
			.setTitle($$(R.string.general_faild))
			.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton($$(R.string.general_got_it), null)
			.show();
		}
		else if(friend != null && friend.isOnline())
		{
			new VoiceCallOutDialog(PatienterChatActivity.this, friendUIDForInit)
			{
				@Override
				protected void fireWhenFriendAccept()
				{
					// The call starts only after the friend accepts; until then only the dialog is
					// shown.
					realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
				}

				@Override
				protected void fireEndExtra()
				{
					// 无特别的事用于
				}
			}.show();
		}
	}
	
	/**
	 * Same checks as the voice call: a running voice call blocks the video call, and it only goes
	 * ahead when the friend is found and online.
	 */
	private void doRealtimeVideoChat()
	{
		// 是否在实时语音
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(PatienterChatActivity.this)
			.setTitle($$(R.string.general_faild))
			.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton($$(R.string.general_got_it), null)
			.show();
		}
		else
		{
			// check好友是否在在线、取给定好友
			RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(friendUIDForInit);
			if(friend != null && friend.isOnline())
				startActivity(IntentFactory.createVideoCallOutIntent(this, friendUIDForInit));
		}
	}
	
	/**
	 * 聊天界的“发送”按钮事件处理. */
    private void doSendTextMessage()
    {
    	// 异步发送文本消息
 		sendPlainTextMessageImpl(new Observer(){
				// The input is cleared only when MessageHelper calls this observer, so the typed
				// text stays in place until then.
				@Override
				public void update(Observable observable, Object data)
				{
					// 消息发送后清空输入框
					txtMsg.setText("");
				}} );
    }
    
	/**
	 * 显示送礼物的界面.
	 */
    public void doShowGiftsToolsPopupWindow()
    {
    	// Built and loaded once on first use, then reused for each later show.
    	if(giftsToolsPopupWindow == null)
    	{
    		// 构建送礼物的界面
    		giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, PatienterChatActivity.this, friendUIDForInit);
    		giftsToolsPopupWindow.forParentResume();
    		// 初始化礼物数据
    		giftsToolsPopupWindow.loadGiftsData();
    	}
    	// Anchored to the plus button, placed bottom-centre with no offset.
    	giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }
	
	/**
	 * 发送指定的文本消息.
	 * 
	 * @param text 要发送的文本
	 * @param _observer 消息发送结果通知处理者
	 */
    public void sendPlainTextMessageImpl(String text, Observer _observer)
	{
    	// Sends asynchronously, with this activity's friend uid and nickname; _observer may be
    	// null, as in the timeout message from initViews.
    	MessageHelper.sendPlainTextMessageAsync(this, this.friendUIDForInit, this.friendNickNameForInit, text, 0, 1, _observer);
	}
    
    /**
	 * 发送输入框中的文本消息.
	 * 
	 * @param _observer 消息发送结果通知处理者
	 */
    protected void sendPlainTextMessageImpl(Observer _observer)
	{
    	// Reads the input text at call time; the Send button is only visible when that text is
    	// non-empty.
    	sendPlainTextMessageImpl(txtMsg.getText().toString(), _observer);
	}
	
    /**
     * 初始化聊天"好友"相关信息（进行界面、聊天队列处理等）.
     */
    private void initToFriend()
    {
    	refreshLiveStatusUI(false);
    	
    	// 聊天数据改变时刷新列表
    	Observer messageAdapterObs = new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				// Runs whenever the shared message list changes, for example when a new message
				// arrives or one is sent, and redraws the rows from it.
				listAdapter.notifyDataSetChanged();
				
				Log.e(TAG, "【！A】hello_sam_刷新列表listview了！！！！！！！！！！");
				
			}
		};
    	// The provider returns the message list kept for this friend, so the adapter and the IM
    	// layer share one list instead of copies.
    	chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friendUIDForInit);
    	chattingDatas.setObserver(messageAdapterObs);
    	// The adapter gets the backing list, so later additions show up on the next
    	// notifyDataSetChanged without calling setListData again.
    	listAdapter.setListData(chattingDatas.getDataList());
    	listAdapter.notifyDataSetChanged();
    }

    /**
	 * 取消聊天“好友”，切除本界面对聊天队列的观察.
     * 
     * @param fuid 要关闭的聊天窗口所对应的好友uid
     */
    private void deInitToFriend(String fuid)
    {
    	// 本界面退出后，取消聊天队列监听
    	chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, fuid);
    	// 本界面退出后，切除聊天队列观察者
    	if(chattingDatas != null)
    		chattingDatas.setObserver(null);
    }
    
	private void refreshLiveStatusUI(final boolean friendOnline)
	{
	}
	
	// 进入本界面时 调用这一段代码 检查下 先
	private void refreshLiveStatusUIAuto()
	{
		// A friend missing from the roster is shown as offline.
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(friendUIDForInit);
		if(friend != null)
			refreshLiveStatusUI(friend.isOnline());
		else
			refreshLiveStatusUI(false);
	}
    /* ------------------------------------------------------------------------------ 以下是业务逻辑方法 -- END */

	private class ChattingListAdapter extends ChatListAdapter
	{
		public ChattingListAdapter(Activity _context, ListView _listView, String _friendUID)
		{
			// The extra true argument is passed through to ChatListAdapter unchanged.
			super(_context, _listView, _friendUID, true);
		}	

		@Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas()
		{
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
			// Jumps to the newest row, which is the last index, getCount() - 1.
			listView.setSelection(listView.getCount() - 1);
		}

		/**
		 * The adapter calls this once an image or voice file is ready to send; message types other
		 * than 4 and 6 send nothing.
		 */
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int messageType, String svrFileName, String fingerPrint)
		{
			// 4：图片消息
			if(messageType == 4)
			{
				MessageHelper.sendImageMessageAsync(
						context, friendUIDForInit, friendNickNameForInit, svrFileName, fingerPrint, 0, 1, null);
			}
			// 6：语音消息
			else if(messageType == 6)
			{
				MessageHelper.sendVoiceMessageAsync(
						context, friendUIDForInit, friendNickNameForInit, svrFileName, fingerPrint, 0, 1, null);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}
	
	@Override
	protected void refreshToView(Object data)
	{
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 从相机或相册返回
		if (requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO || requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO)
		{
			this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 从发送礼物界面返回时的处理
		else if (requestCode == GiftsToolsPopupWindow.REQUEST_CODE_FOR_GIFTS_HISTORY)
		{	
			// The gift window may not exist yet, so it is only told when it was built.
			if(this.giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		// 从选择文件对话框界面返回时的处理
		else if(requestCode == SendFileHelper.CHOOSE_FILE_RESULT_FROM_ACTIVITY)
		{
			// A cancelled chooser gives null data and only logs a warning; an empty or missing
			// "paths" list ends quietly.
			if(data != null)
			{
				List<String> files = data.getStringArrayListExtra("paths");
				if (files != null && files.size() > 0)
				{
					// Only the first chosen path is sent, even when several are returned.
					String filePath = files.get(0);
					Log.i(TAG, "【文件选择】选中了发送的文件" + filePath);

					SendFileProcessor sender = new SendFileProcessor(
							PatienterChatActivity.this, "0", friendUIDForInit, friendNickNameForInit, filePath);
					// Passes the same "0" argument that the image and voice senders get, together
					// with this friend's uid and nickname.
					sender.doSend();
				}
			}
			else
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
		}
	}
}
