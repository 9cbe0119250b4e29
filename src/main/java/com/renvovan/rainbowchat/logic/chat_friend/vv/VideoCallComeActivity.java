/*
 * Incoming video call screen. onCreate shows who is calling, registers for the caller's signals
 * and starts the ringtone. Accept sends 19, and once it succeeds opens VideoActivityNew. Reject,
 * or leaving the screen, sends reject signal 20. A cancel (18) from the caller closes the screen
 * without replying. end is the single exit: it is guarded by ended, unregisters the observer,
 * releases the ringtone and finishes.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 视频来电（接听方）界面：播放来电铃声，接听后进入视频通话界面，
 * 拒绝（含离开本界面）时向对方发出拒绝应答；对方取消请求（含呼叫超时）时自动关闭.
 */
public class VideoCallComeActivity extends ActivityRoot
{
	private static final String TAG = VideoCallComeActivity.class.getSimpleName();

	/** 呼叫方的uid */
	private String friendUid = null;

	private MediaPlayer ringPlayer = null;
	/** 来电是否已结束 */
	private boolean ended = false;

	/** 对方取消了通话请求 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			Object[] signal = (Object[])data;
			// Only a cancel (18) from this caller for a video call closes the screen; it closes
			// without a reject, because the request is already withdrawn.
			if((Integer)signal[0] == 18 && friendUid.equals(signal[1]) && VVP2PProvider.CALL_TYPE_VIDEO.equals(signal[2]))
			{
				WidgetUtils.showToast(VideoCallComeActivity.this, $$(R.string.vv_call_aborted), WidgetUtils.ToastType.INFO);
				end(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The caller's uid comes from the Intent that opened this screen.
		friendUid = IntentFactory.parseVideoCallComeIntent(getIntent());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vv_video_call);
		((TextView)findViewById(R.id.vv_video_call_hintView)).setText(MessageFormat.format(
				$$(R.string.vv_video_call_come_hint), VVP2PProvider.getInstance(this).getFriendNickName(friendUid)));
		Button btnReject = (Button)findViewById(R.id.vv_video_call_rejectBtn);
		btnReject.setText(R.string.vv_reject);
		btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				end(true);
			}
		});
		final Button btnAccept = (Button)findViewById(R.id.vv_video_call_acceptBtn);
		btnAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled so a second tap cannot send another accept while the first is still
				// being sent.
				btnAccept.setEnabled(false);
				doAccept();
			}
		});

		VVP2PProvider.getInstance(this).addSignalObserver(signalObserver);
		try
		{
			// If the ringtone fails, the failure is only logged and the call can still be
			// answered.
			ringPlayer = PromtHelper.calling2Promt(this);
		}
		catch (Exception e)
		{
			Log.w(TAG, "来电铃声播放失败：" + e.getMessage());
		}
	}

	private void doAccept()
	{
		// Waits for the send result. If the screen has already ended (for example, the caller
		// cancelled meanwhile), the result is ignored and no video screen opens.
		VVP2PProvider.getInstance(this).sendSignalAsync(19, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, new Observer()
		{
			@Override
			public void update(Observable observable, Object code)
			{
				if(ended)
					return;
				if((Integer)code == 0)
					startActivity(VideoActivityNew.createIntent(VideoCallComeActivity.this, friendUid));
				else
					WidgetUtils.showToast(VideoCallComeActivity.this, $$(R.string.vv_call_accept_send_faild), WidgetUtils.ToastType.ERROR);
				// Ends without a reject either way: on success the call goes on in
				// VideoActivityNew, and on failure the error toast has been shown.
				end(false);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// 未接听就离开本界面即拒绝
		end(true);
		super.onDestroy();
	}

	/**
	 * 结束来电并关闭本界面.
	 *
	 * @param reject true表示向对方发出拒绝应答
	 */
	private void end(boolean reject)
	{
		if(ended)
			return;
		ended = true;

		// 20 reaches the reject branch (default) of sendSignalAsync.
		if(reject)
			VVP2PProvider.getInstance(this).sendSignalAsync(20, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, null);
		VVP2PProvider.getInstance(this).deleteSignalObserver(signalObserver);
		// The ringtone player is stopped and released at most once, because end runs only once.
		if(ringPlayer != null)
		{
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
		finish();
	}
}
