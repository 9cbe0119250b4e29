package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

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

	/** 暂存的登陆结果的有效时长（与登陆界面等待登陆结果的超时时长相同） */
	private final static long PENDING_LOGIN_RESULT_VALID_TIME = 6000;

	private Context context = null;

	/** 登陆界面等待登陆结果的观察者（只通知一次，通知后即清除） */
	private Observer loginOkForLaunchObserver = null;
	/**
	 * 登陆结果先于上面的观察者设置到达时暂存于此（登陆界面是在登陆包发出后才设置观察者的，
	 * 本机服务器应答很快时结果可能先到）。只在登陆界面等待结果的时长内有效。
	 */
	private Integer pendingLoginResult = null;
	private long pendingLoginResultTime = 0;
	/** 网络连接状态变化的观察者 */
	private Observer networkStatusObserver = null;

	public ChatBaseEventListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onLoginResult(int code)
	{
		if(code == 0)
		{
			Log.i(TAG, "IM服务器登陆成功。");
			loadDatasAfterLogin();
		}
		else
			Log.w(TAG, "IM服务器登陆失败，错误码：" + code);

		if(loginOkForLaunchObserver != null)
		{
			Observer obs = loginOkForLaunchObserver;
			loginOkForLaunchObserver = null;
			obs.update(null, code);
		}
		else
		{
			pendingLoginResult = code;
			pendingLoginResultTime = System.currentTimeMillis();
		}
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
		if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null)
			return;
		new RefreshRosterAsyncTask(context)
		{
			@Override
			protected void postData(ArrayList<RosterElementEntity> data)
			{
				MyApplication.getInstance(context).getIMClientManager().getRosterProvider().putFriends(data);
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
		Integer pending = pendingLoginResult;
		pendingLoginResult = null;
		if(loginOkForLaunchObserver != null && pending != null
				&& System.currentTimeMillis() - pendingLoginResultTime < PENDING_LOGIN_RESULT_VALID_TIME)
			loginOkForLaunchObserver.update(null, pending);
		else
			this.loginOkForLaunchObserver = loginOkForLaunchObserver;
	}

	public void setNetworkStatusObserver(Observer networkStatusObserver)
	{
		this.networkStatusObserver = networkStatusObserver;
	}
}
