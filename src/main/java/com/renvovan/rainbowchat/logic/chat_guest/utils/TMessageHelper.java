/*
 * Turns incoming temp-chat JSON into a MsgBody4Guest with Gson, and sends outgoing temp-chat
 * messages. The three public async senders fix a type code (0 text, 1 image, 2 voice) and all go
 * through sendMessageAsync. That method rejects empty text and recipients already in the roster,
 * then runs sendChatMessage on a background thread. sendChatMessage builds the body from the local
 * user's UID and nickname, serializes it to JSON and hands it to SendDataHelper. A return code of
 * 0 means success, and the task's UI-thread callback then does the local bookkeeping.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.text.MessageFormat;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 临时聊天消息发送相关信息帮助类。
 * 
 * 本类用于收到临时聊天信息时的解析，以及向对方发送临时聊天信息。
 */
public class TMessageHelper {

	private final static String TAG = TMessageHelper.class.getSimpleName();

	/** 解析（临时会话）发起方A发过来的聊天信息，格式如：
	 * {"f":"40022","m":"yfcLMpf58NPCNf1011","ty":"s","cmi":"0"} */
	public static MsgBody4Guest parseTempChatMsg_SERVER$TO$B_Message(String pJSONString) {
		System.out.println("!!!!!!收到服务端发过来的临时聊天信息："+pJSONString);
		// Gson fills MsgBody4Guest from the JSON keys, such as f, m, ty and cmi in the sample
		// above; malformed JSON makes Gson throw instead of returning a partial object.
		return new Gson().fromJson(pJSONString, MsgBody4Guest.class);
	}


	/**
	 * 【异步消息发送】发送临时聊天信息的方法。
	 *
	 * <pre>
	 * 【说明】
	 * 本方法专为UI线程中调用本方法而准备的异步信息发送。
	 * </pre>
	 *
	 * @param activity 调用发送动作的Activity
	 * @param tempChatFriendUID 临时性朋友的UID
	 * @param tempChatFriendName 临时性朋友的昵称（用于UI上给些提示）
	 * @param message 消息内容
	 * @param obs 需要被通知发送是否成功的通知对象
	 */
	public static void sendPlainTextMessageAsync(Activity activity, String tempChatFriendUID, String tempChatFriendName, String message, Observer obs)
	{
		// Only plain text generates a new fingerprint here; the image and voice senders take the
		// fingerprint from the caller.
		sendMessageAsync(activity, 0, tempChatFriendUID, tempChatFriendName, message, Protocal.genFingerPrint(), obs);
	}

	public static void sendImageMessageAsync(Activity activity, String tempChatFriendUID, String tempChatFriendName, String message, String fingerPrint, Observer obs)
	{
		sendMessageAsync(activity, 1, tempChatFriendUID, tempChatFriendName, message, fingerPrint, obs);
	}

	public static void sendVoiceMessageAsync(Activity activity, String tempChatFriendUID, String tempChatFriendName, String message, String fingerPrint, Observer obs)
	{
		sendMessageAsync(activity, 2, tempChatFriendUID, tempChatFriendName, message, fingerPrint, obs);
	}

