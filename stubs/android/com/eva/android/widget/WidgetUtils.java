// Stand-in for the maker's framework class com.eva.android.widget.WidgetUtils, written from this app's calls.
package com.eva.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

import com.albelio.assistant.R;
import com.eva.android.widget.alert.AlertDialog;

/**
 * Toast与提示框小工具。
 */
public class WidgetUtils
{
	/**
	 * 显示带类型颜色的Toast的类型（ToastType.bit按位或），其余类型显示普通Toast。
	 */
	public static int toastTypeSurport = 0;

	/** Toast的类型，决定其底色。 */
	public enum ToastType
	{
		OK(1, Color.rgb(46, 125, 50)),
		INFO(2, Color.rgb(69, 90, 100)),
		WARN(4, Color.rgb(239, 108, 0)),
		ERROR(8, Color.rgb(198, 40, 40));

		private final int bit;
		private final int color;

		ToastType(int bit, int color)
		{
			this.bit = bit;
			this.color = color;
		}
	}

	/** 显示一个普通的短Toast。 */
	public static Toast showToast(Context context, String msg)
	{
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		t.show();
		return t;
	}

	/** 显示一个指定类型的短Toast（已显示，返回的Toast可再次show）。 */
	public static Toast showToast(Context context, String msg, ToastType type)
	{
		return show(context, msg, type, Toast.LENGTH_SHORT);
	}

	/** 显示一个指定类型的长Toast。 */
	public static Toast showToastLong(Context context, String msg, ToastType type)
	{
		return show(context, msg, type, Toast.LENGTH_LONG);
	}

	/** 用只有"确定"按钮的对话框显示提示。 */
	public static void showWithDialog(Context context, String title, String msg)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.eva_ok, null).show();
	}

	private static Toast show(Context context, String msg, ToastType type, int duration)
	{
		Toast t = Toast.makeText(context, msg, duration);
		View v = t.getView();
		if (type != null && (toastTypeSurport & type.bit) != 0 && v != null && v.getBackground() != null)
			v.getBackground().setColorFilter(type.color, PorterDuff.Mode.SRC_IN);
		t.show();
		return t;
	}
}
