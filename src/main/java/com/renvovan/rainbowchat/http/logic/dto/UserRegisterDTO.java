/*
 * A mutable serializable bean holding the registration form values sent to the server, plus the
 * uid the server assigns on success. Every field starts as null, and this class neither checks nor
 * converts any of them.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 注册新用户时提交的信息（注册成功后带上服务端分配的uid，供注册成功页面显示）。
 */
public class UserRegisterDTO implements Serializable
{
	/** 注册邮箱 */
	private String user_mail;
	/** 昵称 */
	private String nickname;
	/** 密码 */
	private String user_psw;
	/** 性别："1"男，"0"女 */
	private String user_sex;
	/** 注册成功后服务端分配的uid */
	private String user_uid;

	public String getUser_mail() {
		return user_mail;
	}

	public void setUser_mail(String user_mail) {
		this.user_mail = user_mail;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_psw() {
		return user_psw;
	}

	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
}
