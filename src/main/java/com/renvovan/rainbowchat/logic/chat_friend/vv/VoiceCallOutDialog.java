/*
 * Drives the caller side of a voice call. show() subscribes to reply signals, starts the waiting
 * tone, arms a CALL_TIMEOUT timer on a Handler and sends request signal 17. The call ends through
 * end(), reached from a 19 or 20 reply from this friend, a failed request send, the Cancel button
 * or the timer; the last two also send signal 18 to withdraw the request. end() cancels the timer,
 * unsubscribes, releases the tone, dismisses the dialog and calls the abstract fireEndExtra.
 * Subclasses must implement fireEndExtra and fireWhenFriendAccept.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 实时语音呼叫（发起方）对话框：显示时向对方发出通话请求并播放等待音，
 * 对方同意后回调{@link #fireWhenFriendAccept()}；对方拒绝、自己取消或超时无应答（超时时向对方发出取消请求）
 * 均关闭对话框。对话框关闭时回调{@link #fireEndExtra()}.
 */
public abstract class VoiceCallOutDialog extends Dialog
{
	private static final String TAG = VoiceCallOutDialog.class.getSimpleName();

	/** 呼叫超时时间（对方在此时间内未应答即取消呼叫） */
	public static final long CALL_TIMEOUT = 30 * 1000;

	private Activity activity = null;
	/** 被呼叫方的uid */
	private String friendUid = null;

	private MediaPlayer callingPlayer = null;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so timeoutRunnable runs on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/** 对话框是否已结束 */
	private boolean ended = false;

	/** 超时无应答：取消呼叫 */
	private Runnable timeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The request is withdrawn with signal 18 before end(), so the callee's dialog, which
			// closes on 18, does not keep ringing.
			VVP2PProvider.getInstance(activity).sendSignalAsync(18, friendUid, VVP2PProvider.CALL_TYPE_VOICE, null);
			WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_no_answer), WidgetUtils.ToastType.INFO);
			end();
		}
	};

	/** 对方的应答：同意或拒绝 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			Object[] signal = (Object[])data;
			// Replies from other users or for other call types are ignored; after this check only
			// codes 19 and 20 act, and any other code leaves the dialog waiting.
			if(!friendUid.equals(signal[1]) || !VVP2PProvider.CALL_TYPE_VOICE.equals(signal[2]))
				return;

			if((Integer)signal[0] == 19)
			{
				// end() runs before fireWhenFriendAccept, so fireEndExtra has already been called
				// and the dialog is closed when the accept hook runs.
				end();
				fireWhenFriendAccept();
			}
			else if((Integer)signal[0] == 20)
			{
				WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_rejected), WidgetUtils.ToastType.WARN);
				end();
			}
		}
	};

	public VoiceCallOutDialog(Activity activity, String friendUid)
	{
		// 嵌在TabActivity中的界面须以其父Activity创建对话框
		super(activity.getParent() != null ? activity.getParent() : activity);
		this.activity = activity;
		this.friendUid = friendUid;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vv_voice_call_dialog);
		setCancelable(false);

		((TextView)findViewById(R.id.vv_voice_call_hintView)).setText(MessageFormat.format(
				activity.getString(R.string.vv_voice_call_out_hint), VVP2PProvider.getInstance(activity).getFriendNickName(friendUid)));
		// The call layout is shared with the incoming dialog; the caller needs only one button, so
		// accept is hidden and reject is relabelled Cancel.
		findViewById(R.id.vv_voice_call_acceptBtn).setVisibility(View.GONE);
		Button btnCancel = (Button)findViewById(R.id.vv_voice_call_rejectBtn);
		btnCancel.setText(R.string.vv_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 取消呼叫
				VVP2PProvider.getInstance(VoiceCallOutDialog.this.activity).sendSignalAsync(18, VoiceCallOutDialog.this.friendUid, VVP2PProvider.CALL_TYPE_VOICE, null);
				end();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		VVP2PProvider.getInstance(activity).addSignalObserver(signalObserver);
		try
		{
			callingPlayer = PromtHelper.callingPromt(activity);
		}
		catch (Exception e)
		{
			Log.w(TAG, "等待音播放失败：" + e.getMessage());
		}
		// The timer is armed before the request is sent. CALL_TIMEOUT is 30 * 1000 = 30000 ms, so
		// with no reply within 30 seconds timeoutRunnable fires.
		handler.postDelayed(timeoutRunnable, CALL_TIMEOUT);

		// 发出通话请求
		VVP2PProvider.getInstance(activity).sendSignalAsync(17, friendUid, VVP2PProvider.CALL_TYPE_VOICE, new Observer()
		{
			@Override
			public void update(Observable observable, Object code)
			{
				// A non-zero code means the request did not go out. Success does nothing here, and
				// the dialog keeps waiting for a reply or the timer.
				if((Integer)code != 0)
				{
					WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_send_faild), WidgetUtils.ToastType.ERROR);
					end();
				}
			}
		});
	}

	/**
	 * 结束呼叫：停止等待音和超时计时，关闭对话框.
	 */
	private void end()
	{
		if(ended)
			return;
		ended = true;

		// Removing the pending timeout first keeps it from sending a late cancel after the call
		// was already accepted, rejected or cancelled.
		handler.removeCallbacks(timeoutRunnable);
		VVP2PProvider.getInstance(activity).deleteSignalObserver(signalObserver);
		if(callingPlayer != null)
		{
			callingPlayer.stop();
			callingPlayer.release();
			callingPlayer = null;
		}
		dismiss();
		// Runs after dismiss and, because of the ended guard, at most once per dialog.
		fireEndExtra();
	}

	/** 对方同意通话时调用（此时对话框已关闭） */
	protected abstract void fireWhenFriendAccept();

	/** 对话框关闭时调用 */
	protected abstract void fireEndExtra();
}
