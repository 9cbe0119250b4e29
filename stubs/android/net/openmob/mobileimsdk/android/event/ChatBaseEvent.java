// Stand-in for the IM client SDK ChatBaseEvent, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.android.event;

/**
 * 登陆结果与连接断开的回调（UI线程）。
 */
public interface ChatBaseEvent
{
	/** 登陆结果，0为成功 */
	void onLoginResult(int code);

	/** 与服务器的连接断开 */
	void onLinkLost(int code);
}
