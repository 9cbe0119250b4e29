/*
 * Sends group chat messages of text, image, voice and file types. Each public method picks a
 * message type and fingerprint, then hands off to sendMessageAsync. There, a background task
 * builds the MsgBody4Group and calls sendChatMessage. sendChatMessage registers the fingerprint
 * with the groups messages provider before sending, so later delivery results can be matched to
 * the message. Back on the UI thread, a success adds text messages to the list, notifies the
 * observer and updates the home-page alarm. A failure logs the error and shows a toast.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 群聊消息发送帮助类：消息体为MsgBody4Group（t为群id），发给服务端（"0"，typeu 44），由服务端转给其它群成员。
 */
public class GMessageHelper
{
	/**
	 * Tag for the send-failure log line.
	 */
	private final static String TAG = GMessageHelper.class.getSimpleName();

	/**
	 * 【异步消息发送】发送群聊文本消息（发送成功后放入本群聊天列表）。
	 *
	 * @param activity 调用发送动作的Activity
	 * @param gid 群id
	 * @param message 消息内容
	 * @param obs 发送成功后在UI线程中回调的观察者，可为null
	 */
	public static void sendPlainTextMessageAsync(Activity activity, String gid, String message, Observer obs)
	{
		// 0：文本消息
		sendMessageAsync(activity, 0, gid, message, Protocal.genFingerPrint(), obs);
	}

	/** 发送群聊图片消息（message为已上传的图片文件名，本地消息已由发送图片功能放入列表） */
	public static void sendImageMessageAsync(Activity activity, String gid, String message, String fingerPrint, Observer obs)
	{
		sendMessageAsync(activity, 1, gid, message, fingerPrint, obs);
	}

	/** 发送群聊语音消息（message为已上传的语音文件名，本地消息已由录音功能放入列表） */
	public static void sendVoiceMessageAsync(Activity activity, String gid, String message, String fingerPrint, Observer obs)
	{
		sendMessageAsync(activity, 2, gid, message, fingerPrint, obs);
	}

	/** 发送群聊文件消息（文件已上传，本地消息已由SendFileProcessor放入列表） */
	public static void sendFileMessageAsync(Activity activity, String gid, FileMeta fileMeta, String fingerPrint, Observer obs)
	{
		// 5：文件消息
		sendMessageAsync(activity, 5, gid, new Gson().toJson(fileMeta), fingerPrint, obs);
	}

	/**
	 * Shared by every message type. messageType decides whether the list item is added here (text
	 * only) or was added earlier by the caller.
	 */
	private static void sendMessageAsync(final Activity activity, final int messageType, final String gid
			, final String message, final String fingerPrint, final Observer obs)
	{
		// A null or empty message is dropped silently: no network call, no toast and no observer
		// callback.
		if(message == null || message.length() <= 0)
			return;

		new AsyncTask<Object, Integer, Integer>()
		{
			// Set in doInBackground and read again in onPostExecute, so the alarm entry uses the
			// same body that was sent.
			private MsgBody4Group msgBody = null;

			@Override
			protected Integer doInBackground(Object... params)
			{
				// The body is built in the background thread because it reads the local user and
				// the cached group just before sending.
				msgBody = constructGroupChatMsgBodyForSend(activity, messageType, gid, message);
				return sendChatMessage(activity, msgBody, fingerPrint);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// code is auto-unboxed from the Integer returned by sendChatMessage, where 0 means
				// success.
				if(code == 0)
				{
					// 图片、语音和文件消息在发送前已放入列表
					if(messageType == 0)
						GChatDataHelper.addMsgItemToChat_TO_TEXT(activity, gid, message, fingerPrint);

					if(obs != null)
						obs.update(null, null);

					// 本地发出的消息也计入首页消息列表（不算未读）
					IMClientManager imc = MyApplication.getInstance(activity).getIMClientManager();
					GroupEntity g = imc.getGroupsProvider().getGroupInfoByGid(gid);
					// Timestamp 0 and unread increment 0. The name is null when the group is not
					// cached.
					imc.getAlarmsProvider().addAGroupChatMsgAlarm(gid, g == null ? null : g.getG_name(), msgBody, 0, 0);
				}
				else
				{
					// On failure a text message is never added to the list, because only the
					// success branch adds it.
					Log.e(TAG, "网络发送数据失败，错误码：code=" + code);
					WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}.execute();
	}

	/**
	 * 发送群聊消息（真正用于网络发送数据的方法，请勿在UI线程中调用）。
	 *
	 * @return 0表示发送成功，否则为错误码
	 */
	public static int sendChatMessage(Context context, MsgBody4Group msgBody, String fingerPrint)
	{
		// 记下此消息，收到应答或丢失通知时更新它的发送状态
		MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().addSentMessage(fingerPrint, msgBody.getT());
		// 44：群聊消息（发给服务端）
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(msgBody), true, fingerPrint, 44);
	}

	/**
	 * 构造本地用户发出的群聊消息体（发送者昵称为本地用户在该群中的昵称）。
	 */
	private static MsgBody4Group constructGroupChatMsgBodyForSend(Context context, int messageType, String gid, String message)
	{
		// getLocalUserInfo must return a user here, since its uid is read without a null check.
		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		RosterElementEntity localUser = imc.getLocalUserInfo();
		GroupEntity g = imc.getGroupsProvider().getGroupInfoByGid(gid);
		// When the group is not cached, null is passed as the in-group nickname and
		// GroupsProvider.getMyNickNameInGroup chooses the value to use.
		return MsgBody4Group.constructGroupChatMsgBody(messageType, localUser.getUser_uid()
				, GroupsProvider.getMyNickNameInGroup(context, g == null ? null : g.getNickname_ingroup()), gid, message);
	}
}
