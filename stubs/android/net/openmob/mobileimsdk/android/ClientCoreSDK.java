// Stand-in for the IM client SDK ClientCoreSDK, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * IM客户端核心：UDP连接、接收、心跳（10秒）与事件分发（事件均在UI线程回调）。
 */
public class ClientCoreSDK
{
	private static final String TAG = "ClientCoreSDK";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 心跳间隔（毫秒） */
	private static final long KEEP_ALIVE_INTERVAL = 10 * 1000;
	/** 这么久没收到服务端任何数据即认为连接已断开（毫秒） */
	private static final long LINK_TIMEOUT = 25 * 1000;
	/** 已收到QoS消息的指纹码最多记住这么多条（用于去重） */
	private static final int RECEIVED_FP_MAX = 1000;

	public static boolean DEBUG = true;

	private static ClientCoreSDK instance = null;

	private final Gson gson = new Gson();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean initialized = false;
	private String serverIp = null;
	private int serverPort = 0;

	private DatagramSocket socket = null;
	/** 发送与定时任务（心跳、QoS重发）都在这一个线程里 */
	private ScheduledExecutorService worker = null;

	private volatile boolean connectedToServer = false;
	private volatile String currentLoginUserId = null;
	private volatile String currentLoginToken = null;
	private volatile long lastReceivedTime = 0;

