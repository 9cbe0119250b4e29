// Stand-in for the maker's framework class com.eva.android.widget.ActivityRoot, written from this app's calls.
package com.eva.android.widget;

import com.eva.android.IntentFactory;

/**
 * 带自定义标题栏（CustomeTitleBar）的Activity基类。
 * <p>
 * 子类在setContentView前把布局中CustomeTitleBar的id赋给customeTitleBarResId，
 * 之后getCustomeTitleBar()即可取到它，setTitle(...)也会同时显示在其上。
 */
public class ActivityRoot extends BaseActivity
{
	/** 本界面布局中CustomeTitleBar的id，-1表示不使用自定义标题栏。 */
	protected int customeTitleBarResId = -1;
	/** true时按返回键不关闭本界面，而是回到系统桌面（如放在主框架TAB中的界面）。 */
	protected boolean goHomeOnBackPressed = false;

	private CustomeTitleBar customeTitleBar = null;

	/** 取本界面的自定义标题栏，未使用时返回null。 */
	public CustomeTitleBar getCustomeTitleBar()
	{
		if (customeTitleBar == null && customeTitleBarResId != -1)
			customeTitleBar = (CustomeTitleBar) findViewById(customeTitleBarResId);
		return customeTitleBar;
	}

	/** 同时设置自定义标题栏的标题（setTitle(int)也经由此方法）。 */
	@Override
	public void setTitle(CharSequence title)
	{
		CustomeTitleBar bar = getCustomeTitleBar();
		if (bar != null)
			bar.getTitleView().setText(title);
		super.setTitle(title);
	}

	/** 取字符串资源。 */
	public String $$(int resId)
	{
		return getString(resId);
	}

	@Override
	public void onBackPressed()
	{
		if (goHomeOnBackPressed)
			startActivity(IntentFactory.createPrssedHomeKeyIntent());
		else
			super.onBackPressed();
	}
}
