/*
 * Shows the help screen, titled either as a tutorial or as general help according to a flag read
 * from the launching intent. Its confirm button closes the screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.view.View;

import com.eva.android.widget.ActivityRoot;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 使用帮助界面：显示新手入门与使用说明。
 */
public class HelpActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title bar id is set before setContentView, so the base ActivityRoot can locate the
		// custom title bar.
		customeTitleBarResId = R.id.main_help_titleBar;
		setContentView(R.layout.main_help);

		// 以教程方式打开时标题为“新手教程”，否则为“使用帮助”
		boolean isJiaocheng = (Boolean) IntentFactory.parseHelpActivityIntent(getIntent()).get(1);
		// The flag sits at index 1 of the list returned by IntentFactory.parseHelpActivityIntent.
		setTitle(isJiaocheng ? R.string.main_help_title_jiaocheng : R.string.main_help_title);

		findViewById(R.id.main_help_okBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
