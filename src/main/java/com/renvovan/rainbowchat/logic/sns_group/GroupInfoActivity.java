/*
 * Shows one group's details and lets the local user act on that group: rename it, change their
 * in-group nickname, edit or read the notice, toggle mute and pin-to-top, view, invite or transfer
 * members, quit or dismiss the group, and clear its chat. The group comes from the launching
 * intent into groupInfoForInit, which every handler reads and which successful edits and returned
 * results update in place. Server edits run through BaseDataEditAsyncTask, which is keyed by an
 * action constant and positional arguments; its post step applies the change locally and calls
 * refreshDatas. Member, invite and transfer pages report back through onActivityResult.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.WidgetUtils.ToastType;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.UserChatSettingActivity;
import com.albelio.assistant.util.StringUtils;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 查看本人群信息的页面。
 */
public class GroupInfoActivity extends DataLoadableActivity {

	/** 改群名称 */
	private static final int IS_CHANGE_GROUP_NAME = 0;
	/** 改群成员的昵称 */
	private static final int IS_CHANGE_MY_NICKNAME_IN_GROUP = 1;
	/** 改群公告 */
	private static final int IS_CHANGE_GROUP_NOTICE = 2;
	/** 用户自已退群 */
	private static final int OPR_QUIT_GROUP = 3;
	/** 群主解散群 */
	private static final int OPR_DISMISS_GROUP = 4;

	/**
	 * 查看群成员列表的请求码（由查看群信息页面发起）。
	 */
	public static final int REQUEST_CODE_FOR_VIEW_MEMBERS = 1;

	/**
	 * 邀请群成员的请求码（由查看群信息页面发起）。
	 */
	public static final int REQUEST_CODE_FOR_INVITE_MEMBERS = REQUEST_CODE_FOR_VIEW_MEMBERS + 1;

	/**
   * 群转让的请求码（由查看群信息页面发起）。
   */
  public static final int REQUEST_CODE_FOR_TRANSFER = REQUEST_CODE_FOR_VIEW_MEMBERS+2;
	
	/**
	 * 群解散成功时返回的resultCode.
	 */
	public static final int RESULT_CODE_FOR_DISMISS_GROUP = 901;

	/**
	 * 用户主动退出群后，返回的resultCode.
	 */
	public static final int RESULT_CODE_FOR_QUIT_GROUP = 902;

	/**
	 * Log tag, used only for the unknown request-code case in onActivityResult.
	 */
	private static String TAG = "GroupInfoActivity";

	/**
	 * The single group record behind every label, permission check and request on this page. It is
	 * filled once from the intent and mutated after successful edits. It is replaced outright when
	 * a transfer returns an updated group.
	 */
	private GroupEntity groupInfoForInit = null;

	/** 群名称UI元素 */
	private TextView viewGroupName = null;
	/** 群名称修改按钮（仅群主才开放权限） */
	private Button btnClickGroupName = null;
	/** 群主用户昵称UI元素 */
	private TextView viewOwnerName = null;
	/** 查看群主用户信息的按钮 */
	private Button btnClickOwner = null;
	/** 在本群的昵称UI元素 */
	private TextView viewNickNameInGroup = null;
	/** 在本群的昵称修改按钮 */
	private Button btnClickNickNameInGroup = null;
	/** "消息免打扰"按钮*/
	private Button btnClickMsgTone = null;
	/** "消息免打扰"开关状态*/
	private CheckBox msgToneChkBox = null;
	/** "群消息置顶"按钮*/
	private Button btnClickTopTone = null;
	/** "群消息置顶"开关按钮 */
	private CheckBox topToneChkBox = null;
	/** 群公告的布局 */
	private ViewGroup layoutNotice = null;
	/** 群公告文字 */
	private TextView viewNotice = null;
	/** 群成员人数 */
	private TextView viewMembers = null;
	/** 点击查看群成员列表的按钮 */
	private Button btnClickMembers = null;
	/** 群成员邀请按钮 */
	private Button btnClickInviteToGroup = null;
	/**
	 * 点击解散群按钮（仅群主才有权限操作）
	 */
	private Button btnDismissGroup = null;
	/**
	 * 群转让按钮（仅群主才有权限操作）
	 */
	private Button btnTransferGroup = null;
	/** 群主身份，拥有的按钮集合（放在一个layout容器里，方便显示控制 */
	private ViewGroup layoutOwnerBtns = null; 
	/** 非群主身份，拥有的按钮集合（放在一个layout容器里，方便显示控制 */
	private ViewGroup layoutmemberBtns = null;
	/** 普通群成员点击“退群”的按钮 */
	private Button btnExitGroup = null;
	
	/**
	 * 群组的聊天记录查看功能按钮。
	 */
	private Button btnSearchChat = null;
	
	/**
	 * 删除对话按钮
	 */
	private Button btnDelChat = null;
	
	/** 清除聊天记录 */
	private Button btnClearChat = null;


	/**
	 * Takes element 0 of the parsed intent list and casts it to GroupEntity, so the launching page
	 * must put a GroupEntity first.
	 */
	@Override
	protected void initDataFromIntent() {
		// 注意：从上级页面传过来的intent中的群信息可能不是最新数据，
		// 本页面在显示数据前，可能需要主动再去从服务端拉一下，才可拿到最新数据。
		groupInfoForInit = (GroupEntity) IntentFactory.parseGroupInfoIntent(
				this.getIntent()).get(0);
	}

