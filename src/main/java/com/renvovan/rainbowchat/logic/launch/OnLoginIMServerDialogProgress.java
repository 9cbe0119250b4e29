/*
 * Shows a "connecting" dialog during the IM server login and reports a timeout if it is still open
 * after RETRY_DELAY (6000 ms). getInstance keeps one shared instance and rebuilds it when a
 * different Activity asks. Showing the dialog schedules a Runnable that calls retryObsrver. Hiding
 * it removes that Runnable and clears the observer, so the timeout only fires while the dialog is
 * open. Callers show the dialog first and then set the observer, which must happen before the
 * delay expires.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.eva.android.widget.AProgressDialog;
import com.albelio.assistant.R;

import java.util.Observer;

/**
 * 登陆IM消息服务器UI提示交互效果单例实现类.
 *
 * 功能：
 * 1) 当用户执行完一个登陆动作准备与IM服务器进行通信就进行登陆信息发送时，提示用户进行等待；
 * 2) 发生网络通信超时时，提示用户重试或取消操作；
 *
 */
public class OnLoginIMServerDialogProgress
{
	/** 日志TAG.*/
	private static final String TAG = "OnLoginIMServerDialogProgress";
	
	/** 本类实现为全局惟一实例. */
	private static OnLoginIMServerDialogProgress instance = null;
	/** 登陆到IM服务器的UDP超时时间: 6000毫秒 */
	public final static int RETRY_DELAY = 6000;

	/** UDP超时时间逻辑处理Handler. */
	private Handler handler = null;
	/** UDP超时时间逻辑处理runable. */
	private Runnable runnable = null;
	/** IM服务消息服务器登陆时，UDP超时补发功能通知方法（由业务应用） 。*/
	private Observer retryObsrver = null;
	
	/** 登陆中的进度显示对话框控件. */
	private AProgressDialog progressDialogForPairing = null;
	/** 父Activity. */
	private Activity parentActivity = null;
	
	/**
	 * 将本类构造为单例.
	 * 
	 * @param context 父Activity
	 */
	private OnLoginIMServerDialogProgress(Activity context)
	{
		this.parentActivity = context;

		init();
	}
	
	/**
	 * 获得本类唯一实例.
	 * 
	 * @param context 父Activity
	 */
	public static OnLoginIMServerDialogProgress getInstance(Activity context)
	{
		// Activities are compared by identity. A new instance gets its own dialog, Handler and
		// Runnable, and does not inherit the old observer.
		if(instance == null || instance.parentActivity != context)
		{
			instance = new OnLoginIMServerDialogProgress(context);
		}
		return instance;
	}
	
	/**
	 * 初始化.
	 */
	private void init()
	{
		// 初始化 登陆中的进度显示对话框控件
		this.progressDialogForPairing = new AProgressDialog(parentActivity, parentActivity.getString(R.string.login_form_connect_chat_server));
		this.progressDialogForPairing.setTitle(R.string.general_connecting);
		this.progressDialogForPairing.setCanceledOnTouchOutside(false);

		// 初始化UDP超时通知观察者逻辑
		this.handler = new Handler();
		// Reads retryObsrver only when it runs, so an observer set after postDelayed is still
		// notified.
		this.runnable = new Runnable()
		{
			public void run()
			{
				if(retryObsrver != null)
					retryObsrver.update(null, null);
			}
		};
	}
	
	/**
	 * 显示/隐藏与系统配对中进度等待提示.
	 * 
	 * @param isShow true表示显示进度条，否则表示隐藏
	 */
	public void showProgressDialogForPairing(boolean isShow)
	{
		// 如果是显示进度dialog
		if(isShow)
		{
			// 显示进度条
			try
			{
				// 仅当Activity处于正常状态时才显示进度dialog
				if(parentActivity!=null && !parentActivity.isFinishing())
					this.progressDialogForPairing.show();
				
				// 登陆发出后UDP超时时间检查
				handler.postDelayed(runnable, RETRY_DELAY);
			}
			catch(WindowManager.BadTokenException e)
			{
	        	// If show() throws, postDelayed has not run yet, so no timeout is scheduled.
	        	Log.e(TAG, e.getMessage(), e);
	        }
		}
		// 否则，隐藏进度条
		else
		{
			// 取消登陆超时校验
			this.handler.removeCallbacks(runnable);
			// After clearing, a later show without a new observer times out silently.
			this.retryObsrver = null;
			// 仅当Activity正常时隐藏进度条
			if(parentActivity!=null && !parentActivity.isFinishing())
				this.progressDialogForPairing.dismiss();
		}
	}

	/**
	 * 获取本IM服务器登陆验证错误或UDP超时补发功能触发时的注册的通知观察者.
	 */
	public Observer getRetryObsrver()
	{
		return retryObsrver;
	}

	/**
	 * 设置本IM服务器登陆验证错误或UDP超时补发功能触发时的注册的通知观察者.
	 * 
	 * @param retryObsrver 要设置的登陆验证错误或UDP超时补发通知观察者
	 */
	public void setRetryObsrver(Observer retryObsrver)
	{
		this.retryObsrver = retryObsrver;
	}
}
