/*
 * A bound service with no work of its own: onBind hands every client the same LocalBinder, through
 * which the binding side reaches this GeniusService instance, and its lifecycle callbacks only
 * log.
 */
package com.renvovan.rainbowchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * 主界面（PortalActivity）绑定的本地服务：绑定期间让应用进程保持运行，以便IM连接在后台时也不中断。
 */
public class GeniusService extends Service
{
	private final static String TAG = GeniusService.class.getSimpleName();

	/**
	 * Created once per service instance, so all binds share it.
	 */
	private final IBinder binder = new LocalBinder();

	/** 本地绑定用的Binder，绑定方可由此拿到服务对象 */
	public class LocalBinder extends Binder
	{
		public GeniusService getService()
		{
			return GeniusService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "GeniusService已创建。");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "GeniusService已销毁。");
		super.onDestroy();
	}
}
