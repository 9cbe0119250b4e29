/*
 * Carries one offline message: the receiver and sender ids, message type, content, send time, chat
 * type, the client types of both ends and, for group messages, the group id and name. The static
 * helpers turn a millisecond timestamp string into display text: getDateTime(String) parses it to
 * a long, getDateTime(long) wraps that in a Date, and getTimeString formats the Date in the
 * default time zone. getHistoryTime2ForDefaultTimeZone chains these for history_time2.
 * getTimeStringAutoShort picks a shorter or longer pattern depending on how close the Date is to
 * now.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import com.eva.epc.common.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 离线消息封装dto。
 * 
 */
public class OfflineMsgDTO
{
	protected String user_uid;
	protected String nickName = null;
	// 发送消息的一方
    protected String friend_user_uid;
	// 消息类型
    protected int msg_type;
	// 消息的内容
    protected String msg_content;
    // 消息发送的时间（毫秒时间戳字符串）
    protected String history_time2;
    
  	protected String chat_type;

  	/** 消息发送方的客户端类型。*/
  	protected Integer fromType = 0;
  	/** 消息接收方的客户端类型。*/
  	protected Integer toType  = 0;
  	
  	/** 群聊消息所属的群ID。*/
  	protected String group_id;
  	
  	/** 群聊消息所属的群名称。*/
  	protected String group_name;



	/**
	 * A new instance has null strings, msg_type 0, and fromType and toType both 0.
	 */
	public OfflineMsgDTO()
	{
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String userUid) {
		this.user_uid = userUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFriend_user_uid() {
		return friend_user_uid;
	}

	public void setFriend_user_uid(String friendUserUid) {
		this.friend_user_uid = friendUserUid;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msgContent) {
		this.msg_content = msgContent;
	}

	public String getHistory_time2() {
		return history_time2;
	}

	public void setHistory_time2(String history_time2) {
		this.history_time2 = history_time2;
	}

	/**
	 * The pattern leaves out the year and the seconds; a null history_time2 gives "".
	 */
	public String getHistoryTime2ForDefaultTimeZone() {
		// 格式：04-11 16:32
		return convertTimstampToDefaultTimeZone(this.history_time2, "MM-dd HH:mm");
	}

	public String getChat_type() {
		return chat_type;
	}

	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	@Override
	public String toString() {
		return "OfflineMsgDTO [user_uid=" + user_uid + ", nickName="
				+ nickName + ", friend_user_uid=" + friend_user_uid
				+ ", msg_type=" + msg_type + ", msg_content=" + msg_content
				+ ", history_time2=" + history_time2 + ", chat_type="
				+ chat_type + ", fromType="+fromType+", toType="+toType
				+ ", group_id="+group_id+", group_name="+group_name+"]";
	}

	/**
	 * 将传入的毫秒时间戳按设备默认时区格式化成时间字符串。
	 * 
	 * @param timeStamp 当该参数值为null时将返回空字符串
	 * @param dateFormat 格式化时使用的格式
	 * @return timeStamp为null则返回空字符串，否则返回指定格式的时间字符串
	 */
	public static String convertTimstampToDefaultTimeZone(String timeStamp, String dateFormat) {
		// Only null is handled here; any other string goes to CommonUtils.getLongValue, and
		// whatever that returns for non-numeric text decides the Date.
		return timeStamp != null?getTimeString(getDateTime(timeStamp), dateFormat):"";
	}

	public Integer getFromType() {
		return fromType;
	}

	public void setFromType(Integer fromType) {
		this.fromType = fromType;
	}

	public Integer getToType() {
		return toType;
	}

	public void setToType(Integer toType) {
		this.toType = toType;
	}

	/**
	 * 根据传入的格式将时间（Date）按默认时区转换成时间字符串。
	 * 
	 * @param time Date
	 * @param format 转换时的格式
	 * @return 如果出错则返回""，正常则返回格式化后的时间字符串。
	 */
	public static String getTimeString(Date time, String format) {
		try {
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between callers.
			SimpleDateFormat fmt = new SimpleDateFormat(format);
			fmt.setTimeZone(TimeZone.getDefault());
			return fmt.format( time );
		} catch (Exception ex) {
			// Any exception, such as one for an invalid pattern, returns "" instead of reaching
			// the caller.
			return "";
		}
	}

	/**
	 * 将字符串时间戳（毫秒）转换成日期类型对象。
	 * 
	 * @param longTimeStamp {@link String} 
	 * @return {@link Date}
	 * @see #getDateTime(long)
	 */
	public static Date getDateTime(String longTimeStamp)
	{
		return getDateTime(CommonUtils.getLongValue(longTimeStamp));
	}

	/**
	 * 将时间戳（毫秒）转换成日期类型对象。
	 * 
	 * @param timemillis 毫秒时间戳
	 * @return {@link Date}
	 * @see #getDateTime(String)
	 */
	public static Date getDateTime(long timemillis)
	{
		// timemillis counts milliseconds from the epoch, so 60000 is one minute after it.
		return new Date(timemillis);
	}

	/**
	 * 简化显示格式的时间获取方式。
	 *
	 * @param din {@link Date}
	 * @return 格式化后的时间字符串，出错时返回""
	 */
	public static String getTimeStringAutoShort(Date din) {
		// Starts empty so that a failure below returns "" to the caller.
		String rst = "";

		try {
			// All three pairs come from calendars in the default time zone.
			GregorianCalendar nowCld = new GregorianCalendar();
			nowCld.setTime(new Date());
			int yearNow = nowCld.get(Calendar.YEAR);
			int monthNow = nowCld.get(Calendar.MONTH);
			int dayNow = nowCld.get(Calendar.DAY_OF_MONTH);

			GregorianCalendar oCld = new GregorianCalendar();
			oCld.setTime(din);
			int year = oCld.get(Calendar.YEAR);
			int month = oCld.get(Calendar.MONTH);
			int day = oCld.get(Calendar.DAY_OF_MONTH);



			// 今年
			if( yearNow == year) {
				// 今天
				if(monthNow==month && dayNow==day) {
					// Month and day both match; for example, a time earlier today at 09:54 gives
					// "09:54".
					rst = getTimeString(din, "HH:mm");
				}
				// 非今天
				else {
					// 显示公式：06-06 09:54
					rst = getTimeString(din, "MM-dd HH:mm");
				}
			}
			// 非今年
			else {
				// 显示公式：2017-06-06 09:54
				rst = getTimeString(din, "yyyy-MM-dd HH:mm");
			}
		}
		catch (Exception e) {
			// The failure is only printed, and rst stays empty.
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错："+e.getMessage()+" 【NO】");
		}

		return rst;
	}
}
