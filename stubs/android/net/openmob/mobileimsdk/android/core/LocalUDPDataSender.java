// Stand-in for the IM client SDK LocalUDPDataSender, own small UDP protocol (see stubs/server).
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送登陆、注销与业务数据；需要QoS的数据3秒未收到应答即重发，重发2次后仍无应答则报告丢失。
 */
public class LocalUDPDataSender
{
	private static final String TAG = "LocalUDPDataSender";

	/** 已发出 */
	public static final int CODE_OK = 0;
	/** SDK未初始化或未设置服务器地址 */
	public static final int CODE_NOT_INIT = 1;
	/** 尚未登陆 */
	public static final int CODE_NOT_LOGIN = 2;
	/** 网络错误 */
	public static final int CODE_NETWORK_ERROR = 3;

	/** QoS消息等待应答的时间（毫秒） */
	private static final long QOS_TIMEOUT = 3000;
	/** QoS消息最多重发次数 */
	private static final int QOS_MAX_RESEND = 2;

	private static LocalUDPDataSender instance = null;

	/** 等待应答的QoS消息（按指纹码） */
	private final Map<String, Pending> pending = new LinkedHashMap<String, Pending>();

	private static class Pending
	{
		Protocal p;
		long sentTime = System.currentTimeMillis();
		int resendCount = 0;

		Pending(Protocal p)
		{
			this.p = p;
		}
	}

	/**
	 * This stub ignores the context argument and keeps none, whereas the SDK's own
	 * LocalUDPDataSender stores the context it is first given.
	 */
	public static LocalUDPDataSender getInstance(Context context)
	{
		if(instance == null)
			instance = new LocalUDPDataSender();
		return instance;
	}

	private LocalUDPDataSender()
	{
	}

	/**
	 * 发送登陆包（登陆结果通过ChatBaseEvent.onLoginResult返回）。
	 *
	 * @return 0 已发出，否则为错误码
	 */
	public int sendLogin(String uid, String token)
	{
		JsonObject data = new JsonObject();
		data.addProperty("uid", uid);
		data.addProperty("token", token);
		int code = ClientCoreSDK.getInstance().send(new Protocal(Protocal.TYPE_LOGIN, data.toString(), uid, "0", false, null, 0));
		if(code == CODE_OK)
			ClientCoreSDK.getInstance().setLoginInfo(uid, token);
		return code;
	}

	/**
	 * 发送注销包，并清除本地的登陆状态。
	 */
	public int sendLogout()
	{
		ClientCoreSDK core = ClientCoreSDK.getInstance();
		String uid = core.getCurrentLoginUserId();
		int code = CODE_NOT_LOGIN;
		if(uid != null)
			code = core.send(new Protocal(Protocal.TYPE_LOGOUT, null, uid, "0", false, null, 0));
		core.setLoginInfo(null, null);
		clearQoS();
		return code;
	}

	/**
	 * 发送业务数据。
	 *
	 * @param qos 为true时需要服务端应答（fingerPrint为null时自动生成）
	 * @return 0 已发出，否则为错误码
	 */
	public int sendCommonData(String dataContent, String toUserId, boolean qos, String fingerPrint, int typeu)
	{
		ClientCoreSDK core = ClientCoreSDK.getInstance();
		String uid = core.getCurrentLoginUserId();
		if(uid == null)
			return CODE_NOT_LOGIN;
		if(qos && fingerPrint == null)
			fingerPrint = Protocal.genFingerPrint();
		Protocal p = new Protocal(Protocal.TYPE_DATA, dataContent, uid, toUserId, qos, fingerPrint, typeu);
		if(qos)
		{
			synchronized (pending)
			{
				pending.put(fingerPrint, new Pending(p));
			}
		}
		int code = core.send(p);
		if(code != CODE_OK && qos)
		{
			synchronized (pending)
			{
				pending.remove(fingerPrint);
			}
		}
		return code;
	}

	/**
	 * 收到服务端应答：返回true表示是本端等待应答的消息。
	 */
	public boolean ackReceived(String fingerPrint)
	{
		synchronized (pending)
		{
			return pending.remove(fingerPrint) != null;
		}
	}

	/**
	 * 检查未应答的QoS消息：超时的重发，重发次数用完的报告丢失（每秒由SDK调用）。
	 */
	public void checkQoS()
	{
		List<Protocal> resend = new ArrayList<Protocal>();
		List<Protocal> lost = new ArrayList<Protocal>();
		long now = System.currentTimeMillis();
		synchronized (pending)
		{
			for(Iterator<Pending> it = pending.values().iterator(); it.hasNext(); )
			{
				Pending pd = it.next();
				if(now - pd.sentTime < QOS_TIMEOUT)
					continue;
				if(pd.resendCount >= QOS_MAX_RESEND)
				{
					lost.add(pd.p);
					it.remove();
				}
				else
				{
					pd.resendCount++;
					pd.sentTime = now;
					resend.add(pd.p);
				}
			}
		}
		for(Protocal p : resend)
			ClientCoreSDK.getInstance().send(p);
		if(lost.size() > 0)
		{
			Log.w(TAG, "有" + lost.size() + "条消息未送达.");
			ClientCoreSDK.getInstance().postMessagesLost(lost);
		}
	}

	/** 清空等待应答的消息 */
	public void clearQoS()
	{
		synchronized (pending)
		{
			pending.clear();
		}
	}

	/**
	 * 在后台发送登陆包，发出后在UI线程回调{@link #fireAfterSendLogin(int)}。
	 */
	public abstract static class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer>
	{
		protected Context context = null;
		private String loginUserId = null;
		private String loginToken = null;

		public SendLoginDataAsync(Context context, String loginUserId, String loginToken)
		{
			this.context = context;
			this.loginUserId = loginUserId;
			this.loginToken = loginToken;
		}

		/** 登陆结果（ChatBaseEvent.onLoginResult）总在fireAfterSendLogin之后通知 */
		@Override
		protected void onPreExecute()
		{
			ClientCoreSDK.getInstance().holdLoginResult(true);
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			return LocalUDPDataSender.getInstance(context).sendLogin(loginUserId, loginToken);
		}

		@Override
		protected void onPostExecute(Integer code)
		{
			fireAfterSendLogin(code);
			ClientCoreSDK.getInstance().holdLoginResult(false);
		}

		/** 登陆包发出后调用，code为0表示已发出 */
		protected abstract void fireAfterSendLogin(int code);
	}
}
