/*
 * Receives every business packet the IM SDK delivers and routes it by typeu. Chat payloads are
 * parsed and handed to the friend, guest or group data helpers. Roster and alarm changes go to the
 * providers held by IMClientManager. Call signalling is forwarded to UI observers registered
 * through the setters and addVVSignalObserver. onTransData is the single entry point, and it drops
 * everything while no local user is logged in. The static addChatMessageData needs only a Context;
 * it stores the message, then prompts, then updates the home-list alarm, in that order.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

/**
 * IM SDK收到业务数据时的监听器（事件都在UI线程中回调），按数据类型typeu分发：
 * <ul>
 * <li>3 好友聊天消息（发送者不在好友列表中时按临时聊天处理，与离线消息的处理一致）</li>
 * <li>6 加好友请求、7 加好友出错、10 新好友、11 加好友被拒</li>
 * <li>12 好友上线、13 好友下线</li>
 * <li>14~20 音视频聊天信令：17为通话请求（内容为"1"表示视频，否则为实时语音），其余交给音视频信令观察者</li>
 * <li>43 临时聊天消息、45 群聊消息、46 群系统通知</li>
 * </ul>
 */
public class ChatTransDataEventListener implements ChatTransDataEvent
{
	private final static String TAG = ChatTransDataEventListener.class.getSimpleName();

	private Context context = null;

	/** 视频聊天请求观察者（数据为对方uid） */
	private Observer viodeoChatRequestObserver = null;
	/** 实时语音聊天请求观察者：在与对方的聊天界面中时（数据为对方uid） */
	private Observer realTimeVoiceChatRequestObserver = null;
	/** 实时语音聊天请求观察者：不在与对方的聊天界面中时（数据为对方uid） */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
	/** 收到礼物的观察者（数据为Object[]{礼物ID, null}） */
	private Observer receivedGiftObserverForCommonUI = null;
	/** 收到加好友请求的观察者（数据为请求者的RosterElementEntity，验证说明在ex1中） */
	private Observer addFriendRequestObserver = null;
	/** 音视频信令（14、15、16、18、19、20）的观察者（数据为Object[]{Integer typeu, 对方uid, 内容}） */
	private CopyOnWriteArrayList<Observer> vvSignalObservers = new CopyOnWriteArrayList<Observer>();

