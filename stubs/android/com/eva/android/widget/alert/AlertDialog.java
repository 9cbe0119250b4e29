// Stand-in for the maker's framework class com.eva.android.widget.alert.AlertDialog, written from this app's calls.
package com.eva.android.widget.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albelio.assistant.R;

/**
 * 提示对话框（标题、内容文字或自定义View、"确定"/"取消"两个按钮），用法同android.app.AlertDialog.Builder。
 * <p>
 * 本类直接继承android.app.Dialog：点击按钮时先回调监听器再dismiss()，
 * 调用者可通过反射Dialog的mShowing字段让对话框在点击后保持显示。
 */
public class AlertDialog extends Dialog
{
	private AlertDialog(Builder b)
	{
		// 放在TabActivity中的界面要借用其父Activity的窗口才能显示对话框
		super(b.context instanceof Activity && ((Activity) b.context).getParent() != null
				? ((Activity) b.context).getParent() : b.context, R.style.EvaDialog);
		setContentView(R.layout.eva_alert_dialog);

		TextView titleView = (TextView) findViewById(R.id.eva_alert_title);
		titleView.setText(b.title);
		titleView.setVisibility(b.title == null ? View.GONE : View.VISIBLE);

		TextView msgView = (TextView) findViewById(R.id.eva_alert_message);
		msgView.setText(b.message);
		findViewById(R.id.eva_alert_message_scroll).setVisibility(b.message == null ? View.GONE : View.VISIBLE);

		ViewGroup custom = (ViewGroup) findViewById(R.id.eva_alert_custom);
		if (b.view != null)
			custom.addView(b.view);
		else
			custom.setVisibility(View.GONE);

		initButton(R.id.eva_alert_btn_positive, b.positiveText, b.positiveListener, DialogInterface.BUTTON_POSITIVE);
		initButton(R.id.eva_alert_btn_negative, b.negativeText, b.negativeListener, DialogInterface.BUTTON_NEGATIVE);
		if (b.positiveText == null && b.negativeText == null)
			findViewById(R.id.eva_alert_buttons).setVisibility(View.GONE);
	}

	private void initButton(int id, CharSequence text, final DialogInterface.OnClickListener l, final int which)
	{
		Button btn = (Button) findViewById(id);
		if (text == null)
		{
			btn.setVisibility(View.GONE);
			return;
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (l != null)
					l.onClick(AlertDialog.this, which);
				dismiss();
			}
		});
	}

	/**
	 * 对话框构造器；按钮文字为null时不显示该按钮。
	 */
	public static class Builder
	{
		private final Context context;
		private CharSequence title = null;
		private CharSequence message = null;
		private View view = null;
		private CharSequence positiveText = null;
		private DialogInterface.OnClickListener positiveListener = null;
		private CharSequence negativeText = null;
		private DialogInterface.OnClickListener negativeListener = null;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(int titleId)
		{
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId)
		{
			return setMessage(context.getText(messageId));
		}

		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder setView(View view)
		{
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** 创建并显示对话框。 */
		public AlertDialog show()
		{
			AlertDialog dialog = new AlertDialog(this);
			dialog.show();
			return dialog;
		}
	}
}
