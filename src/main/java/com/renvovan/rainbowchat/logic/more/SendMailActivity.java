/*
 * Lets the user write to the official mailbox. The screen collects a subject and body and passes
 * them to an installed mail app through a mailto intent. Content is required; the subject may be
 * empty. The screen closes only after a mail app accepts the intent.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.util.CommonUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;

import java.text.MessageFormat;

/**
 * 给官方邮箱写邮件：填写主题和内容后交给本机的邮件程序发送。
 */
public class SendMailActivity extends ActivityRoot
{
	/**
	 * Read when the send button is clicked; both values are trimmed first.
	 */
	private EditText subjectEdit = null;
	private EditText contentEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.main_send_mail_titleBar;
		setContentView(R.layout.main_send_mail);
		setTitle(R.string.main_send_mail_title);

		((TextView) findViewById(R.id.main_send_mail_toView)).setText(
				MessageFormat.format($$(R.string.main_send_mail_to), MyApplication.RBCHAT_OFFICAL_MAIL));
		subjectEdit = (EditText) findViewById(R.id.main_send_mail_subjectEdit);
		contentEdit = (EditText) findViewById(R.id.main_send_mail_contentEdit);

		findViewById(R.id.main_send_mail_sendBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String content = contentEdit.getText().toString().trim();
				// Content that is empty after trimming shows an inline error and nothing is sent.
				if(CommonUtils.isStringEmpty(content))
				{
					contentEdit.setError($$(R.string.main_send_mail_content_empty));
					return;
				}
				// If no mail app is installed, sendMail shows a toast and returns false, so the
				// screen stays open with the text intact.
				if(sendMail(SendMailActivity.this, MyApplication.RBCHAT_OFFICAL_MAIL, subjectEdit.getText().toString().trim(), content))
					finish();
			}
		});
	}

	/**
	 * 把邮件交给本机的邮件程序（ACTION_SENDTO mailto:）。
	 *
	 * @return 有可用的邮件程序时返回true，否则提示并返回false
	 */
	public static boolean sendMail(Activity context, String to, String subject, String content)
	{
		// ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// resolveActivity returns null when no installed app handles the intent, so startActivity
		// is never called with nothing to receive it.
		if(intent.resolveActivity(context.getPackageManager()) == null)
		{
			WidgetUtils.showToast(context, context.getString(R.string.main_send_mail_no_client), WidgetUtils.ToastType.WARN);
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
