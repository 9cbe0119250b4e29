/*
 * Supplies java.util.Observer implementations that react to chat events: a friend going online or
 * offline, a gift being received, an incoming real-time voice request and an incoming video
 * request. Each update takes its payload from the data argument, which is a String array, an
 * Object array or a bare UID string. It then calls a subclass hook, shows a toast or dialog, or
 * starts an activity. The voice and video observers check static state
 * (VoiceCallComeDialog.isBeCalling, RealTimeVoiceWrapper.isTalkingImpl,
 * VideoActivityNew.isChatting) and the roster provider's friend lookup to decide whether to warn,
 * ignore the request or go ahead.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallComeDialog;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

public class ObserverProvider {
	/**
	 * Base observer whose update only decodes the payload; subclasses override the two fire hooks,
	 * which do nothing by default.
	 */
	public static class FriendLiveStatusChangeObs implements Observer {
		@Override
		public void update(Observable observable, Object data) {  
			// A null payload is ignored, so neither hook runs.
			if(data != null) {
				// 数据格式：[uid, 在线标识("1"上线/"0"下线), 昵称]
				String[] uidAndStatus = (String[])data;
				// Only the exact strings "1" and "0" are matched; any other flag calls neither
				// hook. For example, ["1001","1","Tom"] leads to fireOnline("1001","Tom").
				String tagStr = uidAndStatus[1];
				
				if("1".equals(tagStr)) {
					fireOnline(uidAndStatus[0], uidAndStatus[2]);
				} else if("0".equals(tagStr)) {
					fireOffline(uidAndStatus[0], uidAndStatus[2]);
				}
			}
		}
		
		/** 子类可实现此方法以便得到上线好友的uid和昵称. */
		protected void fireOnline(String uid , String nickName){}
		/** 子类可实现此方法以便得到下线好友的uid和昵称. */
		protected void fireOffline(String uid , String nickName){}
	}

	/**
	 * Shows a toast naming the gift and its price once gift metadata has been loaded.
	 */
	public static class ReceivedGiftObserverForCommonUI implements Observer {

		/** activity实例，方便使方便获取Resources等资源使用 */
		private Activity activity = null;
		
		public ReceivedGiftObserverForCommonUI(Activity _activity) {
			this.activity = _activity;
		}
		
		@Override
		public void update(Observable observable, Object data) {  
			// 拣出传过来的数据
			Object[] dataArray = ((Object[])data);
			// The payload must be an Object[] holding the gift id String at index 0 and a
			// GiftInPackageMeta at index 1; the id is final so the inner callback can use it.
			final String giftIdent = (String) dataArray[0]; // 礼物ID
			GiftInPackageMeta giftInPackage = (GiftInPackageMeta) dataArray[1];  

			// 启动异步加载礼品元数据线程
			GiftsProvider.LoadGiftsMetaAsyncTask lgmat = new GiftsProvider.LoadGiftsMetaAsyncTask(this.activity);
			lgmat.setShowProgress(false);
			// The metadata is loaded without a progress indicator, and the inner observer receives
			// the resulting GiftsMeta as its data argument.
			lgmat.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					GiftsMeta gm = (GiftsMeta)data;
					// 完成异步加载礼品元数据操作
					Gift g = gm.getGift(giftIdent);
					// A gift id that is not found in the metadata produces no toast. MessageFormat
					// fills {0} with the gift name and {1} with the price.
					if(g != null) {
						WidgetUtils.showToast(activity, MessageFormat.format(
													activity.getString(R.string.chatting_gift_received_hint)
		    												, g.getGift_name()
		    												, g.getPrice())
		    										, WidgetUtils.ToastType.OK);
					}
				}
			});
		}
	}

	/**
	 * 实时语音聊天请求观察者的实现类（不在聊天界面时）
	 */
	public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer {
		
		/** activity实例，方便使方便获取Resources等资源使用 */
		private Activity activity = null;
		
		public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity _activity) {
			this.activity = _activity;
		}
		
		@Override
		public void update(Observable observable, Object data) {  
			// 对方要跟自己实时语音聊天的对方UID
			String A_UID = (String)data;
			// With no activity nothing happens; otherwise the chat screen for the requesting UID
			// is opened, stamped with the current time.
			if(this.activity != null) {
				// 跳转到聊天界面
				this.activity.startActivity(IntentFactory.createChatIntent(this.activity, A_UID, "", true, System.currentTimeMillis()));
			}
		}
	}

	/**
	 * 实时语音聊天请求观察者实现类
	 */
	public static class RealTimeVoiceChatRequestObserver implements Observer {
		private static final String TAG = "ObserverProvider$RealTimeVoiceChatRequestObserver";

		private Activity activity = null;
		/** 声音对讲会话业务实现类对象 */
		private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
		/** 实时语音对讲的操作界面（浮动层） */
		private ViewGroup layoutOfRealTimeVoiceOpr = null;

		/**
		 * All three references are kept for use when the request arrives; the wrapper and overlay
		 * are also used inside the incoming-call dialog callbacks.
		 */
		public RealTimeVoiceChatRequestObserver(Activity _activity, ViewGroup _layoutOfRealTimeVoiceOpr
				, IRealTimeVoiceWrapper _realTimeVoiceWrapper) {
			this.activity = _activity;
			this.layoutOfRealTimeVoiceOpr = _layoutOfRealTimeVoiceOpr;
			this.realTimeVoiceWrapper = _realTimeVoiceWrapper;
		}

		@Override
		public void update(Observable observable, Object data) {
			// The checks run in a fixed order: no activity, then an invitation dialog already
			// showing, then a call already in progress, then whether the caller is online.
			if (this.activity == null) {
				return;
			}

			// 如果之前收到的语音通话邀请对话框还是处于显示状态，则此种情况忽略本次的请求
			if(VoiceCallComeDialog.isBeCalling()) {
				// 给出提示
				WidgetUtils.showToast(this.activity, activity.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling), WidgetUtils.ToastType.WARN);
				return;
			}

			// 对方的UID
			String A_UID = (String) data;
			// The lookup returns null when the caller is not in the roster; the busy message then
			// omits the nickname.
			RosterElementEntity user = MyApplication.getInstance(activity).getIMClientManager().getRosterProvider().getFriendInfoByUid(A_UID);// data是UID

			// 表明已有实时语音通话正在进行中
			if (this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
				new AlertDialog.Builder(this.activity)
						.setTitle(this.activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(this.activity.getString(R.string.real_time_chat_request_at_real_time_voice_chating), user != null ? (user.getNickname() + " ") : ""))
						.setPositiveButton(this.activity.getString(R.string.general_got_it), null)
						.show();

			}
			else {
				if (user!=null&&user.isOnline()) {

					Log.i(TAG, "！接收到的视频请求用户的UID是：" + A_UID + ",user_id=" + user.getUser_uid());

					// Each dialog hook calls super first. Before acceptance completes, voice is
					// started for A_UID; after acceptance the overlay is shown; if sending the
					// acceptance fails, voice is stopped without confirmation and the overlay is
					// hidden again.
					VoiceCallComeDialog dlg = new VoiceCallComeDialog(this.activity, A_UID) {
						@Override
						protected void fireRejectExtra() {
							super.fireRejectExtra();
							// 当拒绝接收语音通话时：无需干任何额外的事情了
						}

						@Override
						protected void fireAcceptPreExtra() {
							super.fireAcceptPreExtra();
							// 同意后启动实时语音对讲
							RealTimeVoiceChatRequestObserver.this.realTimeVoiceWrapper.start(false, A_UID, -1);
						}

						@Override
						protected void fireAcceptExtra() {
							super.fireAcceptExtra();
							// 显示出（对讲）控制界面
							RealTimeVoiceChatRequestObserver.this.layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);
						}

						@Override
						protected void fireAcceptAndSendMesageButErrorExtra() {
							super.fireAcceptAndSendMesageButErrorExtra();
							// 同意后发送失败时：停止实时语音对讲
							RealTimeVoiceChatRequestObserver.this.realTimeVoiceWrapper.stopNoConfirm(false);
							// 同时隐藏（对讲）控制界面
							RealTimeVoiceChatRequestObserver.this.layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
						}
					};
					dlg.show();

				} else {
					// 对方不是好友或当前不在线，忽略本次请求
					Log.w(TAG, "！接收到的实时语音聊天请求用户的UID是：" + A_UID + "，但他现在不在线，实时语音聊天取消！");
				}
			}
		}
	}

	/**
	 * 视频聊天请求观察者的实现类
	 */
	public static class ViodeoChatRequestObserver implements Observer {
		private static final String TAG = "ObserverProvider$ViodeoChatRequestObserver";

		private Activity activity = null;

		public ViodeoChatRequestObserver(Activity _activity) {
			this.activity = _activity;
		}

		/**
		 * Voice talking is checked first, then an active video chat, and only then whether the
		 * caller is online. Each busy case shows a "got it" alert and returns without opening
		 * anything.
		 */
		@Override
		public void update(Observable observable, Object data) {
			// 对方要跟自己视频聊天的对方UID
			String A_UID = (String) data;
			RosterElementEntity user=MyApplication.getInstance(activity).getIMClientManager().getRosterProvider().getFriendInfoByUid(A_UID);
			System.out.println(">>>>Integer.parseInt(A_UID)="	+ Integer.parseInt(A_UID));

			// 表明之前已打开了实时语音通话界面
			if (RealTimeVoiceWrapper.isTalkingImpl()) {
				// 给出提示
				new AlertDialog.Builder(this.activity)
						.setTitle(this.activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_real_time_chating), user != null ? (user.getNickname() + " ") : ""))
						.setPositiveButton(this.activity.getString(R.string.general_got_it), null)
						.show();
				return;
			}

			if (VideoActivityNew.isChatting()) {
				// 给出提示
				new AlertDialog.Builder(this.activity)
						.setTitle(this.activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_video_chating), user != null ? (user.getNickname() + " ") : ""))
						.setPositiveButton(this.activity.getString(R.string.general_got_it), null)
						.show();
				return;
			}

			// 好友在线时可正常视频通话
			if (user != null && user.isOnline()) {
				// The incoming-call screen is opened with the UID stored on the roster entry, not
				// the raw payload string.
				Log.i(TAG, "！接收到的视频请求用户的UID是：" + A_UID + ",user_id=" + user.getUser_uid());
				// 打开"视频被动聊天"界面
				this.activity.startActivity(IntentFactory.createVideoCallComeIntent(this.activity, user.getUser_uid()));
			} else {
				// 对方不是好友或当前不在线，忽略本次请求
				Log.w(TAG, "！！！！！！！！！接收到的视频请求用户的UID是：" + A_UID + "，但他现在不在线，视频聊天取消！");
			}
		}
	}

}
