/*
 * Shows the uid the server gave a newly registered user. The uid is read back from the launching
 * intent together with the nickname, which fills a formatted info line. If the intent yields no
 * DTO, both text views keep their layout text. The login button only closes this screen.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;

/**
 * 注册成功界面：显示服务端分配给新用户的uid（登陆时使用）。
 */
public class RegisterSuccessActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.register_success_titleBar;
		setContentView(R.layout.register_success);
		setTitle(R.string.register_success_title);

		UserRegisterDTO user = IntentFactory.parseRegisterSuccessIntent(getIntent());
		if(user != null)
		{
			((TextView) findViewById(R.id.register_success_uidView)).setText(user.getUser_uid());
			((TextView) findViewById(R.id.register_success_infoView)).setText(
					MessageFormat.format($$(R.string.register_success_info), user.getNickname()));
		}

		findViewById(R.id.register_success_loginBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
