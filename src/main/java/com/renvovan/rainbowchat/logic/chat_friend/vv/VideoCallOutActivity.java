/*
 * Outgoing video call screen. onCreate registers for the callee's signals, starts the waiting tone
 * and a timeout, and then sends request 17. Accept (19) opens VideoActivityNew, and reject (20)
 * just closes. A cancel, a timeout or leaving the screen sends abort 18. end is the single exit:
 * it is guarded by ended, cancels the timeout, unregisters the observer, releases the tone and
 * finishes.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
 * 视频呼叫（发起方）界面：打开时向对方发出视频通话请求并播放等待音，
 * 对方同意后进入视频通话界面；对方拒绝、自己取消（含离开本界面）或超时无应答时关闭.
 */
public class VideoCallOutActivity extends ActivityRoot
{
	private static final String TAG = VideoCallOutActivity.class.getSimpleName();

	/** 被呼叫方的uid */
	private String friendUid = null;

	private MediaPlayer callingPlayer = null;
	/**
	 * Created when the Activity is constructed on the main thread, so the timeout runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	/** 呼叫是否已结束 */
	private boolean ended = false;

	/** 超时无应答：取消呼叫 */
	private Runnable timeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.vv_call_no_answer), WidgetUtils.ToastType.INFO);
			// With no answer in time, the request is withdrawn by sending 18.
			end(true);
		}
	};

	/** 对方的应答：同意或拒绝 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			Object[] signal = (Object[])data;
			if(!friendUid.equals(signal[1]) || !VVP2PProvider.CALL_TYPE_VIDEO.equals(signal[2]))
				return;

			// Only 19 and 20 from this callee for a video call act; any other signal is ignored.
			// Neither branch sends an abort, because the callee has already answered.
			if((Integer)signal[0] == 19)
			{
				startActivity(VideoActivityNew.createIntent(VideoCallOutActivity.this, friendUid));
				end(false);
			}
			else if((Integer)signal[0] == 20)
			{
				WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.vv_call_rejected), WidgetUtils.ToastType.WARN);
				end(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		friendUid = IntentFactory.parseVideoCallOutIntent(getIntent());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vv_video_call);
		((TextView)findViewById(R.id.vv_video_call_hintView)).setText(MessageFormat.format(
				$$(R.string.vv_video_call_out_hint), VVP2PProvider.getInstance(this).getFriendNickName(friendUid)));
		// Shares its layout with the incoming screen: the accept button is hidden and the reject
		// button becomes cancel.
		findViewById(R.id.vv_video_call_acceptBtn).setVisibility(View.GONE);
		Button btnCancel = (Button)findViewById(R.id.vv_video_call_rejectBtn);
		btnCancel.setText(R.string.vv_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				end(true);
			}
		});

		// The observer and the timeout are set up before the request goes out, so a fast answer
		// from the callee is not missed.
		VVP2PProvider.getInstance(this).addSignalObserver(signalObserver);
		try
		{
			callingPlayer = PromtHelper.callingPromt(this);
		}
		catch (Exception e)
		{
			Log.w(TAG, "等待音播放失败：" + e.getMessage());
		}
		// Uses the same timeout constant as voice calls; postDelayed reads it as milliseconds.
		handler.postDelayed(timeoutRunnable, VoiceCallOutDialog.CALL_TIMEOUT);

		// 发出视频通话请求
		VVP2PProvider.getInstance(this).sendSignalAsync(17, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, new Observer()
		{
			@Override
			public void update(Observable observable, Object code)
			{
				// A non-zero code means the request was not sent, so end(false) skips the abort
				// because the callee never received a request.
				if((Integer)code != 0)
				{
					WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.vv_call_send_faild), WidgetUtils.ToastType.ERROR);
					end(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// 未等到应答就离开本界面即取消呼叫
		end(true);
		super.onDestroy();
	}

	/**
	 * 结束呼叫并关闭本界面.
	 *
	 * @param abortCall true表示向对方发出取消请求
	 */
	private void end(boolean abortCall)
	{
		if(ended)
			return;
		ended = true;

		if(abortCall)
			VVP2PProvider.getInstance(this).sendSignalAsync(18, friendUid, VVP2PProvider.CALL_TYPE_VIDEO, null);
		// The pending timeout is removed so it cannot fire after the screen has closed.
		handler.removeCallbacks(timeoutRunnable);
		VVP2PProvider.getInstance(this).deleteSignalObserver(signalObserver);
		if(callingPlayer != null)
		{
			callingPlayer.stop();
			callingPlayer.release();
			callingPlayer = null;
		}
		finish();
	}
}
