/*
 * Collects a registration form, checks it on the UI thread and submits it to the server in a
 * background task. doRegister reads the fields and stops at the first invalid one by putting an
 * error on that field. Only when every check passes does it build a UserRegisterDTO and start
 * RegisterAsync. RegisterAsync posts the DTO, parses the reply as a RosterElementEntity and treats
 * a missing uid as a rejection. On success it writes the server-assigned uid into the same DTO,
 * returns RESULT_OK with a login intent carrying uid and password, opens the success screen and
 * finishes.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 注册新用户：注册成功后把新用户的uid和密码以RESULT_OK返回给登陆界面，并显示注册成功界面。
 */
public class RegisterActivity extends ActivityRoot
{
	private EditText mailEdit = null;
	private EditText nicknameEdit = null;
	private EditText pswEdit = null;
	private EditText psw2Edit = null;
	private RadioButton maleRadio = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.register_form_titleBar;
		setContentView(R.layout.register_form);
		setTitle(R.string.register_form_title);

		mailEdit = (EditText) findViewById(R.id.register_form_mailEdit);
		nicknameEdit = (EditText) findViewById(R.id.register_form_nicknameEdit);
		pswEdit = (EditText) findViewById(R.id.register_form_pswEdit);
		psw2Edit = (EditText) findViewById(R.id.register_form_psw2Edit);
		maleRadio = (RadioButton) findViewById(R.id.register_form_maleRadio);

		findViewById(R.id.register_form_submitBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doRegister();
			}
		});
	}

	/**
	 * 检查输入，无误时提交注册。
	 */
	private void doRegister()
	{
		// All fields are trimmed, so surrounding spaces never count. For example, a password typed
		// as "  abc  " becomes "abc", length 3, and fails the six-character check. Spaces around a
		// correct confirmation are also ignored in the equality test.
		String mail = mailEdit.getText().toString().trim();
		String nickname = nicknameEdit.getText().toString().trim();
		String psw = pswEdit.getText().toString().trim();

		// 邮箱可不填，填了则须是合法的邮箱地址
		if(!CommonUtils.isStringEmpty(mail) && !ToolKits.isEmail(mail))
			mailEdit.setError($$(R.string.register_form_mail_invalid));
		else if(CommonUtils.isStringEmpty(nickname))
			nicknameEdit.setError($$(R.string.user_info_update_nick_name_validate));
		else if(psw.length() < 6)
			pswEdit.setError($$(R.string.login_form_validate_login_psw_length_less_six));
		else if(!psw.equals(psw2Edit.getText().toString().trim()))
			psw2Edit.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
		else
		{
			// Mail can still be empty here and is sent as the trimmed, possibly empty string.
			UserRegisterDTO user = new UserRegisterDTO();
			user.setUser_mail(mail);
			user.setNickname(nickname);
			user.setUser_psw(psw);
			// Any state other than the male radio being checked registers as SEX_WOMAN, including
			// the case where neither radio is checked.
			user.setUser_sex(maleRadio.isChecked() ? RosterElementEntity.SEX_MAN : RosterElementEntity.SEX_WOMAN);
			new RegisterAsync(user).execute();
		}
	}

	/**
	 * 提交注册的异步任务。
	 */
	private class RegisterAsync extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * The same DTO that doInBackground sends; onPostExecuteImpl later writes the new uid into
		 * it and forwards it to the success screen.
		 */
		private UserRegisterDTO user = null;

		public RegisterAsync(UserRegisterDTO user)
		{
			super(RegisterActivity.this, $$(R.string.general_submitting));
			this.user = user;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return HttpRestHelper.submitRegisterToServer(user);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// A null result and a reply without a uid both lead to the failure dialog. A non-null
			// result is cast to String and parsed as JSON.
			RosterElementEntity re = (result == null) ? null : new Gson().fromJson((String) result, RosterElementEntity.class);
			if(re == null || CommonUtils.isStringEmpty(re.getUser_uid()))
			{
				// 服务端拒绝注册（如邮箱已被使用）
				new AlertDialog.Builder(RegisterActivity.this)
						.setTitle(R.string.general_tip)
						.setMessage(R.string.register_form_failed)
						.setPositiveButton(R.string.general_ok, null).show();
				return;
			}

			// The uid exists only after the server reply, so it is copied into the DTO before the
			// DTO is handed to the intents below.
			user.setUser_uid(re.getUser_uid());
			// 把新uid和密码交给登陆界面
			setResult(RESULT_OK, IntentFactory.createLoginIntent(RegisterActivity.this, user.getUser_uid(), user.getUser_psw()));
			// setResult runs before finish, so the screen that started registration receives
			// RESULT_OK with the login intent, while the success screen opens on top.
			startActivity(IntentFactory.createRegisterSuccessIntent(RegisterActivity.this, user));
			finish();
		}
	}
}
