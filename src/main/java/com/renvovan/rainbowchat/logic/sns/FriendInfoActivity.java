/*
 * Shows one user's profile from an entity passed in the intent and offers the action that fits
 * that user's relationship to the local user. initViews reads friendInfoForInit, so it depends on
 * initDataFromIntent having run first. Automatic loading is turned off because the data is already
 * in hand, which leaves queryData and refreshToView empty. Online status prefers the roster copy
 * of the same uid, photo and voice counts arrive from a background query, and refreshButtons,
 * rerun on every resume, chooses between chat and add-friend. The static
 * sendAddFriendRequestWidthDialog turns away self, existing friends and a full roster, then asks
 * for a message and sends it off the UI thread.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;

/**
 * 用户（好友或陌生人）的个人信息界面：可查看其相册和语音介绍，
 * 好友可直接进入聊天，非好友可发送加好友请求。
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	/** 要显示的用户 */
	private RosterElementEntity friendInfoForInit = null;

	/**
	 * Bound in initViews; the listeners, showFriendInfo and refreshButtons all assume these are
	 * set.
	 */
	private ImageView viewAvatar = null;
	private TextView viewNickname = null;
	private TextView viewUid = null;
	private TextView viewSex = null;
	private TextView viewStatus = null;
	private TextView viewWhatsUp = null;
	private TextView viewDesc = null;
	private Button btnPhotos = null;
	private Button btnVoices = null;
	private Button btnChat = null;
	private Button btnAddFriend = null;

	@Override
	protected void initDataFromIntent()
	{
		// Only element 0 of the parsed list is used, cast to RosterElementEntity. Every later
		// method reads this field.
		friendInfoForInit = (RosterElementEntity) IntentFactory.parseFriendInfoIntent(getIntent()).get(0);
	}

	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.sns_friend_info_titleBar;
		setContentView(R.layout.sns_friend_info);
		setTitle(R.string.sns_friend_info_title);

		viewAvatar = (ImageView) findViewById(R.id.sns_friend_info_avatarView);
		viewNickname = (TextView) findViewById(R.id.sns_friend_info_nicknameView);
		viewUid = (TextView) findViewById(R.id.sns_friend_info_uidView);
		viewSex = (TextView) findViewById(R.id.sns_friend_info_sexView);
		viewStatus = (TextView) findViewById(R.id.sns_friend_info_statusView);
		viewWhatsUp = (TextView) findViewById(R.id.sns_friend_info_whatsupView);
		viewDesc = (TextView) findViewById(R.id.sns_friend_info_descView);
		btnPhotos = (Button) findViewById(R.id.sns_friend_info_photosBtn);
		btnVoices = (Button) findViewById(R.id.sns_friend_info_voicesBtn);
		btnChat = (Button) findViewById(R.id.sns_friend_info_chatBtn);
		btnAddFriend = (Button) findViewById(R.id.sns_friend_info_addFriendBtn);

		// 用户信息由Intent传入，无需自动加载数据
		setLoadDataOnCreate(false);

		// showFriendInfo ends by calling refreshButtons, so the buttons are correct on first
		// display before onResume runs it again.
		showFriendInfo();
	}

	@Override
	protected void initListeners()
	{
		viewAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping does nothing for a user with no avatar file name.
				if(!CommonUtils.isStringEmpty(friendInfoForInit.getUserAvatarFileName(), true))
					AvatarHelper.showAvatarImage(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getUserAvatarFileName());
			}
		});
		btnPhotos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both the photo and the voice viewers are opened by uid alone, with the same
				// trailing false flag.
				startActivity(IntentFactory.createPhotosViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), false));
			}
		});
		btnVoices.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), false));
			}
		});
		btnChat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname()));
			}
		});
		btnAddFriend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null local user yields 0 here, but that path goes nowhere, because
				// sendAddFriendRequestWidthDialog checks the local user again and returns early.
				RosterElementEntity localUser = MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getLocalUserInfo();
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname()
						, localUser == null ? 0 : CommonUtils.getIntValue(localUser.getMaxFriend(), 0));
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 从聊天等界面返回时，好友关系可能已变化（如对方已同意加好友）
		refreshButtons();
	}

	/**
	 * 把用户信息显示到界面上。
	 */
	private void showFriendInfo()
	{
		RosterElementEntity u = friendInfoForInit;
		viewNickname.setText(u.getNickname());
		viewUid.setText(MessageFormat.format($$(R.string.sns_friend_info_uid), u.getUser_uid()));
		// Any user for whom isMan() is false is shown with the female label.
		viewSex.setText(u.isMan() ? $$(R.string.user_info_sex_male) : $$(R.string.user_info_sex_female));
		// A blank status or description falls back to the hint strings, so these fields are never
		// left empty.
		viewWhatsUp.setText(CommonUtils.isStringEmpty(u.getWhatsUp(), true) ? $$(R.string.user_info_what_s_up_enter_hint) : u.getWhatsUp());
		viewDesc.setText(CommonUtils.isStringEmpty(u.getUserDesc(), true) ? $$(R.string.user_info_other_caption_hint) : u.getUserDesc());

		// 是好友时以好友列表中的实时在线状态为准
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().getFriendInfoByUid(u.getUser_uid());
		// The roster entry decides only the online flag; every other field comes from the
		// passed-in entity. When getFriendInfoByUid returns null, the entity's own flag is used.
		viewStatus.setText((friend != null ? friend : u).isOnline()
				? $$(R.string.sns_friend_list_form_item_status_online) : $$(R.string.sns_friend_list_form_item_status_offline));

		AvatarHelper.showAvatar(this, viewAvatar, u);

		// 相册照片数和语音介绍数
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(this, u.getUser_uid())
		{
			@Override
			protected void onPostExecute_findPhotoCount(int totalCount)
			{
				// The count fills the label pattern, for example 12 gives the pattern with 12.
				// MessageFormat formats numbers with the locale's grouping, so 1200 shows as
				// "1,200" in an English locale.
				btnPhotos.setText(MessageFormat.format($$(R.string.sns_friend_info_photos), totalCount));
			}

			@Override
			protected void onPostExecute_findPVoiceCount(int totalCount)
			{
				btnVoices.setText(MessageFormat.format($$(R.string.sns_friend_info_voices), totalCount));
			}
		}.execute();

		refreshButtons();
	}

	/**
	 * 是好友时显示“聊天”按钮，否则显示“加为好友”按钮（本地用户自已则都不显示）。
	 */
	private void refreshButtons()
	{
		// There are three outcomes. On the local user's own profile both buttons are hidden; for a
		// roster member only chat shows; for anyone else only add-friend shows. At most one of the
		// two buttons is ever visible.
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		boolean isLocalUser = localUser != null && friendInfoForInit.getUser_uid().equals(localUser.getUser_uid());
		boolean isFriend = MyApplication.getInstance(this).getIMClientManager().getRosterProvider().isUserInRoster(friendInfoForInit.getUser_uid());
		btnChat.setVisibility(!isLocalUser && isFriend ? View.VISIBLE : View.GONE);
		btnAddFriend.setVisibility(!isLocalUser && !isFriend ? View.VISIBLE : View.GONE);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// There is nothing to fetch, because the profile comes from the intent.
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{
	}

	/**
	 * 弹出输入验证说明的对话框，确认后向服务端发送加好友请求（由服务端转给对方）。
	 *
	 * @param friendUid 要加为好友的用户uid
	 * @param friendNickname 要加为好友的用户昵称
	 * @param maxFriend 本地用户最多可有的好友数，大于0且好友数已达此数时不能再加
	 */
	public static void sendAddFriendRequestWidthDialog(final Activity context, final String friendUid
			, String friendNickname, int maxFriend)
	{
		// The method does nothing when no user is logged in or the target uid is null. The checks
		// that follow run in order: self, already a friend, then the friend limit, and each one
		// ends the method with its own notice.
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUser == null || friendUid == null)
			return;

		RosterProvider rosterProvider = MyApplication.getInstance(context).getIMClientManager().getRosterProvider();
		if(friendUid.equals(localUser.getUser_uid()))
		{
			WidgetUtils.showToast(context, context.getString(R.string.sns_add_friend_request_self), WidgetUtils.ToastType.WARN);
			return;
		}
		if(rosterProvider.isUserInRoster(friendUid))
		{
			WidgetUtils.showToast(context, MessageFormat.format(context.getString(R.string.sns_add_friend_request_already), friendNickname)
					, WidgetUtils.ToastType.INFO);
			return;
		}
		// A maxFriend of 0 or less disables the limit. With maxFriend 50 and 50 roster entries, 50
		// >= 50, so the request is refused with the limit shown.
		if(maxFriend > 0 && rosterProvider.size() >= maxFriend)
		{
			new AlertDialog.Builder(context)
					.setTitle(R.string.general_tip)
					.setMessage(MessageFormat.format(context.getString(R.string.sns_add_friend_request_max), maxFriend))
					.setPositiveButton(R.string.general_ok, null).show();
			return;
		}

		// The message box is built in code and prefilled with a greeting that carries the local
		// nickname; the user may edit it before sending.
		final EditText descView = new EditText(context);
		descView.setText(MessageFormat.format(context.getString(R.string.sns_add_friend_request_desc_default), localUser.getNickname()));
		new AlertDialog.Builder(context)
				.setTitle(MessageFormat.format(context.getString(R.string.sns_add_friend_request_title), friendNickname))
				.setView(descView)
				.setPositiveButton(R.string.sns_add_friend_request_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The text is read on the UI thread before the task starts, so
						// doInBackground never touches the view.
						final String desc = descView.getText().toString().trim();
						// 发送是网络操作，须在后台线程中进行
						new AsyncTask<Object, Integer, Integer>()
						{
							@Override
							protected Integer doInBackground(Object... params)
							{
								// A code of 0 means sent. Any other code is appended to the
								// failure toast in parentheses, for example the failure text
								// followed by "(3)".
								return MessageHelper.sendAddFriendRequestToServerMessage(context, friendUid, desc);
							}

							@Override
							protected void onPostExecute(Integer code)
							{
								if(code == 0)
									WidgetUtils.showToast(context, context.getString(R.string.sns_add_friend_request_sent), WidgetUtils.ToastType.OK);
								else
									WidgetUtils.showToast(context, context.getString(R.string.sns_add_friend_request_send_failed) + "(" + code + ")"
											, WidgetUtils.ToastType.ERROR);
							}
						}.execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
	}
}
