/*
 * A read-only catalogue entry holding an id, a display name and an integer price. With no setters
 * or constructor, only reflection can fill its fields.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

/**
 * 礼物（礼物目录中的一项）.
 */
public class Gift
{
	/** 礼物ID */
	private String gift_ident;
	/** 礼物名称 */
	private String gift_name;
	/** 礼物价值 */
	private int price;

	public String getGift_ident()
	{
		return gift_ident;
	}

	public String getGift_name()
	{
		return gift_name;
	}

	public int getPrice()
	{
		return price;
	}
}
