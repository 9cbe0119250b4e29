/*
 * Prepares an email invitation. The recipient field may be prefilled from the intent. The body is
 * a template filled with the local user's nickname and uid, or with empty strings when no user is
 * logged in. On send, the trimmed address must pass ToolKits.isEmail, and the mail is then handed
 * to SendMailActivity.sendMail.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eva.android.widget.ActivityRoot;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.SendMailActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;

/**
 * 通过邮件邀请好友：填写（或带入）对方邮箱，邀请内容交给本机的邮件程序发送。
 */
public class InviteFriendActivity extends ActivityRoot
{
	private EditText mailEdit = null;
	private EditText contentEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.sns_invite_friend_titleBar;
		setContentView(R.layout.sns_invite_friend);
		setTitle(R.string.sns_invite_friend_title);

		mailEdit = (EditText) findViewById(R.id.sns_invite_friend_mailEdit);
		contentEdit = (EditText) findViewById(R.id.sns_invite_friend_contentEdit);

		String mail = IntentFactory.parseInviteFriendIntent(getIntent());
		if(mail != null)
			mailEdit.setText(mail);
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// The template's two arguments are the nickname first, then the uid.
		contentEdit.setText(MessageFormat.format($$(R.string.sns_invite_friend_content)
				, localUser == null ? "" : localUser.getNickname(), localUser == null ? "" : localUser.getUser_uid()));

		findViewById(R.id.sns_invite_friend_sendBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String to = mailEdit.getText().toString().trim();
				// An address that fails the check marks the field with an error and sends nothing.
				if(!ToolKits.isEmail(to))
				{
					mailEdit.setError($$(R.string.sns_invite_friend_mail_invalid));
					return;
				}
				// The body is sent exactly as edited, without trimming. A false return keeps the
				// screen open so the user can try again.
				if(SendMailActivity.sendMail(InviteFriendActivity.this, to, $$(R.string.sns_invite_friend_subject)
						, contentEdit.getText().toString()))
					finish();
			}
		});
	}
}
