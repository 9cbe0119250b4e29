/*
 * Singleton facade over MediaEngine and the IM layer for call signalling. login and logout forward
 * to MediaEngine. Observers are kept by the IM client's transfer data listener, not here, so this
 * class holds no state but the application Context. sendSignalAsync maps a typeu from 14 to 20
 * onto the matching MessageHelper send call on a background thread, and reports its return code on
 * the UI thread.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.util.Observer;

import vvengine.MediaEngine;

/**
 * 实时音视频服务：媒体引擎的登录、注销，以及音视频信令的收发.
 * <p>
 * 信令经IM以MessageHelper中的音视频消息（typeu 14~20）收发，内容为通话类型
 * （{@link #CALL_TYPE_VOICE}或{@link #CALL_TYPE_VIDEO}）。收到的通话请求（17）由IM数据监听器交给
 * 通话请求观察者，其余信令交给这里注册的信令观察者，观察者收到的数据为
 * Object[]{Integer typeu, String 对方uid, String 通话类型}.
 */
public class VVP2PProvider
{
	/** 通话类型：实时语音 */
	public static final String CALL_TYPE_VOICE = "0";
	/** 通话类型：视频 */
	public static final String CALL_TYPE_VIDEO = "1";

	/**
	 * Holds only the application Context, so an Activity passed to getInstance is never kept alive
	 * by this object.
	 */
	private static VVP2PProvider instance = null;

	private Context context = null;

	private VVP2PProvider(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/** 取本应用（当前Application）的实例 */
	public static VVP2PProvider getInstance(Context context)
	{
		// Compared by identity; a different application Context replaces the instance.
		if(instance == null || instance.context != context.getApplicationContext())
			instance = new VVP2PProvider(context);
		return instance;
	}

	/**
	 * 登录音视频服务（IM登录成功后调用）.
	 */
	public void login(String uid)
	{
		MediaEngine.getInstance().login(uid);
	}

	/**
	 * 注销音视频服务（注销IM时调用）.
	 */
	public void logout()
	{
		MediaEngine.getInstance().logout();
	}

	/**
	 * 注册音视频信令观察者.
	 */
	public void addSignalObserver(Observer obs)
	{
		// Registration is delegated to the transfer data listener, which delivers signals as
		// Object[]{typeu, uid, callType}.
		MyApplication.getInstance(context).getIMClientManager().getTransDataListener().addVVSignalObserver(obs);
	}

	public void deleteSignalObserver(Observer obs)
	{
		MyApplication.getInstance(context).getIMClientManager().getTransDataListener().removeVVSignalObserver(obs);
	}

	/**
	 * 取好友的昵称（不在好友列表中时为其uid）.
	 */
	public String getFriendNickName(String friendUid)
	{
		RosterElementEntity friend = MyApplication.getInstance(context).getIMClientManager().getRosterProvider().getFriendInfoByUid(friendUid);
		// When the uid is not in the roster, the uid itself is returned as the display name.
		return friend != null ? friend.getNickname() : friendUid;
	}

	/**
	 * 在后台线程中发送一条音视频信令.
	 *
	 * @param typeu 信令类型（14~20）
	 * @param friendUid 对方uid
	 * @param callType 通话类型
	 * @param obsForDone 发送完成后在UI线程中以返回码（0表示成功）回调，可为null
	 */
	public void sendSignalAsync(final int typeu, final String friendUid, final String callType, final Observer obsForDone)
	{
		// The send runs on a background thread, and obsForDone is called later on the UI thread,
		// so callers may touch views in it.
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				switch(typeu)
				{
					case 14:
						return MessageHelper.sendVideoAndVoice$EndChatting_from$a(context, friendUid, callType);
					case 15:
						return MessageHelper.sendVideoAndVoice$SwitchToVoiceOnly_from$a(context, friendUid, callType);
					case 16:
						return MessageHelper.sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(context, friendUid, callType);
					case 17:
						return MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(context, friendUid, callType);
					case 18:
						return MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(context, friendUid, callType);
					case 19:
						return MessageHelper.sendVideoAndVoiceRequest$Accept_to$a(context, friendUid, callType);
					// Every typeu outside 14 to 19 sends a reject. This includes 20, the reject
					// signal VideoCallComeActivity sends.
					default:
						return MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(context, friendUid, callType);
				}
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// The observer is called with a null Observable and the Integer return code, where
				// 0 means success.
				if(obsForDone != null)
					obsForDone.update(null, code);
			}
		}.execute();
	}
}
