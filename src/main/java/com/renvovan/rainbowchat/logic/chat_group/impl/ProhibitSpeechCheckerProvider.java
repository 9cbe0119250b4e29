package com.renvovan.rainbowchat.logic.chat_group.impl;

import java.util.HashMap;

/**
 * 群聊“禁言”状态的提供者：每个群一个检查器，发送群消息前用它判断本地用户当前是否被禁言。
 * <p>
 * 服务端没有禁言功能，所以检查器的禁言状态一直是初始值（未禁言）。
 */
public class ProhibitSpeechCheckerProvider
{
	private static ProhibitSpeechCheckerProvider instance = null;

	/** 各群的检查器（key为群id） */
	private HashMap<String, Checker> checkers = new HashMap<String, Checker>();

	public static synchronized ProhibitSpeechCheckerProvider getInstance()
	{
		if(instance == null)
			instance = new ProhibitSpeechCheckerProvider();
		return instance;
	}

	/** 取指定群的检查器（没有时新建） */
	public synchronized Checker getChecker(String gid)
	{
		Checker c = checkers.get(gid);
		if(c == null)
		{
			c = new Checker();
			checkers.put(gid, c);
		}
		return c;
	}

	/**
	 * 一个群的禁言检查器。
	 */
	public static class Checker
	{
		/** 本地用户在该群是否正被禁言 */
		private boolean prohibit = false;

		public boolean isProhibit()
		{
			return prohibit;
		}
	}
}