	public ChatTransDataEventListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onTransData(String fingerPrint, String fromUserId, String dataContent, int typeu)
	{
		Log.d(TAG, "收到数据：typeu=" + typeu + "，from=" + fromUserId + "，data=" + dataContent);
		// Looked up on every call rather than cached, so the listener always works on the current
		// client manager's providers.
		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		// Without a logged-in user there is no roster or message store to write to, so the packet
		// is dropped silently rather than queued.
		if(imc.getLocalUserInfo() == null)
			return;

		// Any exception from parsing or from a helper is caught and logged below, so one malformed
		// packet never propagates back into the SDK callback.
		try
		{
			switch(typeu)
			{
				// 好友聊天消息
				case 3:
				{
					MsgBody4Friend mb = new Gson().fromJson(dataContent, MsgBody4Friend.class);
					// A sender missing from the roster is not rejected: the else branch rebuilds
					// the body as a temporary chat message so it lands in the guest chat store
					// instead.
					RosterElementEntity friend = imc.getRosterProvider().getFriendInfoByUid(mb.getF());
					if(friend != null)
					{
						// Timestamp 0 makes addChatMessageData stamp the message with local time.
						// Both prompt flags are true, so a notification and sound may follow when
						// this chat is not in front.
						addChatMessageData(context, friend, mb.getM(), 0, true, true, mb.getTy(), mb.getFromType(), mb.getToType());
						// 礼物消息
						if(mb.getTy() == 3 && receivedGiftObserverForCommonUI != null)
							receivedGiftObserverForCommonUI.update(null, new Object[]{mb.getM(), null});
					}
					else
					{
						// The sender uid f is passed twice to the guest builder, and the from and
						// to types are copied onto the result from the original body afterwards.
						MsgBody4Guest guest = TMessageHelper.constructTempChatMsgDTO(context, mb.getTy(), mb.getF(), mb.getF(), mb.getT(), mb.getM());
						guest.setFromType(mb.getFromType());
						guest.setToType(mb.getToType());
						TChatDataHelper.addChatMessageData(context, guest, 0, true, true);
					}
					break;
				}
				// 加好友请求（服务端转来的请求者信息）
				case 6:
				{
					// The requester is stored as a home-list alarm first and only then handed to
					// the observer. The tone plays only when app message tones are switched on.
					RosterElementEntity requester = MessageHelper.parseAddFriendRequestInfo_server$to$b(dataContent);
					imc.getAlarmsProvider().addAddFriendRequestAlarm(requester);
					if(addFriendRequestObserver != null)
						addFriendRequestObserver.update(null, requester);
					if(PreferencesToolkits.isAPPMsgToneOpen(context))
						PromtHelper.tixintPromt(context);
					break;
				}
				// 加好友请求出错（如已是好友、对方不存在）
				case 7:
				{
					String error = MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(dataContent);
					WidgetUtils.showToast(context, error, WidgetUtils.ToastType.WARN);
					break;
				}
				// 加好友成功（对方的信息）
				case 10:
				{
					RosterElementEntity newFriend = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(dataContent);
					imc.getRosterProvider().putFriend(newFriend);
					if(PreferencesToolkits.isAPPMsgToneOpen(context))
						PromtHelper.newFriendAddSucessPromt(context);
					break;
				}
				// 加好友被拒绝
				case 11:
				{
					RosterElementEntity friend = MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(dataContent);
					imc.getAlarmsProvider().addAddFriendBeRejectAlarm(friend);
					break;
				}
				// 好友上线
				case 12:
				{
					// The online and offline cases only flip the state of an existing roster
					// entry; a uid not in the roster is ignored.
					RosterElementEntity friend = imc.getRosterProvider().getFriendInfoByUid(
							MessageHelper.pareseRecieveOnlineNotivication(fromUserId, dataContent));
					if(friend != null)
						friend.online();
					break;
				}
				// 好友下线
				case 13:
				{
					RosterElementEntity friend = imc.getRosterProvider().getFriendInfoByUid(
							MessageHelper.pareseRecieveOfflineNotivication(fromUserId, dataContent));
					if(friend != null)
						friend.offline();
					break;
				}
				// 音视频通话请求
				case 17:
				{
					String requestContent = MessageHelper.pareseVideoAndVoiceRequest$Requestting_from$a(dataContent);
					// Content "1" goes only to the video observer. Anything else is a voice
					// request, which goes to the in-chat observer when that observer is set and
					// the caller's chat is the one in front, and otherwise to the not-in-chat
					// observer. With no matching observer set, the request is dropped.
					if("1".equals(requestContent))
					{
						if(viodeoChatRequestObserver != null)
							viodeoChatRequestObserver.update(null, fromUserId);
					}
					else if(realTimeVoiceChatRequestObserver != null && fromUserId.equals(imc.getCurrentFrontChattingUserUID()))
						realTimeVoiceChatRequestObserver.update(null, fromUserId);
					else if(realTimeVoiceChatRequestForNotIntChatUIObserver != null)
						realTimeVoiceChatRequestForNotIntChatUIObserver.update(null, fromUserId);
					break;
				}
				// 其它音视频信令
				case 14:
				case 15:
				case 16:
				case 18:
				case 19:
				case 20:
				{
					// Every registered observer gets the same Object[]{typeu, fromUserId,
					// dataContent}. The copy-on-write list lets an observer remove itself inside
					// update() without breaking this loop.
					for(Observer obs : vvSignalObservers)
						obs.update(null, new Object[]{typeu, fromUserId, dataContent});
					break;
				}
				// 临时聊天消息
				case 43:
				{
					MsgBody4Guest guest = TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(dataContent);
					TChatDataHelper.addChatMessageData(context, guest, 0, true, true);
					break;
				}
				// 群聊消息（群名称由GChatDataHelper按群id取得）
				case 45:
				{
					// The group id comes from the body's t and the name is passed as null.
					MsgBody4Group mb = new Gson().fromJson(dataContent, MsgBody4Group.class);
					GChatDataHelper.addChatMessageData(context, mb.getT(), null, mb, 0, true, true);
					break;
				}
				// 群系统通知（成员加入或移出、改群名、改公告、解散）
				case 46:
				{
					GChatDataHelper.processGroupSysNotice(context, dataContent);
					break;
				}
				default:
					Log.w(TAG, "未处理的数据类型：typeu=" + typeu);
					break;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "处理收到的数据时出错：typeu=" + typeu + "，data=" + dataContent, e);
		}
	}

