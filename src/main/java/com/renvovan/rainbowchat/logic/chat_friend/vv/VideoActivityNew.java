/*
 * Video call screen, opened through createIntent once a call request has been accepted with signal
 * 19. onCreate starts a media session, registers for the friend's signals and turns video on. The
 * switch button sends 15 or 16 and flips video locally, and the friend's own 15 or 16 flips it
 * here too, which keeps both sides in step. end is the single exit: it is guarded by ended,
 * optionally sends 14, unregisters the observer, stops the session, clears the static chatting
 * flag and finishes. onDestroy also calls end.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;

import java.util.Observable;
import java.util.Observer;

import vvengine.MediaEngine;

/**
 * 视频通话界面（双方同意后打开）：可在“语音+视频”与“仅语音”之间切换（双方同步），挂断或离开本界面即结束通话.
 */
public class VideoActivityNew extends ActivityRoot
{
	private static final String EXTRA_NAME_FRIEND_UID = "__friendUIDForInit__";

	/** 当前是否正在视频通话中 */
	private static boolean chatting = false;

	/** 通话对方的uid */
	private String friendUid = null;
	/** 当前是否传输视频 */
	private boolean videoEnabled = true;
	/** 通话是否已结束 */
	private boolean ended = false;

	private View viewRemote = null;
	private View viewLocal = null;
	private TextView viewStatus = null;
	private Button btnSwitch = null;

	/** 对方的信令：结束通话、切换语音/视频 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			Object[] signal = (Object[])data;
			// Ignores signals from anyone other than this call's friend, and any voice call
			// signals.
			if(!friendUid.equals(signal[1]) || !VVP2PProvider.CALL_TYPE_VIDEO.equals(signal[2]))
				return;

			switch((Integer)signal[0])
			{
				// 对方挂断（或与同意应答交错的取消请求）
				case 14:
				case 18:
					WidgetUtils.showToast(VideoActivityNew.this, $$(R.string.vv_call_end_by_friend), WidgetUtils.ToastType.INFO);
					end(false);
					break;
				case 15:
					setVideoEnabled(false);
					break;
				case 16:
					setVideoEnabled(true);
					break;
				default:
					break;
			}
		}
	};

	public static boolean isChatting()
	{
		return chatting;
	}

	/** 创建打开视频通话界面的Intent */
	static Intent createIntent(Context context, String friendUid)
	{
		return new Intent(context, VideoActivityNew.class).putExtra(EXTRA_NAME_FRIEND_UID, friendUid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		friendUid = getIntent().getStringExtra(EXTRA_NAME_FRIEND_UID);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vv_video_chat);
		viewRemote = findViewById(R.id.vv_video_chat_remoteView);
		viewLocal = findViewById(R.id.vv_video_chat_localView);
		viewStatus = (TextView)findViewById(R.id.vv_video_chat_statusView);
		btnSwitch = (Button)findViewById(R.id.vv_video_chat_switchBtn);
		btnSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 15：切换为仅语音，16：切换为语音+视频
				VVP2PProvider.getInstance(VideoActivityNew.this).sendSignalAsync(videoEnabled ? 15 : 16, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, null);
				setVideoEnabled(!videoEnabled);
			}
		});
		findViewById(R.id.vv_video_chat_endBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				end(true);
			}
		});

		// chatting is set before the session starts, and end clears it.
		chatting = true;
		MediaEngine.getInstance().startSession(friendUid, true);
		VVP2PProvider.getInstance(this).addSignalObserver(signalObserver);
		setVideoEnabled(true);
	}

	@Override
	protected void onDestroy()
	{
		// 离开本界面即挂断
		end(true);
		super.onDestroy();
	}

	private void setVideoEnabled(boolean enabled)
	{
		videoEnabled = enabled;
		MediaEngine.getInstance().setVideoEnabled(enabled);
		viewRemote.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		viewLocal.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		viewStatus.setText(enabled ? R.string.vv_video_chat_status_video : R.string.vv_video_chat_status_voice);
		btnSwitch.setText(enabled ? R.string.vv_video_chat_switch_to_voice : R.string.vv_video_chat_switch_to_video);
	}

	/**
	 * 结束通话并关闭本界面.
	 *
	 * @param notifyFriend true表示通知对方通话已结束
	 */
	private void end(boolean notifyFriend)
	{
		// finish() leads to onDestroy, which calls end again; this flag turns that second call
		// into a no-op.
		if(ended)
			return;
		ended = true;

		if(notifyFriend)
			VVP2PProvider.getInstance(this).sendSignalAsync(14, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, null);
		VVP2PProvider.getInstance(this).deleteSignalObserver(signalObserver);
		MediaEngine.getInstance().stopSession();
		chatting = false;
		finish();
	}
}
