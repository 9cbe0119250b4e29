/*
 * Wraps the catalogue list. A null list is replaced by an empty one, so getGifts never returns
 * null.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import java.util.ArrayList;

/**
 * 礼物目录（从服务端加载的全部礼物）.
 */
public class GiftsMeta
{
	private ArrayList<Gift> gifts = null;

	public GiftsMeta(ArrayList<Gift> gifts)
	{
		this.gifts = (gifts == null ? new ArrayList<Gift>() : gifts);
	}

	public ArrayList<Gift> getGifts()
	{
		return gifts;
	}

	/**
	 * 按礼物ID取礼物，目录中没有时返回null.
	 */
	public Gift getGift(String giftIdent)
	{
		// This is a linear scan. With duplicate ids the first match wins, and an id that no entry
		// matches gives null.
		for(Gift g : gifts)
		{
			if(g.getGift_ident().equals(giftIdent))
				return g;
		}
		return null;
	}
}
