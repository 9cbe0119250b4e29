/*
 * Shows a static screen from the register_forget_psw layout with no input handling; its only
 * action is the OK button, which just closes the screen and returns to the caller.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;

import com.eva.android.widget.ActivityRoot;
import com.albelio.assistant.R;

/**
 * 忘记密码界面：服务端不提供自助找回密码，提示用户联系管理员重置密码。
 */
public class ForgetPassWordActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.register_forget_psw_titleBar;
		setContentView(R.layout.register_forget_psw);
		setTitle(R.string.register_forget_psw_title);

		findViewById(R.id.register_forget_psw_okBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
