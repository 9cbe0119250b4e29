// Stand-in for the IM client SDK MessageQoSEvent, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.android.event;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.List;

/**
 * QoS消息的送达与丢失回调（UI线程）。
 */
public interface MessageQoSEvent
{
	/** 重发后仍未收到应答的消息 */
	void onMessagesLost(List<Protocal> lost);

	/** 服务端已收到该消息 */
	void onMessageDelivered(String fingerPrint);
}
