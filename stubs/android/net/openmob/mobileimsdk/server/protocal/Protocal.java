// Stand-in for the IM client SDK Protocal, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.server.protocal;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * 一个UDP数据报：{"type":..,"from":..,"to":..,"fp":..,"qos":..,"typeu":..,"data":..}（UTF-8 JSON）。
 */
public class Protocal
{
	/** 客户端发出：登陆 */
	public static final int TYPE_LOGIN = 0;
	/** 客户端发出：心跳 */
	public static final int TYPE_KEEP_ALIVE = 1;
	/** 双向：业务数据 */
	public static final int TYPE_DATA = 2;
	/** 客户端发出：注销 */
	public static final int TYPE_LOGOUT = 3;
	/** 双向：收到应答（data为被应答消息的指纹码） */
	public static final int TYPE_ACK = 4;
	/** 服务端发出：登陆结果（data "0"成功） */
	public static final int TYPE_LOGIN_RESULT = 50;
	/** 服务端发出：心跳应答 */
	public static final int TYPE_KEEP_ALIVE_REPLY = 51;

	private int type;
	private String from;
	private String to;
	/** 消息指纹码（QoS消息的唯一id） */
	private String fp;
	/** 是否需要送达应答 */
	private boolean qos;
	/** 业务数据类型 */
	private int typeu;
	/**
	 * This stub writes the content under the JSON key "data", whereas the SDK's own Protocal uses
	 * the key "dataContent", which is the field's name.
	 */
	@SerializedName("data")
	private String dataContent;

	public Protocal(int type, String dataContent, String from, String to, boolean qos, String fp, int typeu)
	{
		this.type = type;
		this.dataContent = dataContent;
		this.from = from;
		this.to = to;
		this.qos = qos;
		this.fp = fp;
		this.typeu = typeu;
	}

	public int getType()
	{
		return type;
	}

	public String getFrom()
	{
		return from;
	}

	public String getFp()
	{
		return fp;
	}

	public boolean isQos()
	{
		return qos;
	}

	public int getTypeu()
	{
		return typeu;
	}

	public String getDataContent()
	{
		return dataContent;
	}

	/** 生成一个新的消息指纹码（UUID） */
	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}
}
