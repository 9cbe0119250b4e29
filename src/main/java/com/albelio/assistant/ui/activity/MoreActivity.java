/*
 * Runs the settings page of the portal's More tab. It shows the signed-in user's name, WeChat id,
 * phone and account with a cached avatar, and keeps two on/off choices, message tone and auto
 * login, in preferences. It opens web pages for net disk, payroll, about and help, logs out, and
 * checks for a newer APK. createPresenter, provideContentViewId and init supply the presenter,
 * layout and title bar id to the base activity. onRefresh asks the presenter for the user's data
 * and draws the avatar, onRefreshSuccess fills the text views from a UserBean, and coming back
 * from the detail screen with request code 1 runs onRefresh again.
 */
package com.albelio.assistant.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.eva.android.AutoUpdateDaemon;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.MorePresenter;
import com.albelio.assistant.ui.view.MoreView;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.Observable;
import java.util.Observer;

/**
 * @desction: 类的描述:门户-更多-设置界面
 */
public class MoreActivity extends BaseActivity<MoreView, MorePresenter> implements MoreView {
    /**
     * Log tag used by the version check. It is a public instance field, so the inner task reads it
     * through the enclosing activity.
     */
    public String TAG = "MoreActivity";
    /**
     * Holds the last UserBean given to onRefreshSuccess. It may be null, and then the user text
     * views keep whatever they showed before.
     */
    private UserBean mBean;

    @Bind(R.id.main_more_settings_currentUserBtn)
    RelativeLayout currentUserBtn;
    /**
     * 消息提示音设置选项上的开关选项
     */
    @Bind(R.id.sms_block_info_switch)
    CheckBox msgToneChkBox;
    /**
     * 消息提示音设置选项
     */
    @Bind(R.id.main_more_settings_recordLoginNameBtn)
    Button msgToneBtn;
    /**
     * 自动登录设置选项上的开关选项
     */
    @Bind(R.id.main_more_settings_autoLoginSwitch)
    CheckBox autoLoginChkBox;
    /**
     * 自动登录设置选项
     */
    @Bind(R.id.main_more_settings_autoLoginBtn)
    Button autoLoginBtn;
    /**
     * 退出系统按钮
     */
    @Bind(R.id.main_more_settings_exitSystemBtn)
    Button exitBtn;
    /**
     * 关于我们按钮
     */
    @Bind(R.id.main_more_settings_aboutBtn)
    Button aboutUsBtn;
    /**
     * 帮助按钮
     */
    @Bind(R.id.main_more_settings_helpBtn)
    Button helpBtn;
    /**
     * 头像view
     */
    @Bind(R.id.main_more_settings_avatarView)
    ImageView viewlocalUserAvatar;
    /**
     * 版本按钮
     */
    @Bind(R.id.main_more_settings_currentVersionBtn)
    Button versionBtn;
    /**
     * 我的网盘
     */
    @Bind(R.id.main_more_settings_myNetDiskBtn)
    Button myNetDisk;
    /**
     * 我的工资条
     */
    @Bind(R.id.main_more_settings_myPayrollBtn)
    Button myPayroll;

    /**
     * 创建设置界面Presenter
     *
     * @return presenter
     */
    @Override
    protected MorePresenter createPresenter() {
        return new MorePresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_more;
    }

    @Override
    public void init() {
        // Only the title bar id is stored in the base activity's field; initViews then hides the
        // back button of the bar returned by getCustomeTitleBar.
        this.customeTitleBarResId = R.id.main_more_titleBar;
    }

