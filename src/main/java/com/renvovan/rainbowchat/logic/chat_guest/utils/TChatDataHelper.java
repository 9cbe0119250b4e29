package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 临时聊天的聊天信息存放帮助类。
 * 功能包括：
 * <ul>
 * <li>临时聊天消息的存放</li>
 * <li>临时聊天消息的通知弹窗</li>
 * <li>临时聊天消息的声音播放</li>
 * </ul>
 *
 */
public class TChatDataHelper
{
	private final static String TAG = TChatDataHelper.class.getSimpleName();
	
	/**
	 * 添加一条聊天纪录到本地。
	 * 
	 * @param ctx
	 * @param chatMsgData
	 * @param serverTimeStamp 消息服务器端时间戳
	 * @param vibrate 是否进行新消息提示
	 * @param promptSound 是否播放提示音
	 */
	public static void addChatMessageData(Context ctx, MsgBody4Guest chatMsgData,
			long serverTimeStamp, boolean vibrate,boolean promptSound)
	{
		// A server timestamp of zero or less is replaced by the local clock, so the stored entity
		// always carries a positive time to sort by.
		ChatMsgEntity entity = ChatDataHelper.prepareRecievedMessage(chatMsgData.getM()
				, chatMsgData.getNickName()
				, ctx
				, serverTimeStamp <= 0 ? ToolKits.getTimeStamp() : serverTimeStamp
				, chatMsgData.getTy());
		
		// A null entity is simply not stored; the notification and alarm steps below still run for
		// this message.
		if(entity != null)
			MyApplication.getInstance(ctx).getIMClientManager().getMessagesProvider()
				.putMessage(ctx, chatMsgData.getF(), entity);
		

		// 是否开启聊天消息新消息提示
		/*
			没有界面显示聊天窗口，则在通知栏显示
		 */
		if(MyApplication.getInstance(ctx).getIMClientManager().getCurrentFrontTempChattingUserUID() == null
				|| !MyApplication.getInstance(ctx).getIMClientManager().getCurrentFrontTempChattingUserUID().equals(chatMsgData.getF()) ) {
			// 新消息提示
			if (vibrate && PreferencesToolkits.isAPPMsgToneOpen(ctx)) {
				// Sound depends on promptSound alone, but the notification is shown whenever
				// vibrate and the tone preference are both on. Neither is shown while the sender's
				// temp chat is in front.
				if (promptSound) {
					PromtHelper.messagePromt(ctx);
				}
				NotificationPromptHelper.showATempChatMsgNotivication(ctx, chatMsgData.getTy(), chatMsgData.getM()
						, chatMsgData.getF(), chatMsgData.getNickName());
			}
		}

		
		// 当接收消息的用户还未打开聊天界面时，该用户的未读信息则以App内的铃铛通知图标的方式通知
		int unreadFlag = 0;		//1表示为新的未读信息、0表示已读信息
		// Same front-chat test as above: unread is set only when the sender's chat is not open.
		// The alarm is added either way, with serverTimeStamp passed as given.
		if(MyApplication.getInstance(ctx).getIMClientManager().getCurrentFrontTempChattingUserUID() == null
				|| !MyApplication.getInstance(ctx).getIMClientManager().getCurrentFrontTempChattingUserUID().equals(chatMsgData.getF()) )
		{
			unreadFlag = 1;
		}
		//			否则，该用户正在聊天界面中，那就直接更新信息就可以了，通知告警就不需要了
		MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(chatMsgData
				, serverTimeStamp, unreadFlag);
	}
	
	
	/**
	 * 文本类型的聊天消息塞到本地聊天数据列表中。
	 * 
	 * @param pContext
	 * @param pMsgBody 消息对象
	 * @param pFingerPrint 消息指纹码
	 */
	public static void addMsgItemToChat_TO_TEXT(Context pContext
			, String pFriendUID, String pMsgBody, String pFingerPrint)
	{
		// The three wrappers differ only in the entity factory; all store through
		// addMsgItemToChat.
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_TO_TEXT(pMsgBody, pFingerPrint);
		addMsgItemToChat(pContext, pFriendUID, entity);
	}
	
	/**
	 * 图像类型的聊天消息塞到本地聊天数据列表中。
	 * 
	 * @param pContext
	 * @param pMsgBody 消息对象（这里为缩略图文件名）
	 * @param pFingerPrint 消息指纹码
	 */
	public static void addMsgItemToChat_TO_IMAGE(Context pContext
			, String pFriendUID, String pMsgBody, String pFingerPrint)
	{
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_TO_IMAGE(pMsgBody, pFingerPrint);
		addMsgItemToChat(pContext, pFriendUID, entity);
	}
	
	/**
	 * 语音类型的聊天消息塞到本地聊天数据列表中。
	 * 
	 * @param pContext
	 * @param pMsgBody 消息对象（这里为语音文件名）
	 * @param pFingerPrint 消息指纹码
	 */
	public static void addMsgItemToChat_TO_VOICE(Context pContext
			, String pFriendUID, String pMsgBody, String pFingerPrint)
	{
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_TO_VOICE(pMsgBody, pFingerPrint);
		addMsgItemToChat(pContext, pFriendUID, entity);
	}
	
	/**
	 * 将指定聊天消息放入本地聊天数据列表中。
	 * 
	 * @param pContext
	 * @param pFriendUID
	 * @param entity
	 */
	public static void addMsgItemToChat(Context pContext, String pFriendUID, ChatMsgEntity entity)
	{
		// 把刚刚通过网络发出去的数据立即放入内存（内显示在聊天交互界面的缓存数据，以加速该聊天界面的
		// 打开和显示速度）
		MyApplication.getInstance(pContext).getIMClientManager()
			.getMessagesProvider().putMessage(pContext, pFriendUID, entity);
	}
}
