/*
 * A bottom-anchored dialog that records a voice clip while its button is held and turns the clip
 * into a voice message. Touching down starts a MediaRecorder writing AMR into a fixed temporary
 * file. Releasing inside the button or reaching the duration limit stops and sends; releasing
 * outside, a cancelled gesture, hide or dismiss stops and discards. recorder also serves as the
 * is-recording flag, so start and stop do nothing when called in the wrong state. A sent clip is
 * renamed to a name carrying its rounded duration and added to the chat store chosen by usedFor.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;

import java.io.File;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 录制并发送语音消息的对话框：按住按钮录音，松开后在聊天列表中加入一条待上传的语音消息
 * （之后由聊天列表完成上传和消息的发送），手指移出按钮后松开或关闭对话框则放弃本次录音。
 */
public class SendVoiceDialog extends Dialog
{
	private final static String TAG = SendVoiceDialog.class.getSimpleName();

	/** 语音最长时长（毫秒） */
	private final static int MAX_DURATION = 60 * 1000;

	private Activity parentActivity = null;
	/** 聊天对象的uid（或群id） */
	private String toId = null;
	/** "0"好友聊天，"1"临时聊天，"2"群聊 */
	private String usedFor = null;

	private Button btnRecord = null;
	private TextView viewHint = null;

	private MediaRecorder recorder = null;
	/** 开始录音的时间 */
	private long recordStartTime = 0;

	public SendVoiceDialog(Activity parentActivity, String toId, String usedFor)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.usedFor = usedFor;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatting_send_voice_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		viewHint = (TextView) findViewById(R.id.chatting_send_voice_dialog_hintView);
		btnRecord = (Button) findViewById(R.id.chatting_send_voice_dialog_recordBtn);
		btnRecord.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true below consumes the whole gesture, so the button keeps receiving
				// UP and CANCEL after DOWN.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_UP:
						// 手指在按钮内松开才发送
						boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
								&& event.getY() >= 0 && event.getY() <= v.getHeight();
						// Coordinates are relative to the button, so inside means 0 to width and 0
						// to height. For example, releasing 30 px above the top gives y = -30 and
						// the clip is discarded.
						stopRecord(inside);
						break;
					// A cancelled gesture always discards the clip.
					case MotionEvent.ACTION_CANCEL:
						stopRecord(false);
						break;
					default:
						break;
				}
				return true;
			}
		});
		findViewById(R.id.chatting_send_voice_dialog_closeBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	public void hide()
	{
		// Both hide and dismiss discard an ongoing recording, so the microphone is released
		// whenever the dialog leaves the screen.
		stopRecord(false);
		super.hide();
	}

	@Override
	public void dismiss()
	{
		stopRecord(false);
		super.dismiss();
	}

	/** 录音用的临时文件（录完后按时长改名） */
	private File getRecordTempFile()
	{
		return new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + "record_temp.amr");
	}

	private void startRecord()
	{
		// A second touch-down during recording is ignored, so at most one recorder exists.
		if(recorder != null)
			return;
		PromtHelper.voiceRecordingPromt(parentActivity);
		File tempFile = getRecordTempFile();
		// Leftover data from an earlier attempt is removed so the new recording starts in an empty
		// file.
		tempFile.delete();
		MediaRecorder mr = new MediaRecorder();
		try
		{
			// MediaRecorder setup follows this order: source, output format, encoder, file, then
			// prepare and start. A failure at any step throws and lands in the catch.
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(tempFile.getAbsolutePath());
			// At 60000 ms the recorder reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the
			// listener below, which stops and sends the clip.
			mr.setMaxDuration(MAX_DURATION);
			mr.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder r, int what, int extra)
				{
					// 到了最长时长：直接发送
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						stopRecord(true);
				}
			});
			mr.prepare();
			mr.start();
		}
		catch (Exception e)
		{
			Log.w(TAG, "录音启动失败", e);
			// On failure the recorder is released and never stored, so recorder stays null and the
			// next touch can try again.
			mr.release();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_record_failed), WidgetUtils.ToastType.WARN);
			return;
		}
		// recorder is assigned only after start has succeeded.
		recorder = mr;
		recordStartTime = System.currentTimeMillis();
		btnRecord.setText(R.string.chat_sendvoice_release_to_send);
		viewHint.setText(R.string.chat_sendvoice_recording_hint);
	}

	/**
	 * 停止录音。
	 *
	 * @param send true表示发送本次录音，false表示放弃
	 */
	private void stopRecord(boolean send)
	{
		if(recorder == null)
			return;
		// Duration is rounded to the nearest second. For example, 1499 ms gives (1499+500)/1000 =
		// 1, and 499 ms gives 0, which is rejected below as too short.
		int seconds = (int) ((System.currentTimeMillis() - recordStartTime + 500) / 1000);
		boolean ok = true;
		try
		{
			// stop throws a RuntimeException when no valid data was captured. That case counts as
			// a failed clip, but release still runs.
			recorder.stop();
		}
		catch (RuntimeException e)
		{
			// 录音太短等情况下没有录到数据
			ok = false;
		}
		// The recorder is released and nulled before any file handling, so every path below leaves
		// the dialog ready for a new recording.
		recorder.release();
		recorder = null;
		btnRecord.setText(R.string.chat_sendvoice_hold_to_talk);
		viewHint.setText(R.string.chat_sendvoice_hold_to_talk_hint);

		File tempFile = getRecordTempFile();
		if(!send)
		{
			tempFile.delete();
			PromtHelper.voiceStopedPromt(parentActivity);
			return;
		}
		// Even when sending, a failed stop or a clip under one second is deleted and reported as
		// too short.
		if(!ok || seconds < 1)
		{
			tempFile.delete();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_too_short), WidgetUtils.ToastType.INFO);
			return;
		}

		String fileName = SendVoiceHelper.createVoiceFileName(parentActivity, seconds);
		// If the rename fails the temporary file stays in place, and the next startRecord deletes
		// it.
		if(!tempFile.renameTo(new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + fileName)))
		{
			Log.w(TAG, "录音文件" + tempFile + "保存失败");
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_record_failed), WidgetUtils.ToastType.WARN);
			return;
		}

		PromtHelper.voiceSendPromt(parentActivity);
		addVoiceMessage(fileName);
		// This closes the dialog after a successful send. The overridden dismiss is bypassed
		// because nothing is left to stop.
		super.dismiss();
	}

	/**
	 * 在聊天列表中加入一条待上传的语音消息（聊天列表显示它时会上传语音，上传完成后发出消息）。
	 */
	private void addVoiceMessage(String fileName)
	{
		// One fingerprint is generated per message. usedFor "1" goes to the temporary chat store
		// and "2" to the group store; anything else goes to friend chat.
		String fingerPrint = Protocal.genFingerPrint();
		if("1".equals(usedFor))
			TChatDataHelper.addMsgItemToChat_TO_VOICE(parentActivity, toId, fileName, fingerPrint);
		else if("2".equals(usedFor))
			MyApplication.getInstance(parentActivity).getIMClientManager().getGroupsMessagesProvider()
				.putMessage(parentActivity, toId, ChatMsgEntity.createChatMsgEntity_TO_VOICE(fileName, fingerPrint));
		else
			ChatDataHelper.addMsgItemToChat_TO_VOICE(parentActivity, toId, fileName, fingerPrint);
	}
}
