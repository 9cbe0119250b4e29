/*
 * Applies QoS results to sent friend and guest chat messages. SendDataHelper records each tracked
 * message's fingerprint and chat uid in the static map. The SDK's delivered and lost callbacks
 * look that uid up, set the matching ChatMsgEntity's status in memory and in ChatHistoryTable, and
 * notify the list's observers. Every fingerprint is also handed to the group messages provider. A
 * record is removed once its status is applied or parked as pending, so each fingerprint is
 * handled once.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * IM SDK消息送达保证（QoS）事件的监听器（事件都在UI线程中回调）：
 * 按指纹码把已发出的好友、临时聊天或群聊消息标记为“已送达”或“发送失败”。
 */
public class MessageQoSEventListener implements MessageQoSEvent
{
	private final static String TAG = MessageQoSEventListener.class.getSimpleName();

	/** 消息发送状态：已送达 */
	private final static int SEND_STATUS_DELIVERED = 1;
	/** 消息发送状态：发送失败 */
	private final static int SEND_STATUS_FAILED = 2;

	/** 已发出、等待应答的聊天消息：指纹码 -> 所属聊天的对方uid */
	private final static Map<String, String> sentChatMessages = new HashMap<String, String>();

	private Context context = null;

	public MessageQoSEventListener(Context context)
	{
		this.context = context;
	}

	/** 记下一条已发出的聊天消息（由SendDataHelper调用） */
	static void addSentChatMessage(String fingerPrint, String chatUid)
	{
		// The map is static and shared with sending code that runs off the UI thread while these
		// events arrive on it, so every access locks the map itself.
		synchronized (sentChatMessages)
		{
			sentChatMessages.put(fingerPrint, chatUid);
		}
	}

	static void removeSentChatMessage(String fingerPrint)
	{
		synchronized (sentChatMessages)
		{
			sentChatMessages.remove(fingerPrint);
		}
	}

	@Override
	public void onMessagesLost(List<Protocal> lostMessages)
	{
		// Each lost message is marked failed in both the friend store and the group store.
		for(Protocal p : lostMessages)
		{
			Log.w(TAG, "消息未能送达：fp=" + p.getFp() + "，typeu=" + p.getTypeu());
			updateSendStatus(p.getFp(), SEND_STATUS_FAILED);
			MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().updateSendStatus(context, p.getFp(), SEND_STATUS_FAILED);
		}
	}

	@Override
	public void onMessageDelivered(String fingerPrint)
	{
		updateSendStatus(fingerPrint, SEND_STATUS_DELIVERED);
		MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().updateSendStatus(context, fingerPrint, SEND_STATUS_DELIVERED);
	}

	/**
	 * 更新指定指纹码的聊天消息的发送状态。文本消息是在发送成功后才放入聊天列表的，
	 * 所以没找到时暂存该状态。
	 */
	private void updateSendStatus(String fingerPrint, int sendStatus)
	{
		String chatUid;
		synchronized (sentChatMessages)
		{
			chatUid = sentChatMessages.get(fingerPrint);
		}
		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		// Untracked fingerprints, such as sends without QoS or with other typeu values, and the
		// logged-out state end here without any change.
		if(chatUid == null || imc.getLocalUserInfo() == null)
			return;

		ArrayListObservable<ChatMsgEntity> messages = imc.getMessagesProvider().getMessages(context, chatUid);
		for(ChatMsgEntity entity : messages.getDataList())
		{
			if(fingerPrint.equals(entity.getFingerPrintOfProtocal()))
			{
				// The table is opened on every update because db stays null until open() has run
				// on it.
				removeSentChatMessage(fingerPrint);
				entity.setSendStatus(sendStatus);
				ChatHistoryTable table = ChatHistoryTable.getInstance(context);
				table.open();
				table.updateHistory(imc.getLocalUserInfo().getUser_uid(), entity);
				messages.notifyObserver(entity);
				return;
			}
		}

		// 发送它的后台任务还没把它放入列表（应答可能先到）：暂存，放入列表时再用
		removeSentChatMessage(fingerPrint);
		// When the delivery reply arrives before the message is in the list, the status is parked
		// in the messages provider; the record is dropped either way.
		imc.getMessagesProvider().putPendingSendStatus(fingerPrint, sendStatus);
	}
}