	/**
	 * 【异步消息发送】发送临时聊天信息的方法。
	 *
	 * <pre>
	 * 【说明】
	 * 本方法专为UI线程中调用本方法而准备的异步信息发送。
	 * </pre>
	 *
	 * @param activity 调用发送动作的Activity
	 * @param tempChatFriendUID 临时性朋友的UID
	 * @param tempChatFriendName 临时性朋友的昵称（用于UI上给些提示）
	 * @param message 消息内容
	 * @param obs 需要被通知发送是否成功的通知对象
	 */
	private static void sendMessageAsync(Activity activity, int messageType, String tempChatFriendUID, String tempChatFriendName, String message, String fingerPring, Observer obs)
	{
		// Empty or null content returns silently, so the observer is never called.
		if(message == null || message.length() <= 0)
			return;

		// 若拟向其发送临时信息的这个用户现在已在好友列表中（即成了正式好友），那就不需要再发送了
		if(MyApplication.getInstance(activity).getIMClientManager().getRosterProvider().isUserInRoster(tempChatFriendUID))
		{
			// The resource string is formatted with the nickname as argument 0, and "He/She" is
			// used when the nickname is null.
			WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.temp_chat_has_already_be_friend)
					, tempChatFriendName == null? "He/She" : tempChatFriendName), WidgetUtils.ToastType.WARN);
			return;
		}

		// 在异步任务中发送，obs作为参数传入以便发送成功后通知
		new AsyncTask<Object, Integer, Integer>()
		{
			// Set on the background thread in doInBackground and read later in onPostExecute on
			// the UI thread.
			private Observer sucessObs = null;

			@Override
			protected Integer doInBackground(Object... params) {
				// execute(obs) always passes a one-element array, so a null obs just leaves
				// sucessObs null.
				if(params != null)
					sucessObs = (Observer)params[0];

				// 同步发送信息给好友
				return sendChatMessage(activity, messageType, tempChatFriendUID, message, fingerPring);
			}

			@Override
			protected void onPostExecute(Integer code) {
				if(code == 0)
				{
					// Only text messages (type 0 or any code other than 1 or 2) are put into the
					// local chat list here; image and voice messages are skipped.
					switch (messageType) {
						case 1: // 图片
						case 2: // 语音
							break;
						default:
							TChatDataHelper.addMsgItemToChat_TO_TEXT(activity, tempChatFriendUID, message, fingerPring);
							break;
					}

					if(sucessObs != null)
					{
						// Called with null arguments, so it only signals success and carries no
						// data.
						sucessObs.update(null, null);
					}

					// Runs on success for every message type, including image and voice.
					AlarmsProvider.addATempChatMsgAlarmForLocal(activity, messageType, tempChatFriendUID, tempChatFriendName, message);
				}
				else
				{
					Log.e(TAG, "网络发送数据失败，错误码：code="+code);
					// On failure no local entry, alarm or observer call is made; only the log and
					// the toast happen.
					WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}
		.execute(obs);
	}

	/**
	 * 发送临时聊天信息的方法（注意：请不要在UI线程中调用本方法，否则会导致用户体验急速下降哦）。
	 * 
	 * @param ctx
	 * @param tempChatFriendUID
	 * @param message
	 * @return 0表示发送成功，否则为错误码
	 */
	public static int sendChatMessage(Context ctx, int messageType, String tempChatFriendUID, String message, String fingerPrint) {
		// Always sends with QoS on and blocks until sendMessageImpl returns, which is why the
		// async wrapper calls it off the UI thread.
		return sendTempChatMsg_A$TO$SERVER_Message(ctx, messageType, tempChatFriendUID, message, true, fingerPrint);
	}
	
	/** 构造临时聊天消息对象并发送。 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, int messageType, String toUserId
			, String msg, boolean QoS, String fingerPrint)
	{
		return sendTempChatMsg_A$TO$SERVER_Message(context
				, constructTempChatMsgDTOForSend(context, messageType, toUserId, msg)
		, QoS, fingerPrint);
	}

	/** 将临时聊天消息对象以JSON形式发送给服务端。 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context
			, MsgBody4Guest messageObj__A$TO$SERVER, boolean QoS, String fingerPrint)
	{
		// The friend's UID is not passed as the second argument; it travels inside the JSON body
		// built by constructTempChatMsgDTO.
		return SendDataHelper.sendMessageImpl(context
						, "0"
						, new Gson().toJson(messageObj__A$TO$SERVER)
						, QoS
						, fingerPrint
						, 42);
	}

	/**
	 * 构造指定临时对话消息的消息对象（发送时用）。
	 * 
	 * @param context
	 * @param messageType
	 * @param toUserId
	 * @param message
	 * @return 待发送的消息对象
	 */
	private static MsgBody4Guest constructTempChatMsgDTOForSend(Context context, int messageType, String toUserId, String message) {
		// Needs a non-null local user info, because both the UID and the nickname are read from
		// it.
		return constructTempChatMsgDTO(context
				, messageType
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getNickname()
				, toUserId
				, message);
	}
	
	/**
	 * 构造指定临时对话消息的消息对象。
	 * 
	 * @param context
	 * @param messageType
	 * @param fromUserId
	 * @param fromNickName
	 * @param toUserId
	 * @param message
	 * @return 待发送的消息对象
	 */
	public static MsgBody4Guest constructTempChatMsgDTO(Context context, int messageType, String fromUserId, String fromNickName, String toUserId, String message)
	{
		return MsgBody4Guest.constructGuestChatMsgBody(messageType, fromUserId, fromNickName, toUserId, message);
	}
}
