/*
 * Shows the chat settings for one contact, identified by the id passed under "PARA_DATA". The
 * screen has a header with the contact's photo, name, sex, job title and major, switches for
 * muting notifications and pinning the chat, and actions to clear the chat history or remove the
 * conversation entry. The header data comes from the presenter through onRefresh and
 * onRefreshSuccess; a failed load shows a toast and finishes, as the profile screen does. The
 * switches read their start state from per-contact preferences and write changes back to them, and
 * the pin switch also updates the alarms provider. Tapping the avatar row opens the full profile
 * for the same id.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.UserChatSettingPresenter;
import com.albelio.assistant.ui.view.UserChatSettingView;
import com.albelio.assistant.util.StringUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

public class UserChatSettingActivity extends BaseActivity<UserChatSettingView, UserChatSettingPresenter>
        implements UserChatSettingView {


    @Bind(R.id.rlSearchCaht)
    RelativeLayout rlSearchCaht;
    @Bind(R.id.rlMsg)
    RelativeLayout rlMsg;
    @Bind(R.id.rlChatTop)
    RelativeLayout rlChatTop;
    @Bind(R.id.rlClear)
    RelativeLayout rlClear;
    @Bind(R.id.rldelchat)
    RelativeLayout rldelchat;
    @Bind(R.id.user_setting_msg_switch)
    CheckBox user_setting_msg_switch;
    @Bind(R.id.user_setting_top_switch)
    CheckBox user_setting_top_switch;
    @Bind(R.id.user_info_avatarRL)
    LinearLayout user_info_avatarRL;

    @Bind(R.id.roster_list_avatarView)
    ImageView roster_list_avatarView;
    @Bind(R.id.tv_nickname)
    TextView etNickName;
    @Bind(R.id.tv_jobTitleName)
    TextView etJobTitleName;
    @Bind(R.id.tv_sex)
    TextView etSex;
    @Bind(R.id.tv_majorName)
    TextView etmajorName;

    private UserBean mBean;
    /**
     * Contact id read in init. It keys every preference, history deletion and alarm update below,
     * so it must be set before any of them run.
     */
    private String mId;
    /**
     * Starts the screen for result with request code 1, so it needs an Activity rather than a
     * plain Context; the caller gets that code back in its own onActivityResult.
     */
    public static void runActivity(Activity activity, String id){
        Intent intent = new Intent(activity, UserChatSettingActivity.class);
        intent.putExtra("PARA_DATA", id);
        activity.startActivityForResult(intent,1);
    }

    @Override
    protected UserChatSettingPresenter createPresenter() {
        return new UserChatSettingPresenter();
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.user_info_titleBar;
        mId = getIntent().getStringExtra("PARA_DATA");
    }

    @Override
    public void initData() {
onRefresh();
    }

    @Override
    public void initViews() {
        setTitle("个人资料");
        // The pin switch shows the stored flag as it is.
        user_setting_top_switch.setChecked(PreferencesToolkits.isFriendTopToneOpen(this, mId));
        // The mute switch is inverted: it is checked when the stored message tone is off, so a
        // contact with tones open shows an unchecked switch.
        user_setting_msg_switch.setChecked(!PreferencesToolkits.isFriendMsgToneOpen(this, mId));

        excuteStatesBar();
    }

    @Override
    public void initListener() {
        user_info_avatarRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserChatInfoActivity.runActivity(UserChatSettingActivity.this,mId);
            }
        });
        rlSearchCaht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is deleted only when a local user is known, because both tables are
                // cleared by that user's uid together with the contact id.
                RosterElementEntity localUserInfo = MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getLocalUserInfo();
                if(localUserInfo != null)
                {
                    /** 本地历史消息记录清除 */
                    AlarmsHistoryTable aht = AlarmsHistoryTable.getInstance(UserChatSettingActivity.this);
                    aht.open();
                    aht.deleteHistoryForFriendChat(localUserInfo.getUser_uid(), mId);

                    ChatHistoryTable cht = ChatHistoryTable.getInstance(UserChatSettingActivity.this);
                    cht.open();
                    cht.deleteHistory(localUserInfo.getUser_uid(), mId);
                    cht.close();
                }
                /** 同步更新内存中离线消息列表 */
                MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getMessagesProvider().removeMessage(mId);
                // Together with the message removal just above, this runs even when no local user
                // is known, so the conversation entry is dropped whether or not the stored history
                // was deleted.
                MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getAlarmsProvider().removeFriendChatMessageAlarm(mId);
                WidgetUtils.showToast(UserChatSettingActivity.this,"已经清空聊天记录", WidgetUtils.ToastType.OK);


            }
        });
        rldelchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting the conversation makes only the same alarms-provider call that ends the
                // clear action; the history tables are left untouched.
                MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getAlarmsProvider().removeFriendChatMessageAlarm(mId);
                WidgetUtils.showToast(UserChatSettingActivity.this,"已经删除对话", WidgetUtils.ToastType.OK);

            }
        });
        rlMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row toggles the checkbox through performClick, which fires its
                // change listener, so the row and the box act as one switch.
                user_setting_msg_switch.performClick();
            }
        });
        rlChatTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_setting_top_switch.performClick();
            }
        });
        user_setting_msg_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked means notifications on. The tone flag is stored as the opposite of the
                // box: unchecking writes true and checking writes false, which matches how
                // initViews reads it.
                if(!isChecked)
                {
                    PreferencesToolkits.setFriendMsgToneOpen(UserChatSettingActivity.this, true, mId);
                    WidgetUtils.showToast(UserChatSettingActivity.this,"已开启：APP会用声音和手机通知提醒您。", WidgetUtils.ToastType.OK);

                }
                else
                {
                    PreferencesToolkits.setFriendMsgToneOpen(UserChatSettingActivity.this, false, mId);
                    WidgetUtils.showToast(UserChatSettingActivity.this,"已关闭：APP不会用声音和手机通知提醒您。", WidgetUtils.ToastType.OK);
                }
            }
        });

        user_setting_top_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pinning is written both to preferences, which initViews reads next time, and to
                // the alarms provider, so the chat entry's top flag is updated as well.
                if(isChecked)
                {
                    PreferencesToolkits.setFriendTopToneOpen(UserChatSettingActivity.this, true, mId);
                    MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getAlarmsProvider().setAlwaysTopById(UserChatSettingActivity.this, true, mId, AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE);
                    WidgetUtils.showToast(UserChatSettingActivity.this,"已开启：消息将置顶。", WidgetUtils.ToastType.OK);
                }
                else
                {
                    PreferencesToolkits.setFriendTopToneOpen(UserChatSettingActivity.this, false, mId);
                    MyApplication.getInstance(UserChatSettingActivity.this).getIMClientManager().getAlarmsProvider().setAlwaysTopById(UserChatSettingActivity.this, false, mId, AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE);
                    WidgetUtils.showToast(UserChatSettingActivity.this,"已关闭：消息不置顶。", WidgetUtils.ToastType.OK);
                }
            }
        });
    }

    @Override
    public void showProgress(String message) {
        showWaitingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }

    public void onRefresh() {
            mPresenter.getSelectEmp(mId);
    }

    /**
     * Fills only the header views; the contact details and tags shown on the profile screen are
     * not shown here.
     */
    @Override
    public void onRefreshSuccess(UserBean data) {

        mBean=data;
        if(mBean!=null){
            etNickName.setText(""+mBean.getFullName());
            etJobTitleName.setText(""+mBean.getJobTitleName());
            if(StringUtils.isEmpty(mBean.getJobTitleName())){
                etJobTitleName.setVisibility(View.GONE);
            }
            etmajorName.setText(""+mBean.getMajorName());
            // Same normalization as the profile screen: "W" shows 女, "m" shows 男, and other values
            // appear lowercased and trimmed.
            String sex=(mBean.getSex()+"").toLowerCase().trim();
            if(sex.equals("w")){
                sex="女";
            }else if(sex.equals("m")){
                sex="男";

            }
            etSex.setText(sex);
            Glide
                    .with(this)
                    .load(mBean.getImageUrl())
                    .crossFade()
                    .into(roster_list_avatarView);

        }

    }

    @Override
    public void onRefreshFail(String msg) {
        // A failed load closes the settings screen after showing the error.
        WidgetUtils.showToast(this,msg, WidgetUtils.ToastType.ERROR).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }



    @Override
    protected int provideContentViewId() {
        return R.layout.activity_user_chat_setting;
    }
}
