/*
 * Hands out one shared Checker for every group. The singleton's getChecker ignores the gid, and
 * the checker's isProhibit always returns false, so callers that ask before sending are never
 * blocked.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

/**
 * 群聊“禁言”状态的提供者：发送群消息前用群的检查器判断本地用户当前是否被禁言。
 * <p>
 * 服务端没有禁言功能，所以各群共用一个从不禁言的检查器。
 */
public class ProhibitSpeechCheckerProvider
{
	private static final ProhibitSpeechCheckerProvider instance = new ProhibitSpeechCheckerProvider();
	private static final Checker checker = new Checker();

	public static ProhibitSpeechCheckerProvider getInstance()
	{
		return instance;
	}

	/** 取指定群的检查器 */
	public Checker getChecker(String gid)
	{
		return checker;
	}

	/**
	 * 一个群的禁言检查器。
	 */
	public static class Checker
	{
		/** 本地用户在该群是否正被禁言 */
		public boolean isProhibit()
		{
			return false;
		}
	}
}
