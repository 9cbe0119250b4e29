/*
 * Reacts to IM SDK login results and connection loss. It forwards each code to the network-status
 * observer and gives a login result once to a launch observer if one is waiting. After a
 * successful login it fetches the friend list asynchronously, stores it, and only then queries
 * offline messages. If the client manager was replaced or logged out in the meantime, the roster
 * is discarded.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;
import com.renvovan.rainbowchat.network.http.async.RefreshRosterAsyncTask;

import java.util.ArrayList;
import java.util.Observer;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

/**
 * IM SDK基本事件（登陆结果、连接断开）的监听器（事件都在UI线程中回调）。
 * <p>
 * 登陆成功后加载好友列表，好友列表取到后再取离线消息（离线消息要按好友列表区分好友消息与临时聊天消息）。
 */
public class ChatBaseEventListener implements ChatBaseEvent
{
	private final static String TAG = ChatBaseEventListener.class.getSimpleName();

	private Context context = null;

	/**
	 * 登陆界面等待登陆结果的观察者（只通知一次，通知后即清除；登陆界面在登陆包发出后才设置它，
	 * IM SDK会把登陆结果留到那之后才通知）。
	 */
	private Observer loginOkForLaunchObserver = null;
	/** 网络连接状态变化的观察者 */
	private Observer networkStatusObserver = null;

	public ChatBaseEventListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onLoginResult(int code)
	{
		// Only code 0 counts as success and starts loading the roster and offline messages.
		if(code == 0)
		{
			Log.i(TAG, "IM服务器登陆成功。");
			loadDatasAfterLogin();
		}
		else
			Log.w(TAG, "IM服务器登陆失败，错误码：" + code);

		if(loginOkForLaunchObserver != null)
		{
			// The field is cleared before update, so the observer fires only once, and an observer
			// set again during update is kept.
			Observer obs = loginOkForLaunchObserver;
			loginOkForLaunchObserver = null;
			obs.update(null, code);
		}
		// Every login result, success or failure, also reaches the network-status observer.
		fireNetworkStatusChanged(code);
	}

	@Override
	public void onLinkLost(int code)
	{
		Log.w(TAG, "与IM服务器的连接已断开，code=" + code);
		fireNetworkStatusChanged(code);
	}

	/** 加载好友列表，然后取离线消息 */
	private void loadDatasAfterLogin()
	{
		final IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		// With no local user there is no uid to query with, so nothing is loaded.
		if(imc.getLocalUserInfo() == null)
			return;
		// If the roster fetch fails, postData never runs, so offline messages are not queried
		// either.
		new RefreshRosterAsyncTask(context)
		{
			@Override
			protected void postData(ArrayList<RosterElementEntity> data)
			{
				// 取好友列表期间已注销（或重选了服务器）：列表已不属于当前登陆
				if(imc != MyApplication.getInstance(context).getIMClientManager() || imc.getLocalUserInfo() == null)
					return;
				// Friends are stored before the offline query starts so incoming messages can be
				// matched against the roster.
				imc.getRosterProvider().putFriends(data);
				new QueryOfflineChatMsgAsync(context).execute();
			}
		}.execute();
	}

	private void fireNetworkStatusChanged(int code)
	{
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, code);
	}

	public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver)
	{
		this.loginOkForLaunchObserver = loginOkForLaunchObserver;
	}

	public void setNetworkStatusObserver(Observer networkStatusObserver)
	{
		this.networkStatusObserver = networkStatusObserver;
	}
}
