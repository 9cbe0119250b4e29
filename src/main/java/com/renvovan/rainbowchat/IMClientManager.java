/*
 * Owns the chat client's session state. The constructor builds the three SDK event listeners once;
 * initMobileIMSDK registers them with ClientCoreSDK, and the data providers are created lazily on
 * first request. release tears down the SDK and nulls the local user, the foreground-chat ids and
 * all providers, so the next getter builds fresh ones. doLogoutIMServer sends the logout packet
 * off the main thread, then runs release and notifies the caller on the UI thread. After a
 * release, initMobileIMSDK must be called again before the SDK is used.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsMessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.im.ChatBaseEventListener;
import com.renvovan.rainbowchat.network.im.ChatTransDataEventListener;
import com.renvovan.rainbowchat.network.im.MessageQoSEventListener;

import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * IM客户端管理类：负责IM SDK的初始化与释放、事件监听器，以及本地用户信息和
 * 好友、消息、群组、首页消息等数据提供者的持有。
 */
public class IMClientManager
{
	/**
	 * Log tag for this class.
	 */
	private final static String TAG = IMClientManager.class.getSimpleName();

	private Context context = null;

	/** IM SDK是否已初始化 */
	private boolean init = false;

	private ChatBaseEventListener baseEventListener = null;
	private ChatTransDataEventListener transDataListener = null;
	private MessageQoSEventListener messageQoSListener = null;

	/** 本地用户信息（登陆成功后设置，未登陆时为null） */
	private RosterElementEntity localUserInfo = null;

	private RosterProvider rosterProvider = null;
	private MessagesProvider messagesProvider = null;
	private GroupsProvider groupsProvider = null;
	private GroupsMessagesProvider groupsMessagesProvider = null;
	private AlarmsProvider alarmsProvider = null;

	/** 当前正处在前台的好友聊天界面的对方uid（没有时为null） */
	private String currentFrontChattingUserUID = null;
	/** 当前正处在前台的临时聊天界面的对方uid（没有时为null） */
	private String currentFrontTempChattingUserUID = null;
	/** 当前正处在前台的群聊界面的群id（没有时为null） */
	private String currentFrontGroupChattingGid = null;

	public IMClientManager(Context context)
	{
		// Keeping the application context means an Activity passed in is not retained for the
		// manager's lifetime.
		this.context = context.getApplicationContext();
		// The listeners are built once and survive release, so the same instances are registered
		// again on every init.
		baseEventListener = new ChatBaseEventListener(this.context);
		transDataListener = new ChatTransDataEventListener(this.context);
		messageQoSListener = new MessageQoSEventListener(this.context);
	}

	/**
	 * 初始化IM SDK（使用调用时MyApplication中配置的服务器地址），并设置事件监听器。可重复调用。
	 */
	public void initMobileIMSDK()
	{
		// Repeat calls do nothing until release clears the flag; the server address is read at
		// call time, so a changed address applies only after a release.
		if(!init)
		{
			ClientCoreSDK.getInstance().init(context, MyApplication.IM_SERVER_IP, MyApplication.IM_SERVER_PORT);
			ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
			ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);
			ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
			init = true;
			Log.d(TAG, "IM SDK已初始化，服务器：" + MyApplication.IM_SERVER_IP + ":" + MyApplication.IM_SERVER_PORT);
		}
	}

	/**
	 * 释放IM SDK，并清空本地用户及各数据（下次登陆时重新初始化）。
	 */
	public void release()
	{
		// The P2P provider is logged out before the SDK is released.
		VVP2PProvider.getInstance(context).logout();
		ClientCoreSDK.getInstance().release();
		init = false;
		localUserInfo = null;
		currentFrontChattingUserUID = null;
		currentFrontTempChattingUserUID = null;
		currentFrontGroupChattingGid = null;
		// Providers are nulled rather than emptied, so the getters create new instances for the
		// next user; callers holding an old reference keep the old object.
		rosterProvider = null;
		messagesProvider = null;
		groupsProvider = null;
		groupsMessagesProvider = null;
		alarmsProvider = null;
	}

	/**
	 * 注销IM服务器：在后台发出注销包，之后释放IM SDK，再在UI线程中通知观察者。
	 *
	 * @param obsAfterLogout 注销完成后的观察者，可为null
	 */
	public static void doLogoutIMServer(final Context context, final Observer obsAfterLogout)
	{
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				// Sending runs in doInBackground, off the main thread where network I/O is not
				// allowed.
				return LocalUDPDataSender.getInstance(context).sendLogout();
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// 0 counts as success; any other code is only logged, and release runs either way
				// so local state is always cleared.
				if(code != 0)
					Log.w(TAG, "IM注销包发送失败，code=" + code);
				MyApplication.getInstance(context).getIMClientManager().release();
				// The observer gets a null Observable and the send result code as its argument.
				if(obsAfterLogout != null)
					obsAfterLogout.update(null, code);
			}
		}.execute();
	}

	public RosterElementEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(RosterElementEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}

	public ChatBaseEventListener getBaseEventListener()
	{
		return baseEventListener;
	}

	public ChatTransDataEventListener getTransDataListener()
	{
		return transDataListener;
	}

	public RosterProvider getRosterProvider()
	{
		// Created on first call and reused until release nulls it.
		if(rosterProvider == null)
			rosterProvider = new RosterProvider();
		return rosterProvider;
	}

	public MessagesProvider getMessagesProvider()
	{
		if(messagesProvider == null)
			messagesProvider = new MessagesProvider();
		return messagesProvider;
	}

	public GroupsProvider getGroupsProvider()
	{
		if(groupsProvider == null)
			groupsProvider = new GroupsProvider();
		return groupsProvider;
	}

	public GroupsMessagesProvider getGroupsMessagesProvider()
	{
		if(groupsMessagesProvider == null)
			groupsMessagesProvider = new GroupsMessagesProvider();
		return groupsMessagesProvider;
	}

	public AlarmsProvider getAlarmsProvider()
	{
		if(alarmsProvider == null)
			alarmsProvider = new AlarmsProvider(context);
		return alarmsProvider;
	}

	public String getCurrentFrontChattingUserUID()
	{
		return currentFrontChattingUserUID;
	}

	public void setCurrentFrontChattingUserUID(String currentFrontChattingUserUID)
	{
		this.currentFrontChattingUserUID = currentFrontChattingUserUID;
	}

	public String getCurrentFrontTempChattingUserUID()
	{
		return currentFrontTempChattingUserUID;
	}

	public void setCurrentFrontTempChattingUserUID(String currentFrontTempChattingUserUID)
	{
		this.currentFrontTempChattingUserUID = currentFrontTempChattingUserUID;
	}

	public String getCurrentFrontGroupChattingGid()
	{
		return currentFrontGroupChattingGid;
	}

	public void setCurrentFrontGroupChattingGid(String currentFrontGroupChattingGid)
	{
		this.currentFrontGroupChattingGid = currentFrontGroupChattingGid;
	}
}
