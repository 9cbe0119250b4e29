/*
 * Holds a user's profile and session data: ids, mail, nickname, sex, login times, tokens, avatar,
 * version fields, the ex strings and an online status. A few setters return this so that calls can
 * be chained. Status changes go through setLiveStatus, which reports them to one Observer kept in
 * a static field and therefore shared by every instance. clone() builds a new instance field by
 * field through the setters, so cloning also raises a status notice.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;
import java.util.Observer;

public class RosterElementEntity implements Serializable
{
	public static final String DEFAULT_INVALID_UID_VALUE = "-1";
	/**
	 * Sex is stored as the text "1" or "0"; of the two constants, only SEX_MAN is tested by the
	 * methods here.
	 */
	public static final String SEX_MAN = "1";
	public static final String SEX_WOMAN = "0";

	public static final int LIVE_STATUS_OFFLINE = 0;
	public static final int LIVE_STATUS_ONLINE = 1;
    /**
     * The initializer sets the field directly, so a new instance starts offline without the
     * observer being told.
     */
    protected int liveStatus = LIVE_STATUS_OFFLINE;
	
	protected String token_type;
	protected String refresh_token;
	/**
	 * Defaults to 0 and is not copied by clone().
	 */
	protected long expires_in;
	protected String user_uid;
	protected String user_mail;
	protected String nickname;
	protected String user_sex;
	protected String register_time;
	protected String latest_login_time;
	protected String token = null;
	protected String ex1;
	/** 是否强制更新。*/
	protected String mustVersion4A;
	protected String mustVersionDesc4A;
	/** 用户头像文件名。*/
	protected String userAvatarFileName;
	
	protected String  whatsUp;
	protected String  maxFriend;
	protected String userDesc;
	protected String userType;

    protected String ex10;
    protected String ex11;
    protected String ex12;
    protected String ex13;
    protected String ex14;
    protected String ex15;

	/** 用户类型。*/
	private int uType;


	public String getToken_type() {
		return token_type;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getUser_uid() {
		return user_uid;
	}

	/**
	 * Returns this so that calls can be chained, as in new
	 * RosterElementEntity().setUser_uid(id).setNickname(name); only the uid, mail, nickname, sex
	 * and live-status setters do this.
	 */
	public RosterElementEntity setUser_uid(String user_uid) {
		this.user_uid = user_uid;
		return this;
	}

	public String getUser_mail() {
		return user_mail;
	}

	public RosterElementEntity setUser_mail(String user_mail) {
		this.user_mail = user_mail;
		return this;
	}

	public String getNickname() {
		return nickname;
	}

	public RosterElementEntity setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public RosterElementEntity setUser_sex(String user_sex) {
		this.user_sex = user_sex;
		return this;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getLatest_login_time() {
		return latest_login_time;
	}

	public void setLatest_login_time(String latest_login_time) {
		this.latest_login_time = latest_login_time;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	/**
	 * The field is written before the observer is told, so the observer reads the new value. A
	 * notice is sent on every call, even when the status is unchanged. The payload is {user_uid,
	 * status as text, nickname}; for example, online() sends {user_uid, "1", nickname}, and the
	 * Observable argument is null.
	 */
	public RosterElementEntity setLiveStatus(int liveStatus)
	{
		this.liveStatus = liveStatus;
		
		if(getLiveStatusChangeObs() != null)
			getLiveStatusChangeObs().update(null, new String[]{user_uid, "" + liveStatus, nickname});
		
		return this;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Only the value 1 counts as online; 0 or any other integer passed to setLiveStatus makes this
	 * false.
	 */
	public boolean isOnline()
	{
		return this.liveStatus == LIVE_STATUS_ONLINE;
	}
	
	/**
	 * Goes through setLiveStatus, so the observer is told even if the user was already online.
	 */
	public void online()
	{
		setLiveStatus(LIVE_STATUS_ONLINE);
	}
	
	public void offline()
	{
		setLiveStatus(LIVE_STATUS_OFFLINE);
	}

	/**
	 * True only when user_sex is "1"; null, "0" or any other text gives false.
	 */
	public boolean isMan() {
		return SEX_MAN.equals(this.user_sex);
	}
	
	@Override
	public String toString() {
		// Returns the nickname itself, so the result is null when no nickname is set.
		return this.nickname;
	}

	public String getEx1() {
		return ex1;
	}

	public void setEx1(String ex1) {
		this.ex1 = ex1;
	}

	public String getMustVersion4A() {
		return mustVersion4A;
	}

	public void setMustVersion4A(String mustVersion4A) {
		this.mustVersion4A = mustVersion4A;
	}

	public String getMustVersionDesc4A() {
		return mustVersionDesc4A;
	}

	public void setMustVersionDesc4A(String mustVersionDesc4A) {
		this.mustVersionDesc4A = mustVersionDesc4A;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	public String getWhatsUp() {
		return whatsUp;
	}

	public void setWhatsUp(String whatsUp) {
		this.whatsUp = whatsUp;
	}

	public String getMaxFriend() {
		return maxFriend;
	}

	public void setMaxFriend(String maxFriend) {
		this.maxFriend = maxFriend;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getEx10() {
		return ex10;
	}

	public void setEx10(String ex10) {
		this.ex10 = ex10;
	}

	public String getEx11() {
		return ex11;
	}

	public void setEx11(String ex11) {
		this.ex11 = ex11;
	}

	public String getEx12() {
		return ex12;
	}

	public void setEx12(String ex12) {
		this.ex12 = ex12;
	}

	public String getEx13() {
		return ex13;
	}

	public void setEx13(String ex13) {
		this.ex13 = ex13;
	}

	public String getEx14() {
		return ex14;
	}

	public void setEx14(String ex14) {
		this.ex14 = ex14;
	}

	public String getEx15() {
		return ex15;
	}

	public void setEx15(String ex15) {
		this.ex15 = ex15;
	}

	/**
	 * uType is an int kept apart from the String userType; setting one does not change the other,
	 * and clone() copies both.
	 */
	public int getuType() {
		return uType;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	@Override
	public Object clone()
	{
		// token_type, refresh_token and expires_in are not copied, so the copy has them as null,
		// null and 0.
		RosterElementEntity re = new RosterElementEntity();
		
		re.setEx1(this.ex1);
		re.setEx10(this.ex10);
		re.setEx11(this.ex11);
		re.setEx12(this.ex12);
		re.setEx13(this.ex13);
		re.setEx14(this.ex14);
		re.setEx15(this.ex15);
		re.setMustVersion4A(this.mustVersion4A);
		re.setMustVersionDesc4A(this.mustVersionDesc4A);
		re.setUserAvatarFileName(this.userAvatarFileName);
		re.setWhatsUp(this.whatsUp);
		re.setMaxFriend(this.maxFriend);
		re.setUserDesc(this.userDesc);
		re.setUserType(this.userType);
		// The uid and nickname are set before the setLiveStatus call below, so the notice it
		// raises carries the copy's uid and nickname.
		re.setUser_uid(this.user_uid);
		re.setUser_mail(this.user_mail);
		re.setNickname(this.nickname);
		re.setUser_sex(this.user_sex);
		re.setRegister_time(this.register_time);
		re.setLatest_login_time(this.latest_login_time);
		// Unlike the other copies, this one goes through setLiveStatus and notifies the shared
		// observer when one is set.
		re.setLiveStatus(this.liveStatus);
		re.setToken(this.token);
		re.setuType(this.uType);
		
		return re;
	}
	
    /** 用户在线状态变化通知观察（处理）者 */
	protected static transient Observer liveStatusChangeObs = null;
    /**
     * One observer serves all instances; a new call replaces the previous observer, and passing
     * null stops the notices.
     */
    public static void setLiveStatusChangeObs(Observer liveStatusChangeObs) {
		RosterElementEntity.liveStatusChangeObs = liveStatusChangeObs;
	}
	public static Observer getLiveStatusChangeObs() {
		return liveStatusChangeObs;
	}
	
}
