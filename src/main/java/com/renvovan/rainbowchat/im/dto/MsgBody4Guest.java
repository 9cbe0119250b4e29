/*
 * Carries a guest's chat message as the base fields plus a nickname and an avatar file name; the
 * file name is transient, so Java serialization leaves it out. The constructor sets cy to 0, and
 * the factory fills ty, f, t, m and the nickname.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 表示未登录用户IM消息的实体类。是MsgBodyRoot的子类（增加了
 * 未登录用户的昵称描述字段nickName）。
 */
public class MsgBody4Guest extends MsgBodyRoot {
	protected String nickName  = null;

	/** 用户头像文件名（transient：不参与序列化）。 */
	protected transient String userAvatarFileName  = null;
	
	public MsgBody4Guest(){
		super();
		setCy(0); // 设置为默认值0
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	@Override
	public String toString() {
		// Labels f as user_uid and t as friend_user_uid, and leaves out the avatar file name.
		return "[user_uid='" + this.f + "',nickName=" + this.nickName +",friend_user_uid="+this.t+",msg_type="+this.ty+",msg_content="+this.m+"]";
	}

	/** 未登录用户聊天信息构造工具方法。 */
	public static MsgBody4Guest constructGuestChatMsgBody(int ty, String guest_uid, String guest_nickName, String toUser_uid, String friendChatContent)
	{
		// Unlike the friend factory, this one does not set the from and to types.
		MsgBody4Guest mb = new MsgBody4Guest();
		mb.setF(guest_uid);
		mb.setNickName(guest_nickName);
		mb.setT(toUser_uid);
		mb.setTy(ty);
		mb.setM(friendChatContent);
		return mb;
	}
}
