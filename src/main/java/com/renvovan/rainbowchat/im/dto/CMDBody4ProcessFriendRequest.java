/*
 * The command body sent when answering a friend request, naming the requester and the answering
 * user's uid and nickname. Its fields default to null and are write-only here.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 处理（同意或拒绝）加好友请求的指令体（B发给服务端，JSON形式）。
 */
public class CMDBody4ProcessFriendRequest
{
	/** 当初发起加好友请求的用户（A）的uid */
	private String srcUserUid = null;
	/** 处理请求的本地用户（B）的uid */
	private String localUserUid = null;
	/** 处理请求的本地用户（B）的昵称 */
	private String localUserNickName = null;

	public void setSrcUserUid(String srcUserUid) {
		this.srcUserUid = srcUserUid;
	}

	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	public void setLocalUserNickName(String localUserNickName) {
		this.localUserNickName = localUserNickName;
	}
}
