/*
 * Runs a real-time voice call inside the chat screen. start opens a media session, registers for
 * call signals through VVP2PProvider and shows the control panel. stopNoConfirm undoes these
 * steps, optionally sending end-call signal 14 first. The instance flag talking and the static
 * flag talkingImpl are set together in start and cleared together in stop; the static one is
 * visible across instances through isTalkingImpl.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import vvengine.MediaEngine;

/**
 * 聊天界面中实时语音通话功能的实现：通话的开始、结束，以及聊天界面中的通话控制面板.
 */
public class RealTimeVoiceWrapper implements IRealTimeVoiceWrapper
{
	private static final String TAG = RealTimeVoiceWrapper.class.getSimpleName();

	/** 当前是否有实时语音通话正在进行（不论在哪个聊天界面中） */
	private static boolean talkingImpl = false;

	private Activity activity = null;
	/** 通话控制面板 */
	private ViewGroup layoutOfRealTimeVoiceOpr = null;
	private TextView viewHint = null;

	/** 本对象是否正在通话中 */
	private boolean talking = false;
	/** 通话对方的uid */
	private String friendUid = null;

	/** 通话中收到对方“结束通话”（或与同意应答交错的“取消请求”）信令时结束本地通话 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			Object[] signal = (Object[])data;
			// data is Object[]{typeu, uid, callType}. Only 14 or 18 from the current friend with
			// the voice call type ends the call; video signals are ignored. stopNoConfirm(false)
			// is used because the friend has already ended the call, so sending 14 back is not
			// needed.
			if(talking && ((Integer)signal[0] == 14 || (Integer)signal[0] == 18) && friendUid.equals(signal[1]) && VVP2PProvider.CALL_TYPE_VOICE.equals(signal[2]))
			{
				stopNoConfirm(false);
				WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_end_by_friend), WidgetUtils.ToastType.INFO);
			}
		}
	};

	public RealTimeVoiceWrapper(Activity activity)
	{
		this.activity = activity;
		this.layoutOfRealTimeVoiceOpr = (ViewGroup)activity.findViewById(R.id.chatting_list_view_realTimeVoiceOprLL);
		this.viewHint = (TextView)activity.findViewById(R.id.chatting_list_view_realTimeVoiceHintView);
		// A local hang-up notifies the friend.
		activity.findViewById(R.id.chatting_list_view_realTimeVoiceEndBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopNoConfirm(true);
			}
		});
	}

	public static boolean isTalkingImpl()
	{
		return talkingImpl;
	}

	@Override
	public boolean isTalking()
	{
		return talking;
	}

	@Override
	public void start(boolean asCaller, String friendUid, int reserved)
	{
		Log.i(TAG, "开始与" + friendUid + "实时语音通话（" + (asCaller ? "发起方" : "接听方") + "）");
		this.friendUid = friendUid;
		this.talking = true;
		talkingImpl = true;
		MediaEngine.getInstance().startSession(friendUid, false);
		// The observer stays registered until stopNoConfirm removes it.
		VVP2PProvider.getInstance(activity).addSignalObserver(signalObserver);

		viewHint.setText(MessageFormat.format(activity.getString(R.string.vv_voice_talking_hint)
				, VVP2PProvider.getInstance(activity).getFriendNickName(friendUid)));
		layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopNoConfirm(boolean notifyFriend)
	{
		// Stopping twice has no effect, so the end signal is never sent twice.
		if(!talking)
			return;

		Log.i(TAG, "结束与" + friendUid + "的实时语音通话");
		if(notifyFriend)
			VVP2PProvider.getInstance(activity).sendSignalAsync(14, friendUid, VVP2PProvider.CALL_TYPE_VOICE, null);
		VVP2PProvider.getInstance(activity).deleteSignalObserver(signalObserver);
		MediaEngine.getInstance().stopSession();
		talking = false;
		talkingImpl = false;
		layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
	}

	@Override
	public ViewGroup getLayoutOfRealTimeVoiceOpr()
	{
		return layoutOfRealTimeVoiceOpr;
	}
}
