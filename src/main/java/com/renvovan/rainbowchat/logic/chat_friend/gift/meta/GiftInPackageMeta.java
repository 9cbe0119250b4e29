/*
 * A read-only package entry pairing a gift id with how many of that gift the user holds; the count
 * is shown as "x" plus the number.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

/**
 * 用户礼物包中的一种礼物及其数量.
 */
public class GiftInPackageMeta
{
	/** 礼物ID */
	private String gift_ident;
	/** 数量 */
	private int gift_count;

	public String getGift_ident()
	{
		return gift_ident;
	}

	public int getGift_count()
	{
		return gift_count;
	}
}