	/**
	 * Binds the views, restores both switch states from preferences, shows the panel that matches
	 * the user's role, then renders the intent copy of the group. The list of views used by the
	 * handlers comes from this method.
	 */
	@Override
	protected void initViews() {
		// Assigned before setContentView; the base activity looks up the custom title bar by this
		// id.
		this.customeTitleBarResId = R.id.groupchat_groupinfo_title_bar;
		this.setContentView(R.layout.groupchat_groupinfo);

		// 初始化UI元素
		btnClickGroupName = (Button) this.findViewById(R.id.groupchat_groupinfo_groupNameBtn);
		viewGroupName = (TextView)this.findViewById(R.id.groupchat_groupinfo_groupName_text);
		btnClickOwner = (Button) this.findViewById(R.id.groupchat_groupinfo_ownerBtn);
		viewOwnerName = (TextView)this.findViewById(R.id.groupchat_groupinfo_ownerName_text);
		btnClickNickNameInGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
		viewNickNameInGroup = (TextView)this.findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
		btnClickMsgTone = (Button) this.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
		msgToneChkBox = ((CheckBox)this.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch));
		btnClickTopTone = (Button) this.findViewById(R.id.groupchat_groupinfo_topNoPromtBtn);
		topToneChkBox = ((CheckBox)this.findViewById(R.id.groupchat_groupinfo_topNoPromt_switch));
		layoutNotice = (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_notice_LL);
		viewNotice = (TextView)this.findViewById(R.id.groupchat_groupinfo_noticeView);
		btnClickMembers = (Button)this.findViewById(R.id.groupchat_groupinfo_membersBtn);
		viewMembers = (TextView)this.findViewById(R.id.groupchat_groupinfo_members_count);
		btnClickInviteToGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_inviteBtn);
		// 按身份显示的按钮容器
		layoutOwnerBtns = (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
		layoutmemberBtns = (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
		btnTransferGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
		btnDismissGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
		btnExitGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
		btnSearchChat = (Button)this.findViewById(R.id.groupchat_groupinfo_groupChatHis);
		btnDelChat = (Button)this.findViewById(R.id.main_more_settings_delChat);
		btnClearChat = (Button)this.findViewById(R.id.main_more_settings_clearChat);
		// The pin switch mirrors the stored pin preference directly.
		topToneChkBox.setChecked(PreferencesToolkits.isGroupTopToneOpen(this, groupInfoForInit.getG_id()));
		// Inverted, because the box means "do not disturb": a stored tone-open value of true shows
		// as unchecked.
		msgToneChkBox.setChecked(!PreferencesToolkits.isGroupMsgToneOpen(this, groupInfoForInit.getG_id()));// 加载开关状态
		
		// Needs groupInfoForInit to be set already, since the owner check reads its owner uid.
		refreshButtonsVisible();

		// Loading on create is turned off, so the page renders only what the intent carried;
		// queryData below supplies nothing.
		this.setTitle("查看群信息");
		// 首次进入时，不需要显示加载dialog
		this.setLoadDataOnCreate(false);
		
		// Renders the intent data straight away.
		refreshToView(groupInfoForInit);

		excuteStatesBar();
	}
	
	/**
	 * 刷新按钮是否可见：按钮根据身份（群主或普通成员）显示.
	 */
	private void refreshButtonsVisible()
	{
		// The owner and member button panels are mutually exclusive; exactly one is visible after
		// each call.
		if(this.localUserIsGroupOwner())
		{
			layoutOwnerBtns.setVisibility(View.VISIBLE);
			layoutmemberBtns.setVisibility(View.GONE);
		}
		else
		{
			layoutOwnerBtns.setVisibility(View.GONE);
			layoutmemberBtns.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 本地用户是否是群主（群主拥有：群名称修改权、群成员管理权等）。
	 * 
	 * @return true表示是群主，否则不是
	 */
	private boolean localUserIsGroupOwner()
	{
		// Decided by GroupsProvider.isGroupOwner on the owner uid in groupInfoForInit, so the
		// answer changes once a transfer replaces that object.
		return GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid());
	}

	
	/**
	 * localUserInfo is captured once, when the listeners are installed. The name, notice, invite
	 * and dismiss handlers use that captured copy, while the nickname and clear-chat handlers
	 * fetch the local user again at click time.
	 */
	@Override
	protected void initListeners() {

		// 数据
		final RosterElementEntity localUserInfo = MyApplication.getInstance(this)
				.getIMClientManager().getLocalUserInfo();

		// 监听器
		btnClickOwner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chat settings page for the owner's uid, not for the local user.
				UserChatSettingActivity.runActivity(GroupInfoActivity.this, groupInfoForInit.getG_owner_user_uid());
			}
			
		});
		
		// The row only flips the checkbox; the checkbox listener then saves the preference and
		// shows the toast, so both entry points share one code path.
		btnClickMsgTone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
			}
			
		});
		
		// Android calls this only when the checked state actually changes. Calling setChecked with
		// the same value, as refreshToView does, neither saves nor shows a toast.
		msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked means not muted, so the tone-open preference is stored as true. For
				// example, unticking stores true and shows the "enabled" toast.
				if(!isChecked)
				{
					// 开关表示“免打扰”，所以未勾选时开启消息提醒
					PreferencesToolkits.setGroupMsgToneOpen(GroupInfoActivity.this, true, groupInfoForInit.getG_id());
					WidgetUtils.showToast(GroupInfoActivity.this
							, "已开启：收到本群消息时，APP会用声音和手机通知提醒您。"
							, ToastType.OK);
				}
				else
				{
					PreferencesToolkits.setGroupMsgToneOpen(GroupInfoActivity.this, false, groupInfoForInit.getG_id());
					WidgetUtils.showToast(GroupInfoActivity.this
							, "已关闭：收到本群消息时，APP不会用声音和手机通知提醒您。"
							, ToastType.OK);
				}
				
			}});
		
		btnClickTopTone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				topToneChkBox.setChecked(!topToneChkBox.isChecked());
			}
		});
		
		
		// Pinning updates two places: the per-group preference that initViews reads, and the alarm
		// entry's always-top flag for the group-chat message type, which the conversation list
		// uses.
		topToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					// 9：群聊类型的alarm
					PreferencesToolkits.setGroupTopToneOpen(GroupInfoActivity.this, true, groupInfoForInit.getG_id());
					MyApplication.getInstance(GroupInfoActivity.this)
						.getIMClientManager().getAlarmsProvider().setAlwaysTopById(GroupInfoActivity.this,true,groupInfoForInit.getG_id(),AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE);
					WidgetUtils.showToast(GroupInfoActivity.this
							, "已开启：群消息将置顶。"
							, ToastType.OK);
				}
				else
				{
					PreferencesToolkits.setGroupTopToneOpen(GroupInfoActivity.this, false, groupInfoForInit.getG_id());
					MyApplication.getInstance(GroupInfoActivity.this)
					.getIMClientManager().getAlarmsProvider().setAlwaysTopById(GroupInfoActivity.this,false,groupInfoForInit.getG_id(),AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE);
					WidgetUtils.showToast(GroupInfoActivity.this
							, "已关闭：群消息不置顶。"
							, ToastType.OK);
				}
			}
			
		});
		
		
		// This button lives outside the owner panel, so ownership is checked here at click time.
		btnClickGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 非群主，不能修改群名称
				if(!GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()))
				{
					WidgetUtils.showToast(GroupInfoActivity.this, "只有群主可以修改群名称!", ToastType.WARN);
					return;
				}
				
				LayoutInflater inflater = getLayoutInflater();
				// Inflates a fresh edit layout each time, prefilled with the current name.
				final View layout = inflater.inflate(
						R.layout.groupchat_groupinfo_edit_gname,
						(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_gname_LL));
				final EditText groupNameView = (EditText) layout
						.findViewById(R.id.groupchat_groupinfo_edit_gnameView);
				groupNameView.setText(groupInfoForInit.getG_name());

				// 生成一个Builder对象
				new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle("群名称").setView(layout)
						.setPositiveButton($$(R.string.general_save),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// The emptiness check runs on the raw text, but the change
										// check compares the trimmed text. For example, "Team "
										// against the current "Team" counts as unchanged, and no
										// request is sent.
										if (!CommonUtils
												.isStringEmpty(groupNameView
														.getText().toString())) {
											// 名称有改再修改
											if (!groupInfoForInit.getG_name()
													.equals(groupNameView
															.getText()
															.toString().trim())) {
												// Argument order must match the IS_CHANGE_GROUP_NAME
												// branch: action, new name, group id, editor uid,
												// editor nickname. The untrimmed text is what gets
												// sent.
												new BaseDataEditAsyncTask()
														.execute(
																IS_CHANGE_GROUP_NAME,
																groupNameView.getText().toString(),
																groupInfoForInit.getG_id(),
																localUserInfo.getUser_uid(),
																localUserInfo.getNickname());
											}
										} else
											Toast.makeText(
													GroupInfoActivity.this,
													"群名称不能为空!",
													Toast.LENGTH_LONG).show();
									}
								})
						.setNegativeButton($$(R.string.general_cancel),
								null).show();
			}
		});
		
		//  群成员昵称
		btnClickNickNameInGroup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(
						R.layout.groupchat_groupinfo_edit_nickname_in_group,
						(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
				final EditText nicknameView = (EditText) layout
						.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
				// Prefills the dialog with the stored in-group nickname, not with the display
				// fallback that refreshToView shows.
				nicknameView.setText(groupInfoForInit.getNickname_ingroup());

				// 生成一个Builder对象
				new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle("\"我\"的群昵称").setView(layout)
						.setPositiveButton($$(R.string.general_save),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 再次获取本地用户信息
										RosterElementEntity _localUserInfo = MyApplication.getInstance(GroupInfoActivity.this)
												.getIMClientManager().getLocalUserInfo();
										// Submits only when a local user exists, the entity
										// already holds a nickname, and the trimmed input differs
										// from it. Otherwise the dialog just closes without a
										// request.
										if (_localUserInfo != null
												&& groupInfoForInit.getNickname_ingroup() != null)
										{
											if(!groupInfoForInit.getNickname_ingroup().equals(nicknameView.getText().toString().trim()))
											{
												// Four arguments, in the order the
												// IS_CHANGE_MY_NICKNAME_IN_GROUP branch reads them:
												// action, nickname, group id, own uid.
												new BaseDataEditAsyncTask()
												.execute(
														IS_CHANGE_MY_NICKNAME_IN_GROUP,
														nicknameView
																.getText()
																.toString(),
														groupInfoForInit.getG_id(),
														_localUserInfo
																.getUser_uid());
											}
										}
										
									}
								})
						.setNegativeButton($$(R.string.general_cancel),
								null).show();
			}
			
		});
		
		// 群公告的查看与编辑（仅群主可编辑）
		layoutNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Owners always get through. Non-owners get through only when a notice exists, so
				// they can read it. For example, a non-owner on a group with no notice gets the
				// warning toast instead of a dialog.
				if(!GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()) // 非owner
						&& CommonUtils.isStringEmpty(groupInfoForInit.getG_notice()) //无内容
				)
				{
					WidgetUtils.showToast(GroupInfoActivity.this, "只有群主可以编辑群公告!", ToastType.WARN);
					return;
				}
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(
						R.layout.groupchat_groupinfo_edit_notice,
						(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_notice_LL));
				ViewGroup _updateUserInfoLayout = (ViewGroup) layout
						.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
				ImageView _lastEditAvatarView = (ImageView) layout
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
				TextView _lastEditNameView = (TextView) layout
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
				TextView _lastEditTimeView = (TextView) layout
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);
				final EditText _noticeEdit = (EditText) layout
						.findViewById(R.id.groupchat_groupinfo_edit_noticeView);
				// Only the owner check feeds this flag; it decides both whether the field is
				// editable and which dialog is shown.
				boolean ownerOrSuperManage = GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid());
				// The last-editor row (avatar, nickname, time) appears only when the entity
				// records who last changed the notice.
				if (CommonUtils.isStringEmpty(groupInfoForInit.getG_notice_updateuid())) {
					// 没有公告修改信息时收回显示
					_updateUserInfoLayout.setVisibility(View.GONE);
				} else {
					// 有公告修改信息时，展开显示
					ShowUserAvatar _showUserAvatar = new ShowUserAvatar(GroupInfoActivity.this, 
							groupInfoForInit.getG_notice_updateuid(),
							_lastEditAvatarView, true, 90, 90);
					_showUserAvatar.showCahedAvatar();
					_lastEditNameView.setText(groupInfoForInit.getG_notice_updatenick());
					_lastEditTimeView.setText(groupInfoForInit.getG_notice_updatetime());
				}
				if (ownerOrSuperManage) {
					_noticeEdit.setEnabled(true);
				} else {
					// 不是群主，则不能编辑但可以查看
					_noticeEdit.setEnabled(false);
				}
				_noticeEdit.setText(groupInfoForInit.getG_notice());
				
				// Only owners get a save button; non-owners get a read-only dialog with cancel
				// only.
				if (ownerOrSuperManage) {
					// 生成一个Builder对象
					new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle("群公告")
							.setView(layout)
							// 保存按钮
							.setPositiveButton($$(R.string.general_save),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Saves only when the local user exists, the current
											// notice is non-null, and the trimmed input differs
											// from it.
											if (localUserInfo != null
													&& groupInfoForInit.getG_notice() != null
													&& !groupInfoForInit.getG_notice().equals(
																_noticeEdit.getText().toString()
																	.trim()
														)
												) {
												// Unlike the name change, the editor uid comes
												// before the group id here, to match how the
												// IS_CHANGE_GROUP_NOTICE branch reads params[2] and
												// params[3].
												new BaseDataEditAsyncTask()
														.execute(
																IS_CHANGE_GROUP_NOTICE,
																_noticeEdit.getText().toString(),
															localUserInfo.getUser_uid(),
															groupInfoForInit.getG_id());
											}
										}
									}).setNegativeButton($$(R.string.general_cancel),
									null).show();
				} else {
					// 生成一个Builder对象
					new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle("群公告")
							.setView(layout)
							// 只读查看，不显示保存按钮
							.setPositiveButton(null, null)
							.setNegativeButton($$(R.string.general_cancel),
									null).show();
				}
			}

		});
		
		// 查看群成员（1：查看模式）
		btnClickMembers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the member page with mode 1 and the owner flag. A RESULT_OK return carries
				// the new member count, which onActivityResult applies.
				Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this
						, 1
						, groupInfoForInit.getG_id()
						, GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()));
				GroupInfoActivity.this.startActivityForResult(
						intent
						, REQUEST_CODE_FOR_VIEW_MEMBERS);
			}
			
		});
		
		// 邀请新群成员
		btnClickInviteToGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 先查询当前群的成员列表
				new QueryGroupMemberAsyncTask().execute(0, "", groupInfoForInit.getG_id()
						, localUserInfo.getUser_uid(), localUserInfo.getNickname());
			}	
		});
		
		// 点击“退群”按钮
		btnExitGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The confirmation warns that the group's chat records will be deleted.
				new AlertDialog.Builder(GroupInfoActivity.this)
					.setTitle($$(R.string.general_prompt))
					.setMessage("一旦退群，与此群有关的聊天记录都会被删除，确认退群吗？")
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							
							// Ownership is re-checked at confirm time: an owner is told to dismiss
							// the group instead of quitting.
							if(!localUserIsGroupOwner())
							{
								// Only the action constant is passed; the quit branch takes the
								// group and user from fields.
								new BaseDataEditAsyncTask().execute(OPR_QUIT_GROUP);
							}
							else
							{
								WidgetUtils.showToast(GroupInfoActivity.this, "您是本群群主，请使用\"解散本群\"!", ToastType.WARN);
							}
						}
					})
				    .setNegativeButton($$(R.string.general_cancel), null).show();
			}
			
		});
		
		// 点击“解散群”按钮
		btnDismissGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dismiss button sits in the owner-only panel, but ownership is checked again
				// here as well.
				if(!localUserIsGroupOwner()) // 保险起见，不是群主，不允许发起此解散
				{
					WidgetUtils.showToast(GroupInfoActivity.this, "只有群主才能解散群!", ToastType.WARN);
					return;
				}
				
				// With no local user, the click does nothing and shows no message.
				if(localUserInfo != null)
				{
					new AlertDialog.Builder(GroupInfoActivity.this)
					.setTitle($$(R.string.general_prompt))
					.setMessage("一旦解散群，所有与此群有关的记录都会被删除，确认解散吗？")
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// Argument order matches the OPR_DISMISS_GROUP branch. The nickname is
							// resolved through getMyNickNameInGroup, the same call refreshToView
							// uses to display it.
							new BaseDataEditAsyncTask().execute(OPR_DISMISS_GROUP
									, localUserInfo.getUser_uid()
									, GroupsProvider.getMyNickNameInGroup(GroupInfoActivity.this, groupInfoForInit.getNickname_ingroup())
									, groupInfoForInit.getG_id()
									, groupInfoForInit.getG_name());
						}
					})
				    .setNegativeButton($$(R.string.general_cancel), null).show();
				
				}
			}
			
		});
		
		// 群转让（3：转让模式）
		btnTransferGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reuses the member page in transfer mode; a RESULT_OK return carries the updated
				// group to onActivityResult.
				Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this
						, GroupMemberActivity.USED_FOR_TRANSFER
						, groupInfoForInit.getG_id()
						, GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()));
				GroupInfoActivity.this.startActivityForResult(
						intent
						, REQUEST_CODE_FOR_TRANSFER);
			}
			
		});
		
		// 群聊天信息查询
		btnSearchChat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GroupInfoActivity.this.startActivity(IntentFactory.createGroupChatIntent(GroupInfoActivity.this));
			}
			
		});
		
		//删除对话
		btnDelChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes only the group's alarm entry; stored history is left in place, unlike
				// the clear-chat button below.
				MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().
					 getAlarmsProvider().removeGroupChatMessageAlarm(groupInfoForInit.getG_id());
				
				WidgetUtils.showToast(GroupInfoActivity.this, "已经删除对话",
						 ToastType.OK);
			}
		});
		
		
		//清空聊天记录
		btnClearChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RosterElementEntity _localUserInfo = MyApplication.getInstance(GroupInfoActivity.this)
						.getIMClientManager()
						.getLocalUserInfo();
				// The stored history deletes are keyed by local uid and group id, so they run only
				// when a local user is available.
				if (_localUserInfo != null) { 
					// Clears the alarm history rows for this user and group.
					AlarmsHistoryTable alarmsTable = AlarmsHistoryTable.getInstance(GroupInfoActivity.this);
					alarmsTable.open();
					alarmsTable.deleteHistoryForGroupChat(_localUserInfo.getUser_uid(),groupInfoForInit.getG_id());
					
					// Then clears the persisted group chat messages for the same user and group.
					GroupChatHistoryTable gcTable = GroupChatHistoryTable.getInstance(GroupInfoActivity.this);
					gcTable.open();
					gcTable.deleteHistory(_localUserInfo.getUser_uid(), groupInfoForInit.getG_id());
					gcTable.close();
				}
				
				// In-memory messages and the alarm entry are removed even when no local user was
				// found, so the open state still empties.
				MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().
				getGroupsMessagesProvider().removeMessage(groupInfoForInit.getG_id());

				MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().
				 getAlarmsProvider().removeGroupChatMessageAlarm(groupInfoForInit.getG_id());
				
				WidgetUtils.showToast(GroupInfoActivity.this, "已经清空聊天记录",
						 ToastType.OK);
			}
		});
		
	}

	/**
	 * Accepts only a GroupEntity; anything else, including null, shows a parameter-error dialog
	 * and changes no view.
	 */
	@Override
	protected void refreshToView(Object data) {
		
		if(data != null && data instanceof GroupEntity)
		{
			GroupEntity group = (GroupEntity)data;
			// 名称
			viewGroupName.setText(group.getG_name());
			// 群主
			viewOwnerName.setText(group.getG_owner_name());
			// 本人在群内的昵称
			viewNickNameInGroup.setText(GroupsProvider.getMyNickNameInGroup(GroupInfoActivity.this, group.getNickname_ingroup()));
			// 群消息提醒开关显示
			msgToneChkBox.setChecked(!PreferencesToolkits.isGroupMsgToneOpen(GroupInfoActivity.this, group.getG_id()));
			
			// 群公告
			boolean bNull = CommonUtils.isStringEmpty(group.getG_notice(), true);

			// An empty notice shows a gray prompt inviting the owner to set one; otherwise the
			// notice text is shown in the sky-blue color.
			viewNotice.setText(bNull?"还没有设置公告，群主可点击进行设置!":group.getG_notice());
			viewNotice.setTextColor(bNull?this.getResources().getColor(R.color.medium_gray2)
					: this.getResources().getColor(R.color.text_bluesky1));

			
			// 群成员人数显示
			viewMembers.setText((group.getG_member_count())+"人");

			/*
			 * 如果本地用户是群主，则做如下功能显示
			 */
			if (localUserIsGroupOwner()) {
					// 群主拥有“管理群成员”的权限
					btnClickMembers.setText("管理群员");
			} 
			// 本地用户只是普通成员
			else 
			{
				// Non-owners see the view label; owners see the manage label.
				btnClickMembers.setText("查看群员");
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GroupInfoActivity.this);
			builder.setTitle("提示")
				.setMessage("参数异常，请退出后再试！")
				.setPositiveButton($$(R.string.general_ok),	  null).show();
		}
	}

	/**
	 * Supplies no data. The group shown comes only from the intent, from this page's own tasks and
	 * from returned results.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}
	
	/**
	 * 操作群资料信息的异步线程。
	 */
	protected class BaseDataEditAsyncTask extends
			DataLoadingAsyncTask<Object, Integer, DataFromServer> {
		/**
		 * 具体的业务操作标识常量，参见本类中以"IS_CHANGE_"和"OPR_"开头的所有常量值。
		 */
		private int sysActionConst = 0;
		/**
		 * 本次操作中的数据参数对象
		 */
		private Object[] params = null;
		/**
		 * Local user captured at construction; the quit branch and the notice post step read it.
		 */
		private RosterElementEntity localUser = null;

		/**
		 * 默认构造函数。
		 */
		public BaseDataEditAsyncTask() {
			// Shows the submitting prompt while the task runs.
			super(GroupInfoActivity.this, $$(R.string.general_submitting));
			localUser = MyApplication.getInstance(GroupInfoActivity.this)
					.getIMClientManager().getLocalUserInfo();
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// Saved for onPostExecuteImpl, which reads params[1] as the new name, nickname or
			// notice.
			this.params = params;

			// params[0] must be an Integer; it is unboxed here and kept for the post step.
			sysActionConst = (Integer) params[0];
			// 本次操作是修改群名称吗？
			if (sysActionConst == IS_CHANGE_GROUP_NAME) {
				// 参数说明：
				// params[0]是：IS_CHANGE_GROUP_NAME
				// params[1]是：群名称字符串
				// params[2]是：群的id
				// params[3]是：更新人的id
				// params[4]是：更新人的昵称
				return HttpRestHelper.submitGroupNameModifiyToServer(
						/*群名称*/		(String)params[1], 
						/*修改的群id*/	(String)params[2],
						/*修改人id*/	(String)params[3],
						/*修改人昵称*/	(String)params[4]);
			} else if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
				// 参数说明：
				// params[0]是：IS_CHANGE_MY_NICKNAME_IN_GROUP
				// params[1]是：在本群的名称字符串
				// params[2]是：群id
				// params[3]是：本人的id
				return HttpRestHelper
						.submitGroupNickNameModifiyToServer(
								/*昵称*/		(String) params[1],
								/*修改的群id */  (String) params[2],
								/* 本人用户id*/	(String) params[3]);
			} else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
				// 参数说明：
				// params[0]是：IS_CHANGE_GROUP_NOTICE
				// params[1]是：群公告字符串
				// params[2]是：修改人的id
				// params[3]是：群id
				return HttpRestHelper
						.submitGroupNoticeModifiyToServer(
								/*公告*/		(String) params[1],
								/*修改人id */	(String) params[2], 
								/*修改的群id */  (String) params[3]);
			}
			// 用户点击“退群”按钮
			// 参数说明：
			// params[0]是：OPR_QUIT_GROUP
			else if (sysActionConst == OPR_QUIT_GROUP && !localUserIsGroupOwner() && localUser != null) {
				
				// Builds a one-row list of group id, user uid and nickname, which is sent along
				// with the quit request.
				ArrayList<ArrayList> groupToDel = new ArrayList<ArrayList>();
				ArrayList<String> row = new ArrayList<String>();
				row.add(groupInfoForInit.getG_id());
				row.add(localUser.getUser_uid());
				row.add(localUser.getNickname());
				groupToDel.add(row);
				
				return HttpRestHelper.submitDeleteOrQuitGroupToServer(
						/*修改人id */		localUser.getUser_uid(), 
						/*修改人昵称 */		localUser.getNickname(), 
						/*修改的群id*/	groupInfoForInit.getG_id() , 
						/*修改的群名称*/ 	groupInfoForInit.getG_name(),
						groupToDel);
			}
			// 群主主动解散群动作
			else if(sysActionConst == OPR_DISMISS_GROUP)
			{
				// Ownership is re-checked in the background; a non-owner falls through to the
				// failure result below.
				if(localUserIsGroupOwner())
				{
					// 参数说明：
					// params[0]是：sysActionConst == OPR_DISMISS_GROUP
					// params[1]是：群主用户id
					// params[2]是：群主昵称
					// params[3]是：待解散的群id
					// params[4]是：待解散的群名称
					return HttpRestHelper.submitDismissGroupToServer(
					        /*修改人id */   (String)params[1], 
					        /*修改人昵称 */   (String)params[2],
					        /*修改的群id*/    (String)params[3],
					        /*修改的群名称*/    (String)params[4]);
				}
			}
			
			// Failure result for any unmatched action or failed guard, such as a quit by the
			// owner, a quit with no local user, or a dismiss by a non-owner.
			DataFromServer dfs = new DataFromServer();
			dfs.setSuccess(false);
			return dfs;
		}

		/**
		 * Interprets the result as a status string: "1" is success. For notice and dismiss, "2"
		 * means the user is no longer the owner; anything else is a generic failure.
		 */
		@Override
		protected void onPostExecuteImpl(Object o) {
			String status = (String)o;
			boolean result = "1".equals(status);
			
			// Default toast text; the branches below may replace it or clear it.
			String updateOrFailInfo = result? $$(R.string.user_info_update_success):$$(R.string.general_faild);
			String extraInfo = updateOrFailInfo;
			if (result) {
				if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
					// The name, nickname and notice branches apply the new value from params[1] to
					// groupInfoForInit, so the page does not need a reload.
					groupInfoForInit.setNickname_ingroup((String)params[1]);
				} else if (sysActionConst == IS_CHANGE_GROUP_NAME) {
					// After a rename, the alarm entry and a local system message in the group chat
					// are both updated to the new name.
					groupInfoForInit.setG_name((String) params[1]);
					// Alarms中也要更新聊天名称，免得再刷新列表时又显示以前老的名称
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider()
						.updateGroupChatName(
							// 群id
							groupInfoForInit.getG_id()
							// 更新为新的群名称
							, groupInfoForInit.getG_name());
					
					// 群聊天信息中的一些系统消息
					GChatDataHelper.addSystemInfo_groupNameChangedForLocalUser(GroupInfoActivity.this, groupInfoForInit.getG_id(), groupInfoForInit.getG_name());

				} else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
					groupInfoForInit.setG_notice((String) params[1]);
		
					// Records the local user as the last notice editor, with the current time
					// formatted to minute precision, so the notice dialog can show it without a
					// server fetch.
					groupInfoForInit.setG_notice_updateuid(localUser.getUser_uid());
					groupInfoForInit.setG_notice_updatenick(localUser.getNickname());
					groupInfoForInit.setG_notice_updatetime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm").format(new Date()));
				}
				else if(sysActionConst == OPR_DISMISS_GROUP || sysActionConst == OPR_QUIT_GROUP)
				{
					// After a quit or dismiss, the group's alarm entry is removed and the group is
					// dropped from the cached group list by its index.
					IMClientManager manager = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager();
					// 把此群的消息通知“关掉”
					manager.getAlarmsProvider().removeGroupChatMessageAlarm(groupInfoForInit.getG_id());
					// 将群从数据缓存中删除
					manager.getGroupsProvider().remove(manager.getGroupsProvider().getIndex(groupInfoForInit.getG_id()), true);				
				}
				
				// Every success then pushes the entity to GroupsProvider so other screens see the
				// new values.
				MyApplication.getInstance(GroupInfoActivity.this)
						.getIMClientManager().getGroupsProvider()
						.updateGroup(groupInfoForInit);
				
				// Re-applies the role panels and labels before any finish, toast or follow-up
				// dialog.
				refreshDatas();
				
				// Returns result code 901 for a dismiss and 902 for a quit, then closes the page
				// so the caller can react.
				if(sysActionConst == OPR_DISMISS_GROUP)
				{
					extraInfo = "此群已被您成功解散！";
					// 设置返回码
					GroupInfoActivity.this.setResult(RESULT_CODE_FOR_DISMISS_GROUP);
					
					// 群解散成功后返回上级activity
					activityFinish();
				}
				else if(sysActionConst == OPR_QUIT_GROUP)
				{
					extraInfo = "您已退出此群！";
					// 退群
                    GroupInfoActivity.this.setResult(RESULT_CODE_FOR_QUIT_GROUP);
                    
					// 退群成功后返回上级activity
                    activityFinish();
				}
				else if(sysActionConst == IS_CHANGE_GROUP_NOTICE)
				{
					// After a successful notice edit with non-empty text, the owner is offered to
					// broadcast it to all members.
					final String fullNoticeContent = (String) params[1];
					if(!CommonUtils.isStringEmpty(fullNoticeContent, true))
					{
						// 构造一个Builder对象
						new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle("通知确认")
							.setMessage("该公告已修改成功，是否通知全部群成员？")
							// 确定按钮
							.setPositiveButton("通知", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// 发送公告给群成员
									String noticeMessage = "@所有人" + "\n【群公告】" 
											+ CommonUtils.truncString(fullNoticeContent, 450);
									GMessageHelper.sendPlainTextMessageAsync(GroupInfoActivity.this, groupInfoForInit.getG_id()
											, noticeMessage, new Observer() {
										// The page closes only after the send reports back;
										// choosing "no" leaves the page open.
										@Override
										public void update(Observable o, Object arg) {
											
											// 公告群发完成后，返回上页面
											activityFinish();
										}
									});
								}
							}).setNegativeButton($$(R.string.general_no), null)
									.show();
						
						// Cleared so that no toast competes with the confirmation dialog.
						extraInfo = null;
					}
				}
			} else {
				// Only notice and dismiss distinguish status "2"; every other failure keeps the
				// generic failure text.
				if (sysActionConst == IS_CHANGE_GROUP_NOTICE && "2".equals(status)) {
					extraInfo = "您已不是群主，本次修改失败！";
				} else if (sysActionConst == OPR_DISMISS_GROUP && "2".equals(status)) {
					extraInfo = "您已不是群主，本次解散群失败！";
				}

			}
			
			// Success toasts use the OK style and failures the WARN style; a null text skips the
			// toast.
			if (extraInfo != null) {
				if (result)
					WidgetUtils.showToast(GroupInfoActivity.this, extraInfo
							, ToastType.OK);
				else
					WidgetUtils.showToast(GroupInfoActivity.this, extraInfo
							, ToastType.WARN);
			}
		}
		
		private void activityFinish()
		{
			// Used for dismiss and quit, and after the notice broadcast completes.
			GroupInfoActivity.this.finish();
		}
	}

	/**
	 * 通用的页面数据刷新操作.
	 */
	private void refreshDatas() {
		// Visibility runs first, so the role panels match the current owner before the labels are
		// redrawn.
		this.refreshButtonsVisible();
		this.refreshToView(groupInfoForInit);
	}

	/**
	 * 查询群成员列表（用于邀请新成员时排除已有成员）的异步任务线程。
	 *
	 */
	protected class QueryGroupMemberAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Members parsed from the server reply; only their uids are used.
		 */
		ArrayList<GroupMemberEntity> staticListData = null;
		private RosterElementEntity localUser = null;

		/**
		 * Uses the same submitting prompt as the edit task.
		 */
		public QueryGroupMemberAsyncTask()
		{
			super(GroupInfoActivity.this, $$(R.string.general_submitting));
			localUser = MyApplication.getInstance(GroupInfoActivity.this)
					.getIMClientManager().getLocalUserInfo();
		}
		
		@Override
		protected DataFromServer doInBackground(Object... objects) 
		{
			// Queries by the group id in groupInfoForInit; the execute arguments are not read.
			return HttpRestHelper.submitGetGroupMembersListFromServer(groupInfoForInit.getG_id());
		}
		
		@Override
		protected void onPostExecuteImpl(Object o) 
		{
			// 服务器端返回的数据先从json转object对象先
			staticListData = HttpRestHelper.parseGetGroupMembersListFromServer((String)o);
			
			// Collects each member uid and joins the list with commas. For example, members u1 and
			// u2 become "u1,u2", which the invite page uses to exclude existing members.
			ArrayList<String> existMember = new ArrayList<String>();
			for(GroupMemberEntity user : staticListData)
			{
				existMember.add(user.getUser_uid());
			}
			// 打开邀请群成员页面
			startActivityForResult(IntentFactory.addGroupChatIntent(
					GroupInfoActivity.this
					, REQUEST_CODE_FOR_INVITE_MEMBERS
					, groupInfoForInit.getG_id()
					, GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid())
					, StringUtils.listToString(existMember, ',')), REQUEST_CODE_FOR_INVITE_MEMBERS);
		}

		private void activityFinish()
		{
			GroupInfoActivity.this.finish();
		}
	}

	/**
	 * Handles results from the member, invite and transfer pages launched here; any other request
	 * code is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			// 查看群成员页面返回的结果
			case REQUEST_CODE_FOR_VIEW_MEMBERS:
			// 群成员邀请界面返回的结果
			case REQUEST_CODE_FOR_INVITE_MEMBERS:
				// Only a RESULT_OK return is applied; its data must carry the member count extra.
				if (resultCode == RESULT_OK) 
				{
					// The count arrives as a string and is stored unchanged, then shown by
					// refreshToView with the 人 suffix.
					String currentGroupMemberCount = data.getStringExtra("__currentGroupMemberCount__");
					// 以新群成员人数刷新本界面相应属性
					groupInfoForInit.setG_member_count(currentGroupMemberCount);
					// 所有内容都刷新到（本地）界面
					this.refreshDatas();
				}
			break;	
			
			case REQUEST_CODE_FOR_TRANSFER: 
				if (resultCode == RESULT_OK) 
				{
					// The transfer page returns the whole updated group. Replacing
					// groupInfoForInit makes refreshDatas re-run the owner check against the new
					// owner uid, so the panels and labels follow the transfer.
					GroupEntity updatedGroupInfo = (GroupEntity) data.getSerializableExtra("__updatedGroupInfo__");
					if(updatedGroupInfo != null)
					{
						// 以新群信息刷新本界面相应属性
						groupInfoForInit = updatedGroupInfo;
						// 所有内容都刷新到（本地）界面
						this.refreshDatas();
					}
				}
			break;
			default:
				// Unknown request codes are only logged.
				Log.d(TAG, "!!! onActivityResult-> requestCode=" + requestCode);
		}
	}
}
