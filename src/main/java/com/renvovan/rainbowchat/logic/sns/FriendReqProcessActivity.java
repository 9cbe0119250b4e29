/*
 * Lets the local user answer one incoming friend request. onCreate takes the requester entity from
 * the intent, fills in nickname, uid, sex, avatar and the request message kept in ex1, and wires
 * agree and reject to processRequest. processRequest builds a CMDBody4ProcessFriendRequest naming
 * the requester and the local user, disables both buttons and sends the matching IM message on a
 * background thread. A zero code sets RESULT_OK and closes the screen so the caller can drop the
 * request. Any other code is shown to the user and the buttons are enabled again for another try.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.util.CommonUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;

/**
 * 处理一条加好友请求：显示请求者信息和验证说明，同意或拒绝（通过IM发给服务端）。
 * 处理成功后以RESULT_OK返回。
 */
public class FriendReqProcessActivity extends ActivityRoot
{
	/** 发起加好友请求的用户（验证说明在ex1中） */
	private RosterElementEntity requesterForInit = null;

	private Button btnAgree = null;
	private Button btnReject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only element 0 of the parsed list is used. It must be set here, before the views below
		// are filled from it and before processRequest reads its uid.
		requesterForInit = (RosterElementEntity) IntentFactory.parseFriendReqProcessIntent(getIntent()).get(0);

		customeTitleBarResId = R.id.sns_friend_req_process_titleBar;
		setContentView(R.layout.sns_friend_req_process);
		setTitle(R.string.sns_friend_req_process_title);

		RosterElementEntity u = requesterForInit;
		((TextView) findViewById(R.id.sns_friend_req_process_nicknameView)).setText(u.getNickname());
		((TextView) findViewById(R.id.sns_friend_req_process_uidView)).setText(
				MessageFormat.format($$(R.string.sns_friend_info_uid), u.getUser_uid()));
		((TextView) findViewById(R.id.sns_friend_req_process_sexView)).setText(
				u.isMan() ? $$(R.string.user_info_sex_male) : $$(R.string.user_info_sex_female));
		((TextView) findViewById(R.id.sns_friend_req_process_descView)).setText(
				CommonUtils.isStringEmpty(u.getEx1(), true) ? $$(R.string.sns_friend_req_process_no_desc) : u.getEx1());

		// The avatar view is not kept in a field; it is only filled here.
		AvatarHelper.showAvatar(this, (ImageView) findViewById(R.id.sns_friend_req_process_avatarView), u);

		btnAgree = (Button) findViewById(R.id.sns_friend_req_process_agreeBtn);
		btnReject = (Button) findViewById(R.id.sns_friend_req_process_rejectBtn);
		btnAgree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				processRequest(true);
			}
		});
		btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				processRequest(false);
			}
		});
	}

	/**
	 * 把同意（agree为true）或拒绝的处理结果发给服务端（服务端再通知请求者，同意时双方互加为好友）。
	 */
	private void processRequest(final boolean agree)
	{
		// With no logged-in user, nothing is sent and the buttons stay enabled.
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		if(localUser == null)
			return;

		final CMDBody4ProcessFriendRequest cmdBody = new CMDBody4ProcessFriendRequest();
		cmdBody.setSrcUserUid(requesterForInit.getUser_uid());
		cmdBody.setLocalUserUid(localUser.getUser_uid());
		cmdBody.setLocalUserNickName(localUser.getNickname());

		// Both buttons are disabled before sending, so another tap cannot send a second, possibly
		// opposite answer while the first is in flight.
		btnAgree.setEnabled(false);
		btnReject.setEnabled(false);
		// 发送是网络操作，须在后台线程中进行
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				// The final agree flag picks the agree or reject message to match the tapped
				// button. A code of 0 means sent.
				return agree ? MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(FriendReqProcessActivity.this, cmdBody)
						: MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(FriendReqProcessActivity.this, cmdBody);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				if(code == 0)
				{
					WidgetUtils.showToast(FriendReqProcessActivity.this
							, $$(agree ? R.string.sns_friend_req_process_agreed : R.string.sns_friend_req_process_rejected), WidgetUtils.ToastType.OK);
					// VerificationsActivity checks for RESULT_OK to remove this requester from its
					// list. No uid travels in the result.
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					WidgetUtils.showToast(FriendReqProcessActivity.this
							, $$(R.string.sns_friend_req_process_failed) + "(" + code + ")", WidgetUtils.ToastType.ERROR);
					// Re-enabling is done only on failure, because the success path finishes the
					// screen.
					btnAgree.setEnabled(true);
					btnReject.setEnabled(true);
				}
			}
		}.execute();
	}
}
