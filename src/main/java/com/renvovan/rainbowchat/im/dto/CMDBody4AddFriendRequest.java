/*
 * The command body for a friend request. Its three fields start as null and have setters but no
 * getters, so nothing in this class reads them back.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 加好友请求的指令体（A发给服务端，JSON形式）。
 */
public class CMDBody4AddFriendRequest
{
	/** 发起请求的本地用户uid */
	private String localUserUid = null;
	/** 被请求加为好友的用户uid */
	private String friendUserUid = null;
	/** 验证说明 */
	private String desc = null;

	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	public void setFriendUserUid(String friendUserUid) {
		this.friendUserUid = friendUserUid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
