/*
 * Wraps every completion observer set on VoicePlayer, so a voice message that finishes playing can
 * optionally play an end prompt first.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

import com.eva.android.VoicePlayer;

import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面中播放语音消息用的播放器：可在一条语音自然播放结束时播放一声结束提示音。
 */
public class VoicePlayerEx extends VoicePlayer
{
	/** 播放结束时是否播放结束提示音 */
	private boolean playEndPromt = false;

	/**
	 * @param playEndPromt true表示语音播放结束时播放结束提示音（受消息提示音开关控制）
	 */
	public VoicePlayerEx(Context context, boolean playEndPromt)
	{
		super(context);
		this.playEndPromt = playEndPromt;
		// Installing the wrapper with a null observer at construction makes the end prompt work
		// even if no caller ever sets an observer.
		setOnCompletionObserver(null);
	}

	@Override
	public void setOnCompletionObserver(final Observer onCompletionObserver)
	{
		// Each call replaces the previous wrapper. The prompt plays first, then the caller's
		// observer, if any, is told.
		super.setOnCompletionObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(playEndPromt)
					PromtHelper.playendPromt(context);
				if(onCompletionObserver != null)
					onCompletionObserver.update(o, arg);
			}
		});
	}
}
