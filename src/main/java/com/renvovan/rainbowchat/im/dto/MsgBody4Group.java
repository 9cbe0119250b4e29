/*
 * A group chat message body that adds the sender's nickname and uses the inherited t for the group
 * id.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 表示群聊IM消息的实体类。是MsgBodyRoot的子类（增加了发送者昵称字段nickName，
 * 字段t存放的是群id）。
 */
public class MsgBody4Group extends MsgBodyRoot
{
	/** 发送者昵称 */
	protected String nickName = null;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/** 群聊信息构造工具方法。 */
	public static MsgBody4Group constructGroupChatMsgBody(int msgType, String fromUid, String fromNickName, String groupId, String content)
	{
		// Maps msgType to ty, fromUid to f, groupId to t and content to m; cy, fromType and toType
		// keep their default of 0.
		MsgBody4Group mb = new MsgBody4Group();
		mb.setTy(msgType);
		mb.setF(fromUid);
		mb.setNickName(fromNickName);
		mb.setT(groupId);
		mb.setM(content);
		return mb;
	}
}
