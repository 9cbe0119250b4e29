// Stand-in for the IM client SDK ChatTransDataEvent, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.android.event;

/**
 * 收到业务数据的回调（UI线程）。
 */
public interface ChatTransDataEvent
{
	/** 收到数据：fromUserId为发送方（"0"为服务端），typeu为数据类型 */
	void onTransData(String fingerPrint, String fromUserId, String dataContent, int typeu);

	/** 服务端返回了本客户端不能处理的应答 */
	void onErrorResponse(int code, String msg);
}