	/** 最近收到的QoS消息指纹码 */
	private final Map<String, Boolean> receivedFps = new LinkedHashMap<String, Boolean>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
		{
			return size() > RECEIVED_FP_MAX;
		}
	};

	private boolean holdingLoginResult = false;
	private Runnable heldLoginResult = null;

	private ChatBaseEvent chatBaseEvent = null;
	private ChatTransDataEvent chatTransDataEvent = null;
	private MessageQoSEvent messageQoSEvent = null;

	public static ClientCoreSDK getInstance()
	{
		if(instance == null)
			instance = new ClientCoreSDK();
		return instance;
	}

	private ClientCoreSDK()
	{
	}

	/**
	 * 初始化（可重复调用；服务器地址变化时先释放旧连接）。
	 */
	public synchronized void init(Context ctx, String serverIp, int serverPort)
	{
		// ctx is never kept or used in this stub, whereas MobileIMSDK's init keeps the application
		// context and registers a receiver for network changes.
		if(initialized && serverIp != null && serverIp.equals(this.serverIp) && serverPort == this.serverPort)
			return;
		if(initialized)
			release();

		this.serverIp = serverIp;
		this.serverPort = serverPort;
		try
		{
			socket = new DatagramSocket();
		}
		catch (Exception e)
		{
			Log.e(TAG, "UDP socket创建失败：" + e.getMessage(), e);
			return;
		}
		worker = Executors.newSingleThreadScheduledExecutor();
		worker.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				keepAlive();
			}
		}, KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, TimeUnit.MILLISECONDS);
		worker.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				LocalUDPDataSender.getInstance(null).checkQoS();
			}
		}, 1000, 1000, TimeUnit.MILLISECONDS);

		final DatagramSocket s = socket;
		Thread receiver = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				receiveLoop(s);
			}
		}, "IM-UDP-Receiver");
		receiver.setDaemon(true);
		receiver.start();
		initialized = true;
		if(DEBUG)
			Log.d(TAG, "已初始化，服务器：" + serverIp + ":" + serverPort);
	}

	/**
	 * 释放：关闭连接、停止心跳，清除登陆状态。
	 */
	public synchronized void release()
	{
		initialized = false;
		connectedToServer = false;
		currentLoginUserId = null;
		currentLoginToken = null;
		// 上次登陆留住的登陆结果不再通知（不属于下次登陆）
		holdingLoginResult = false;
		heldLoginResult = null;
		// 已排队的数据（如注销包）发完后再关闭连接
		final DatagramSocket s = socket;
		if(worker != null)
		{
			worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					if(s != null)
						s.close();
				}
			});
			worker.shutdown();
		}
		else if(s != null)
			s.close();
		worker = null;
		socket = null;
		LocalUDPDataSender.getInstance(null).clearQoS();
		synchronized (receivedFps)
		{
			receivedFps.clear();
		}
	}

	public boolean isConnectedToServer()
	{
		return connectedToServer;
	}

	public String getCurrentLoginUserId()
	{
		return currentLoginUserId;
	}

	/** 发出登陆包后记下登陆信息（断线后用来自动重新登陆） */
	public void setLoginInfo(String uid, String token)
	{
		currentLoginUserId = uid;
		currentLoginToken = token;
		if(uid == null)
			connectedToServer = false;
	}

	/**
	 * 发出一个数据报：在UI线程调用时交给后台线程发送并返回0，否则直接发送。
	 *
	 * @return 0 已发出，否则为错误码
	 */
	public int send(Protocal p)
	{
		final DatagramSocket s = socket;
		final ScheduledExecutorService w = worker;
		final String ip = serverIp;
		final int port = serverPort;
		if(!initialized || s == null || w == null || ip == null || ip.trim().length() == 0)
			return LocalUDPDataSender.CODE_NOT_INIT;

		final byte[] bytes = gson.toJson(p).getBytes(UTF8);
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			try
			{
				w.execute(new Runnable()
				{
					@Override
					public void run()
					{
						sendNow(s, ip, port, bytes);
					}
				});
			}
			catch (Exception e)
			{
				return LocalUDPDataSender.CODE_NETWORK_ERROR;
			}
			return LocalUDPDataSender.CODE_OK;
		}
		return sendNow(s, ip, port, bytes);
	}

	private int sendNow(DatagramSocket s, String ip, int port, byte[] bytes)
	{
		try
		{
			s.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress(ip, port)));
			return LocalUDPDataSender.CODE_OK;
		}
		catch (Exception e)
		{
			Log.w(TAG, "数据发送失败：" + e.getMessage());
			return LocalUDPDataSender.CODE_NETWORK_ERROR;
		}
	}

	/** 心跳：已登陆时发心跳；长时间没收到服务端数据则认为断线，并自动重新登陆 */
	private void keepAlive()
	{
		String uid = currentLoginUserId;
		if(uid == null)
			return;
		if(connectedToServer && System.currentTimeMillis() - lastReceivedTime > LINK_TIMEOUT)
		{
			connectedToServer = false;
			Log.w(TAG, "与服务器的连接已断开.");
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(chatBaseEvent != null)
						chatBaseEvent.onLinkLost(1);
				}
			});
		}
		if(connectedToServer)
			send(new Protocal(Protocal.TYPE_KEEP_ALIVE, null, uid, "0", false, null, 0));
		else
			LocalUDPDataSender.getInstance(null).sendLogin(uid, currentLoginToken);
	}

	private void receiveLoop(DatagramSocket s)
	{
		byte[] buf = new byte[64 * 1024];
		while(!s.isClosed())
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				s.receive(packet);
				String json = new String(packet.getData(), 0, packet.getLength(), UTF8);
				if(DEBUG)
					Log.d(TAG, "收到：" + json);
				handleReceived(gson.fromJson(json, Protocal.class));
			}
			catch (Exception e)
			{
				if(!s.isClosed())
					Log.w(TAG, "接收数据出错：" + e.getMessage());
			}
		}
	}

	private void handleReceived(final Protocal p)
	{
		lastReceivedTime = System.currentTimeMillis();
		switch(p.getType())
		{
			case Protocal.TYPE_LOGIN_RESULT:
			{
				final int code = parseInt(p.getDataContent());
				if(code == 0)
					connectedToServer = true;
				else
					setLoginInfo(null, null);
				postLoginResult(new Runnable()
				{
					@Override
					public void run()
					{
						if(chatBaseEvent != null)
							chatBaseEvent.onLoginResult(code);
					}
				});
				break;
			}
			case Protocal.TYPE_KEEP_ALIVE_REPLY:
				break;
			case Protocal.TYPE_ACK:
			{
				final String fp = p.getDataContent();
				if(LocalUDPDataSender.getInstance(null).ackReceived(fp))
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(messageQoSEvent != null)
								messageQoSEvent.onMessageDelivered(fp);
						}
					});
				}
				break;
			}
			case Protocal.TYPE_DATA:
			{
				if(p.isQos() && p.getFp() != null)
				{
					// 先应答，再按指纹码去重（重发的消息只应答不重复处理）
					send(new Protocal(Protocal.TYPE_ACK, p.getFp(), currentLoginUserId, "0", false, null, 0));
					synchronized (receivedFps)
					{
						if(receivedFps.containsKey(p.getFp()))
							return;
						receivedFps.put(p.getFp(), Boolean.TRUE);
					}
				}
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(chatTransDataEvent != null)
							chatTransDataEvent.onTransData(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu());
					}
				});
				break;
			}
			default:
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(chatTransDataEvent != null)
							chatTransDataEvent.onErrorResponse(p.getType(), p.getDataContent());
					}
				});
				break;
		}
	}

	private static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s == null ? "" : s.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** 发登陆包期间（SendLoginDataAsync）先留住登陆结果，待其fireAfterSendLogin回调之后再通知 */
	private synchronized void postLoginResult(Runnable r)
	{
		if(holdingLoginResult)
			heldLoginResult = r;
		else
			mainHandler.post(r);
	}

	/** SendLoginDataAsync发登陆包前调用（true），fireAfterSendLogin回调后调用（false） */
	public synchronized void holdLoginResult(boolean hold)
	{
		holdingLoginResult = hold;
		if(!hold && heldLoginResult != null)
		{
			mainHandler.post(heldLoginResult);
			heldLoginResult = null;
		}
	}

	/** UI线程中回调QoS丢失事件（供LocalUDPDataSender使用） */
	public void postMessagesLost(final java.util.List<Protocal> lost)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(messageQoSEvent != null)
					messageQoSEvent.onMessagesLost(lost);
			}
		});
	}

	public void setChatBaseEvent(ChatBaseEvent chatBaseEvent)
	{
		this.chatBaseEvent = chatBaseEvent;
	}

	public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent)
	{
		this.chatTransDataEvent = chatTransDataEvent;
	}

	public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent)
	{
		this.messageQoSEvent = messageQoSEvent;
	}
}
