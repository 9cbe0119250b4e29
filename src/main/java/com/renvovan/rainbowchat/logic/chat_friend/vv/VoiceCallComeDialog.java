/*
 * Shows the incoming voice call prompt on the callee side. show() sets the static beCalling flag,
 * subscribes signalObserver to VVP2PProvider and starts the ring, and every exit path goes through
 * end(), which undoes all three and dismisses the dialog. Accept and reject each call end() first,
 * then send their reply signal (19 to accept, 20 to reject) and run the matching protected hook.
 * Subclasses add behaviour by overriding those empty hooks. A signal 18 from the same caller for a
 * voice call closes the dialog with a notice.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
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
 * 实时语音来电（接听方）对话框：显示时播放来电铃声，用户可接听或拒绝；
 * 对方取消请求（含呼叫超时）时自动关闭.
 * <p>
 * 接听时依次回调{@link #fireAcceptPreExtra()}、发出同意应答，发送成功回调{@link #fireAcceptExtra()}，
 * 失败回调{@link #fireAcceptAndSendMesageButErrorExtra()}；拒绝时发出拒绝应答并回调{@link #fireRejectExtra()}.
 */
public class VoiceCallComeDialog extends Dialog
{
	private static final String TAG = VoiceCallComeDialog.class.getSimpleName();

	/** 当前是否有来电对话框正在显示 */
	private static boolean beCalling = false;

	private Activity activity = null;
	/** 呼叫方的uid */
	private String callerUid = null;

	private MediaPlayer ringPlayer = null;
	/** 对话框是否已结束 */
	private boolean ended = false;

	/** 对方取消了通话请求 */
	private Observer signalObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// The signal arrives as an array of code, sender uid and call type; the casts assume
			// every notification from the provider carries that shape.
			Object[] signal = (Object[])data;
			// Only code 18 from this dialog's caller for a voice call ends it, so signals from
			// other users or for other call types pass through untouched.
			if((Integer)signal[0] == 18 && callerUid.equals(signal[1]) && VVP2PProvider.CALL_TYPE_VOICE.equals(signal[2]))
			{
				WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_aborted), WidgetUtils.ToastType.INFO);
				end();
			}
		}
	};

	public VoiceCallComeDialog(Activity activity, String callerUid)
	{
		// 嵌在TabActivity中的界面须以其父Activity创建对话框
		super(activity.getParent() != null ? activity.getParent() : activity);
		this.activity = activity;
		this.callerUid = callerUid;

		// requestWindowFeature has to come before setContentView, since Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vv_voice_call_dialog);
		// Not cancelable, so the back key cannot close it; the only ways out are the two buttons
		// and the cancel signal, and all of them pass through end().
		setCancelable(false);

		((TextView)findViewById(R.id.vv_voice_call_hintView)).setText(MessageFormat.format(
				activity.getString(R.string.vv_voice_call_come_hint), VVP2PProvider.getInstance(activity).getFriendNickName(callerUid)));
		Button btnReject = (Button)findViewById(R.id.vv_voice_call_rejectBtn);
		btnReject.setText(R.string.vv_reject);
		btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// end() runs before the reject signal is sent, so the ring stops and the observer
				// is removed at once; the send is given no callback and its result is not checked.
				end();
				VVP2PProvider.getInstance(VoiceCallComeDialog.this.activity).sendSignalAsync(20, VoiceCallComeDialog.this.callerUid, VVP2PProvider.CALL_TYPE_VOICE, null);
				fireRejectExtra();
			}
		});
		findViewById(R.id.vv_voice_call_acceptBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doAccept();
			}
		});
	}

	public static boolean isBeCalling()
	{
		return beCalling;
	}

	@Override
	public void show()
	{
		super.show();
		beCalling = true;
		VVP2PProvider.getInstance(activity).addSignalObserver(signalObserver);
		// If the ring fails to start, ringPlayer stays null, which end() checks for, and the
		// dialog keeps working silently.
		try
		{
			ringPlayer = PromtHelper.calling2Promt(activity);
		}
		catch (Exception e)
		{
			Log.w(TAG, "来电铃声播放失败：" + e.getMessage());
		}
	}

	/**
	 * Closes the dialog before the accept reply goes out, so fireAcceptPreExtra runs with the ring
	 * already stopped. The send result then picks the path: code 0 calls fireAcceptExtra, and any
	 * other code shows an error toast and calls fireAcceptAndSendMesageButErrorExtra.
	 */
	private void doAccept()
	{
		end();
		fireAcceptPreExtra();
		VVP2PProvider.getInstance(activity).sendSignalAsync(19, callerUid, VVP2PProvider.CALL_TYPE_VOICE, new Observer()
		{
			@Override
			public void update(Observable observable, Object code)
			{
				if((Integer)code == 0)
					fireAcceptExtra();
				else
				{
					WidgetUtils.showToast(activity, activity.getString(R.string.vv_call_accept_send_faild), WidgetUtils.ToastType.ERROR);
					fireAcceptAndSendMesageButErrorExtra();
				}
			}
		});
	}

	/**
	 * 结束来电：停止铃声，关闭对话框.
	 */
	private void end()
	{
		// Guards against a second run, for example a cancel signal arriving right after a button
		// tap, which would otherwise stop and release the player again and dismiss twice.
		if(ended)
			return;
		ended = true;

		beCalling = false;
		VVP2PProvider.getInstance(activity).deleteSignalObserver(signalObserver);
		if(ringPlayer != null)
		{
			// Stop, then release frees the player's resources, and nulling the field drops the
			// reference to the released object.
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
		dismiss();
	}

	/** 拒绝通话后调用 */
	protected void fireRejectExtra()
	{
	}

	/** 接听时、发出同意应答前调用 */
	protected void fireAcceptPreExtra()
	{
	}

	/** 同意应答发送成功后调用 */
	protected void fireAcceptExtra()
	{
	}

	/** 同意应答发送失败后调用 */
	protected void fireAcceptAndSendMesageButErrorExtra()
	{
	}
}