	@Override
	public void onErrorResponse(int code, String msg)
	{
		Log.w(TAG, "收到服务端的出错应答：code=" + code + "，msg=" + msg);
	}

	/**
	 * 把收到的一条好友（含患者）聊天消息存入聊天记录，并按需提示和加入首页消息提醒。
	 *
	 * @param friend 发送消息的好友
	 * @param content 消息内容
	 * @param serverTimeStamp 消息时间（小于等于0时取本地时间）
	 * @param vibrate 是否进行新消息提示（通知栏）
	 * @param promptSound 是否播放提示音
	 * @param msgType 消息类型（MsgBody4Friend的ty）
	 */
	public static void addChatMessageData(Context ctx, RosterElementEntity friend, String content, long serverTimeStamp
			, boolean vibrate, boolean promptSound, int msgType, Integer fromType, Integer toType)
	{
		IMClientManager imc = MyApplication.getInstance(ctx).getIMClientManager();
		String friendUid = friend.getUser_uid();
		// Example: a serverTimeStamp of 0 or -1 gives the local time, while a positive value such
		// as 5000 is kept as is.
		long time = (serverTimeStamp <= 0 ? ToolKits.getTimeStamp() : serverTimeStamp);

		ChatMsgEntity entity = ChatDataHelper.prepareRecievedMessage(content, friend.getNickname(), ctx, time, msgType);
		imc.getMessagesProvider().putMessage(ctx, friendUid, entity);

		// 与该好友的聊天界面不在前台时才提示，并计为未读
		boolean inFront = friendUid.equals(imc.getCurrentFrontChattingUserUID());
		// A notification needs all four conditions: chat not in front, vibrate requested, global
		// message tone on and this friend's tone on. promptSound then decides only whether the
		// sound also plays.
		if(!inFront && vibrate && PreferencesToolkits.isAPPMsgToneOpen(ctx) && PreferencesToolkits.isFriendMsgToneOpen(ctx, friendUid))
		{
			if(promptSound)
				PromtHelper.messagePromt(ctx);
			NotificationPromptHelper.showAChatMsgNotivication(ctx, msgType, content, friendUid, friend.getNickname());
		}

		// The home-list alarm is always written, with 1 when the chat is not in front and 0 when
		// it is. Null from and to types become 0, and the raw serverTimeStamp is passed rather
		// than the local fallback.
		imc.getAlarmsProvider().addAChatMsgAlarm(friend, content, serverTimeStamp, msgType, inFront ? 0 : 1
				, fromType == null ? 0 : fromType, toType == null ? 0 : toType);
	}

	public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver)
	{
		this.viodeoChatRequestObserver = viodeoChatRequestObserver;
	}

	public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver)
	{
		this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;
	}

	public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(Observer realTimeVoiceChatRequestForNotIntChatUIObserver)
	{
		this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	public void setReceivedGiftObserverForCommonUI(Observer receivedGiftObserverForCommonUI)
	{
		this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
	}

	public void setAddFriendRequestObserver(Observer addFriendRequestObserver)
	{
		this.addFriendRequestObserver = addFriendRequestObserver;
	}

	/** 添加音视频信令观察者 */
	public void addVVSignalObserver(Observer obs)
	{
		// addIfAbsent keeps an observer from being registered twice, so it receives each signal
		// once.
		vvSignalObservers.addIfAbsent(obs);
	}

	/** 移除音视频信令观察者 */
	public void removeVVSignalObserver(Observer obs)
	{
		// Removing an observer that was never added leaves the list unchanged.
		vvSignalObservers.remove(obs);
	}
}