    @Override
    public void initViews() {
        // 页面标题(设置页面显示在门户的"更多"界面)
        setTitle(getString(R.string.portal_activity_more));
        // 隐藏返回按钮
        getCustomeTitleBar().getLeftBackButton().setVisibility(View.GONE);
        //我的网盘
        myNetDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the net disk route of the mobile web page in WebViewActivity. Unlike the
                // other pages, its address is built on HTTP_COMMON_CONTROLLER_URL instead of
                // HTTP_API_URL.
                WebViewActivity.runActivity(MoreActivity.this, MyApplication.HTTP_COMMON_CONTROLLER_URL + "mobile.html#/my-netdisk", "我的网盘");
            }
        });
        //我的工资条
        myPayroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is appended to HTTP_API_URL by plain concatenation, with no separator
                // added.
                WebViewActivity.runActivity(MoreActivity.this, MyApplication.HTTP_API_URL + "mobile.html#/salary", "我的工资条");
            }
        });
        // The saved states are applied with setChecked. If the listeners from initListener were
        // already attached, this would save the value again and show a toast.
        msgToneChkBox.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));
        autoLoginChkBox.setChecked(PreferencesToolkits.isAPPAutoLoginOpen(this));
    }

    @Override
    public void showProgress(String text) {
        showWaitingDialog(text);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }

    @Override
    public void initData() {
        // Loads the user data and avatar first, then writes the APK version name from
        // LoginActivity into main_more_settings_currentVersionInfoView.
        onRefresh();
        // 显示APP当前版本号信息
        ((TextView) findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(LoginActivity.getAPKVersionName());
    }

    @Override
    public void initListener() {
        //头像
        viewlocalUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示本地的头像
                RosterElementEntity localUserInfo = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
                // When the IM client has no local user, a tap on the avatar does nothing.
                if (localUserInfo != null)
                    AvatarHelper.showAvatarImage(MoreActivity.this, localUserInfo.getUser_uid(), null);
            }
        });

        // 个人信息
        currentUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, UserDetailActivity.class);
                // onActivityResult checks request code 1 to reload the profile when the detail
                // screen closes, whatever result code that screen returns.
                startActivityForResult(intent, 1);
            }
        });

        // 退出系统按钮
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out without a confirmation step. The Observer passed here is the only place
                // where the login screen is started afterwards.
                LoginActivity.doLogoutNoConfirm(MyApplication.getInstance(), false, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        Context context = MyApplication.getInstance();

                        // 跳转到登录界面
                        Intent loginIntent = IntentFactory.createLoginIntent(context);
                        // The intent is started from the application context rather than from an
                        // activity, and Android expects FLAG_ACTIVITY_NEW_TASK for a start from a
                        // non-activity context.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(loginIntent);
                    }
                });
            }
        });

        //关于我们
        aboutUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.runActivity(MoreActivity.this, MyApplication.HTTP_API_URL + "mobile.html#/about-us", "关于我们");
            }
        });

        // 消息提示音
        msgToneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row button only flips the checkbox. Saving and the toast happen in the
                // checkbox listener, which Android calls when setChecked changes the state.
                // Example: box checked, tap the row, setChecked(false), the listener stores false
                // and shows the "closed" toast.
                msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
            }
        });

        // Every state change, whether from tapping the box or the row, writes the new value with
        // setAPPMsgToneOpen and tells the user the result.
        msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 开关选了中
                if (isChecked) {
                    // 将该设置持久保存起来
                    PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, true);
                    WidgetUtils.showToast(MoreActivity.this, "已开启：收到各种消息时，APP会用声音和手机通知提醒您。", WidgetUtils.ToastType.OK);
                }
                // 开关没有选中
                else {
                    // 将该设置持久保存起来
                    PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, false);
                    WidgetUtils.showToast(MoreActivity.this, "已关闭：收到各种消息时，将不会有声音和手机通知提醒您。", WidgetUtils.ToastType.OK);
                }
            }
        });
        // 自动登陆
        autoLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the message tone row: flipping the box here fires
                // autoLoginChkBox's listener, and that listener saves the choice.
                autoLoginChkBox.setChecked(!autoLoginChkBox.isChecked());
            }
        });

        // Stores the auto-login choice with setAPPAutoLoginOpen. The toast tells the user whether
        // the next login will ask for a password.
        autoLoginChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 开关选了中
                if (isChecked) {
                    // 将该设置持久保存起来
                    PreferencesToolkits.setAPPAutoLoginOpen(MoreActivity.this, true);
                    WidgetUtils.showToast(MoreActivity.this, "已开启：登录时，不再需要输入密码登录。", WidgetUtils.ToastType.OK);
                }
                // 开关没有选中
                else {
                    // 将该设置持久保存起来
                    PreferencesToolkits.setAPPAutoLoginOpen(MoreActivity.this, false);
                    WidgetUtils.showToast(MoreActivity.this, "已关闭：登录时，需要输入密码登录。", WidgetUtils.ToastType.OK);
                }
            }
        });

        //帮助
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebViewActivity.runActivity(MoreActivity.this, MyApplication.HTTP_API_URL + "mobile.html#/feedback", "帮助中心");

            }
        });

        //检查更新
        versionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new VersionCheckAsyncTask, which asks the server whether a
                // newer build exists and then shows one of two dialogs.
                new VersionCheckAsyncTask().execute();
            }
        });


    }


    @Override
    public void onRefreshFail(String error) {
        WidgetUtils.showToast(this, error, WidgetUtils.ToastType.ERROR).show();
    }

    @Override
    public void onRefreshSuccess(UserBean bean) {
        mBean = bean;
        // A null bean leaves the four text views untouched. Otherwise each line gets a label
        // prefix; a phone of 123 shows as "手机号: 123", and a null field shows as the text "null".
        if (mBean != null) {

            // 显示本人用户昵称
            ((TextView) findViewById(R.id.main_more_settings_currentUserInfoView)).setText(mBean.getFullName());
            // 显示微信号
            ((TextView) findViewById(R.id.main_more_settings_kchatIdView)).setText("微信号: " + mBean.getWechat());
            // 显示手机号
            ((TextView) findViewById(R.id.main_more_settings_kmobileView)).setText("手机号: " + mBean.getPhone1());
            // 显示账号
            ((TextView) findViewById(R.id.main_more_settings_kAccoutView)).setText("账号: " + mBean.getAccountId());

        }
    }

    /**
     * super is never called, so pressing back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        // 关键代码（本方法屏蔽了BACK KEY事件），即屏蔽back按钮，而只允许按home按钮
        startActivity(com.eva.android.IntentFactory.createPrssedHomeKeyIntent());
    }

    public void onRefresh() {
        // Two separate steps: the presenter is asked for the employee data, and the avatar is
        // drawn at once from the local cache for the IM user's id. The avatar step is skipped when
        // there is no local user.
        mPresenter.getEmpData();
        // 显示本地的头像
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if (localUserInfo != null)
            new ShowUserAvatar(this, localUserInfo.getUser_uid(), viewlocalUserAvatar, false, 120, 120).showCahedAvatar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the one used to open UserDetailActivity, triggers a reload. Every
        // call is still passed on to the base class afterwards.
        if (requestCode == 1) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 版本更新检查异步线程类。
     */
    protected class VersionCheckAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {

        public VersionCheckAsyncTask() {
            super(MoreActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            // Sends the installed version code as a decimal string; for example code 12 becomes
            // "12". The empty-string prefix turns the int into a String.
            return HttpRestHelper.submitCheckUpdateToServer("" + LoginActivity.getAPKVersionCode());
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            // Only a String result is parsed. Anything else, null included, is logged and no
            // dialog appears.
            if ((result instanceof String)) {
                final AutoUpdateInfoFromServer aui = HttpRestHelper.parseCheckUpdateFromServer((String) result);
                // isNeedUpdate decides between the update dialog and the "already latest" notice.
                if (aui.isNeedUpdate()) {
                    Log.d(TAG, "isNeedUpdate?" + aui.isNeedUpdate()
                            + ",getLatestClientAPKVercionCode="
                            + aui.getLatestClientAPKVercionCode()
                            + ",getLatestClientAPKFileSize="
                            + aui.getLatestClientAPKFileSize()
                            + ",getLatestClientAPKURL"
                            + aui.getLatestClientAPKURL());

                    new AlertDialog.Builder(MoreActivity.this)
                            .setTitle("APP版本更新提示")
                            .setMessage(
                                    "我们强烈建议您升级到最新版本以便获得更好地服务。 继续使用老版本可能发生无法预知的错误。")
                            .setPositiveButton("立即更新！",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // The daemon is built only when the user accepts, from
                                            // the version code, file size and URL parsed above.
                                            // aui is final so this listener can capture it.
                                            AutoUpdateDaemon daemon = new AutoUpdateDaemon(
                                                    MoreActivity.this,
                                                    aui.getLatestClientAPKVercionCode(),
                                                    aui.getLatestClientAPKFileSize(),
                                                    aui.getLatestClientAPKURL());

                                            // Any exception from doUpdate is caught here, shown as
                                            // an error toast and logged, so an update failure does
                                            // not reach the UI thread uncaught.
                                            try {
                                                daemon.doUpdate();
                                            } catch (Exception e) {
                                                WidgetUtils.showToast(
                                                        MoreActivity.this,
                                                        "版本更新出错.",
                                                        WidgetUtils.ToastType.ERROR);
                                                Log.d(TAG,
                                                        "新版检查和下载时遇到错误，"
                                                                + e.getMessage(), e);
                                            }
                                        }
                                    }).setNegativeButton("下次再说", null).show();
                } else {
                    // When no update is needed, a notice opens with a single OK button, whose null
                    // listener just closes the dialog.
                    new AlertDialog.Builder(MoreActivity.this)
                            .setTitle(R.string.general_prompt)
                            .setMessage(R.string.main_more_version_check_is_latest)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }
            } else {
                // A non-String result only produces this error log entry; the user sees nothing.
                Log.e(TAG, "服务端返回了无效的登陆反馈信息，result=" + result);
            }

        }
    }
}
