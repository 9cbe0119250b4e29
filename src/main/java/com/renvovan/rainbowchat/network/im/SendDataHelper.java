/*
 * Wraps the SDK's UDP sender so that QoS friend (typeu 3) and guest (typeu 42) messages get a
 * fingerprint and a record in MessageQoSEventListener before they go out. The record is removed
 * again if the send call returns an error, and the call blocks until the sender answers.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 通过IM SDK发送数据的帮助类（同步发送，请勿在UI线程中发送聊天消息）。
 */
public class SendDataHelper
{
	private final static String TAG = SendDataHelper.class.getSimpleName();

	/**
	 * 发送数据。
	 *
	 * @param toUid 接收方uid（"0"表示发给服务端）
	 * @param dataContent 数据内容
	 * @param qos 是否需要送达保证
	 * @param fingerPrint 消息指纹码（qos为true且为null时自动生成）
	 * @param typeu 数据类型
	 * @return 0表示发送成功，否则为错误码
	 */
	public static int sendMessageImpl(Context context, String toUid, String dataContent, boolean qos, String fingerPrint, int typeu)
	{
		// A fingerprint is generated only for QoS sends that did not supply one, so without QoS it
		// may stay null.
		if(qos && fingerPrint == null)
			fingerPrint = Protocal.genFingerPrint();
		// 好友和临时聊天消息先记下所属聊天的对方uid，以便收到送达或丢失通知时更新该消息的发送状态
		if(qos && typeu == 3)
			MessageQoSEventListener.addSentChatMessage(fingerPrint, toUid);
		else if(qos && typeu == 42)
			MessageQoSEventListener.addSentChatMessage(fingerPrint, new Gson().fromJson(dataContent, MsgBody4Guest.class).getT());

		// The record is made before sending, so it already exists whenever a delivery or loss
		// event for this fingerprint is handled.
		int code = LocalUDPDataSender.getInstance(context).sendCommonData(dataContent, toUid, qos, fingerPrint, typeu);
		// A non-zero code removes the record again, and the code is returned unchanged for the
		// caller to report.
		if(code != 0)
		{
			Log.w(TAG, "数据发送失败，typeu=" + typeu + "，code=" + code);
			if(qos)
				MessageQoSEventListener.removeSentChatMessage(fingerPrint);
		}
		return code;
	}

	/**
	 * 发送数据（无需指定指纹码）。
	 *
	 * @return 0表示发送成功，否则为错误码
	 */
	public static int sendMessageImpl(Context context, String toUid, String dataContent, boolean qos, int typeu)
	{
		// Passing null lets the other overload generate a fingerprint when qos is true.
		return sendMessageImpl(context, toUid, dataContent, qos, null, typeu);
	}
}
