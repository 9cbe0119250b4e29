/*
 * A serializable holder for one group member's user id.
 */
package com.renvovan.rainbowchat.cache.dto;

import java.io.Serializable;

/**
 * 群成员（缓存用）的基本信息。
 */
public class GroupMember4Cache implements Serializable
{
	/** 群成员的用户id */
	private String user_uid;

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
}
