// Stand-in for the maker's framework class com.eva.android.widget.BaseActivity, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.os.Bundle;

import com.eva.android.AppManager;

/**
 * 所有框架Activity的基类：创建时登记到AppManager，销毁时注销，以便退出APP时统一关闭。
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
