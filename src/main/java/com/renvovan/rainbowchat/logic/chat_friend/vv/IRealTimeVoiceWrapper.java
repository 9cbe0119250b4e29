package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.view.ViewGroup;

/**
 * 聊天界面中实时语音通话功能的封装接口.
 */
public interface IRealTimeVoiceWrapper
{
	/** 当前是否正在实时语音通话中 */
	boolean isTalking();

	/**
	 * 开始实时语音通话（对方已同意后调用）.
	 *
	 * @param asCaller true表示自己是发起方
	 * @param friendUid 对方uid
	 * @param reserved 保留参数（调用方均传-1）
	 */
	void start(boolean asCaller, String friendUid, int reserved);

	/**
	 * 不经确认直接结束实时语音通话（未在通话中时什么也不做）.
	 *
	 * @param notifyFriend true表示同时通知对方通话已结束
	 */
	void stopNoConfirm(boolean notifyFriend);

	/** 聊天界面中的实时语音通话控制面板 */
	ViewGroup getLayoutOfRealTimeVoiceOpr();
}
