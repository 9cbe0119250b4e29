// Stand-in for the maker's framework class com.eva.android.widget.AProgressDialog, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.albelio.assistant.R;

/**
 * 模态的"处理中"对话框：转圈进度 + 提示文字。
 */
public class AProgressDialog extends Dialog
{
	public AProgressDialog(Context context, String message)
	{
		// 放在TabActivity中的界面要借用其父Activity的窗口才能显示对话框
		super(context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context, R.style.EvaDialog);
		setContentView(R.layout.eva_progress_dialog);
		TextView msgView = (TextView) findViewById(R.id.eva_progress_dialog_msg);
		msgView.setText(message);
	}
}
