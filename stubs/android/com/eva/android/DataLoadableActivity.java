// Stand-in for the maker's framework class com.eva.android.DataLoadableActivity, written from this app's calls.
package com.eva.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.albelio.assistant.R;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.framework.dto.DataFromServer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 需要加载数据的界面的基类。onCreate中依次调用：
 * initDataFromIntent() → initViews()（子类在其中setContentView）→ initListeners()，
 * 然后若loadDataOnCreate为true（默认，可在initViews中用setLoadDataOnCreate修改），
 * 就在后台线程执行queryData（显示"加载中"对话框），完成后在UI线程把结果交给refreshToView。
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews();
		initListeners();
		if (loadDataOnCreate)
			loadData();
	}

	/** 从Intent中读取本界面所需的参数。 */
	protected void initDataFromIntent()
	{
	}

	/** 初始化界面（含setContentView）。 */
	protected abstract void initViews();

	/** 初始化事件监听器。 */
	protected void initListeners()
	{
	}

	/** 后台线程中查询本界面的数据。 */
	protected abstract DataFromServer queryData(String... params);

	/** UI线程中把查询结果（成功时DataFromServer的returnValue，queryData返回null时为null）显示到界面。 */
	protected abstract void refreshToView(Object data);

	/** 设置onCreate时是否自动加载数据（须在initViews结束前调用）。 */
	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/** 在后台线程执行queryData（显示"加载中"对话框），完成后在UI线程把结果交给refreshToView。 */
	protected void loadData(String... params)
	{
		new DataLoadingAsyncTask<String, Integer, DataFromServer>(this, getString(R.string.eva_loading))
		{
			@Override
			protected DataFromServer doInBackground(String... p)
			{
				return queryData(p);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				refreshToView(result);
			}
		}.execute(params);
	}

	/** 沉浸式状态栏：状态栏透明并着主题色，内容布局让出状态栏的位置。 */
	public void excuteStatesBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main);

		ViewGroup contentView = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		View child = contentView.getChildAt(0);
		if (child != null)
			child.setFitsSystemWindows(true);
	}
}
