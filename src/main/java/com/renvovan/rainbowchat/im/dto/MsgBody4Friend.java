/*
 * Builds chat message bodies between friends: the constructor sets cy to 0, then the factory fills
 * f, t, m, ty and both endpoint types from its arguments.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 表示好友间IM消息的实体类。
 */
public class MsgBody4Friend extends MsgBodyRoot {
	public MsgBody4Friend(){
		super();
		setCy(0); // 设置为默认值0
	}
	
	/** 好友聊天信息构造工具方法。 */
	public static MsgBody4Friend constructFriendChatMsgBody(String f, String t, String m, int ty, int from_type, int to_type)
	{
		MsgBody4Friend mb = new MsgBody4Friend();
		mb.setF(f);
		mb.setT(t);
		mb.setM(m);
		mb.setTy(ty);
		mb.setFromType(from_type);
		mb.setToType(to_type);
		return mb;
	}
}
