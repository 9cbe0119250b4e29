// Stand-in for the maker's framework class com.eva.android.AppManager, written from this app's calls.
package com.eva.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * 记录APP当前打开的Activity，以便退出时统一关闭。
 */
public class AppManager
{
	private static AppManager instance = null;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager()
	{
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	/** 记录一个打开的Activity。 */
	public void addActivity(Activity activity)
	{
		if (activity != null && !activities.contains(activity))
			activities.add(activity);
	}

	/** 不再记录此Activity（一般在其onDestroy中调用）。 */
	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/** 关闭所有记录的Activity。 */
	public void finishAllActivity()
	{
		ArrayList<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (int i = all.size() - 1; i >= 0; i--)
		{
			if (!all.get(i).isFinishing())
				all.get(i).finish();
		}
	}

	/** 退出APP：关闭所有Activity并结束本进程。 */
	public void AppExit(Context context)
	{
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
