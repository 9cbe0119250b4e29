// Stand-in for the maker's framework class com.eva.android.ToolKits, written from this app's calls.
package com.eva.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Android常用小工具。
 */
public class ToolKits
{
	/** 隐藏软键盘。 */
	public static void hideInputMethod(Activity activity)
	{
		View v = activity.getCurrentFocus();
		if (v == null)
			v = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
