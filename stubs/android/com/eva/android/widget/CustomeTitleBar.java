// Stand-in for the maker's framework view com.eva.android.widget.CustomeTitleBar, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albelio.assistant.R;

/**
 * 界面顶部的自定义标题栏：居中的标题、左边的返回按钮（默认关闭所在界面）、
 * 右边的两个按钮（默认隐藏，由界面按需显示并设置图标和事件）。
 * 内部布局为 R.layout.eva_widget_title_bar。
 */
public class CustomeTitleBar extends FrameLayout
{
	private TextView titleView = null;
	private Button leftBackButton = null;
	private Button rightGeneralButton = null;
	private Button rightDoneButton = null;

	public CustomeTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.eva_widget_title_bar, this, true);
		if (getBackground() == null)
			setBackgroundResource(R.color.main);
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.eva_title_bar_height));

		titleView = (TextView) findViewById(R.id.widget_title_textView);
		leftBackButton = (Button) findViewById(R.id.widget_title_left_backBtn);
		rightGeneralButton = (Button) findViewById(R.id.widget_title_right_generalBtn);
		rightDoneButton = (Button) findViewById(R.id.widget_title_right_doneBtn);

		leftBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Context c = getContext();
				while (!(c instanceof Activity) && c instanceof ContextWrapper)
					c = ((ContextWrapper) c).getBaseContext();
				if (c instanceof Activity)
					((Activity) c).finish();
			}
		});
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public Button getLeftBackButton()
	{
		return leftBackButton;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}

	public Button getRightDoneButton()
	{
		return rightDoneButton;
	}
}
