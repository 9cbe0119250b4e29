/*
 * The base chat message body, made of plain fields with getters and setters. Every string starts
 * as null and every int as 0, so a body whose type is never set carries type 0.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * IM聊天消息体的基类（以JSON形式在网络上传输，字段名即JSON的key）。
 */
public class MsgBodyRoot
{
	/** 消息发送方uid */
	protected String f = null;
	/** 消息接收方uid（群聊时为群id） */
	protected String t = null;
	/** 消息内容 */
	protected String m = null;
	/** 消息类型：0 文本、1 图片、2 语音、3/4 礼物、5 文件 */
	protected int ty = 0;
	/**
	 * cy has a setter but no getter here and defaults to 0.
	 */
	protected int cy = 0;
	/** 发送方的用户类型 */
	protected int fromType = 0;
	/** 接收方的用户类型 */
	protected int toType = 0;

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public void setCy(int cy) {
		this.cy = cy;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}
}
