/*
 * Builds the settings tab shown inside the main frame, with the local user's nickname, id and
 * avatar, two preference switches, links to other screens, logout and a manual update check.
 * onCreate builds the views and listeners once and creates a long-lived avatar wrapper, and
 * onResume calls refreshDatas on every return so the text and avatar follow the current local
 * user. The avatar wrapper and tryGetAvatarFromServer are shared state: the download callback sets
 * the flag and refreshDatas reads it. The version button runs an inner AsyncTask that posts the
 * APK version code and shows either an update dialog or an up-to-date notice.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eva.android.AutoUpdateDaemon;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.WebViewActivity;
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
 * Every view is looked up in initViews, so initListeners and refreshDatas rely on it having run
 * first; an id missing from the layout makes findViewById return null and the later
 * setOnClickListener call throws.
 */
public class MoreActivity extends ActivityRoot
{
    /**
     * Log tag shared by the activity and the version-check task for its debug and error output.
     */
    private static final String TAG = "MoreActivity";


    /** GoToUser界面调用回来时的REQUEST CODE（仅为个人界面使用）. */
    public final int REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY = 1;

    /** 当前用户基本信息栏按钮. */
    private ViewGroup currentUserBtn;


    /** “消息提示音” CHECKBOX. */
    private CheckBox msgToneChkBox;
    /** “消息提示音”按钮（复选框的增强状态）. */
    private Button msgToneBtn;

    /** “启用自动登陆” CHECKBOX. */
    private CheckBox autoLoginChkBox;
    /** “启用自动登陆”按钮（复选框的增强状态）. */
    private Button autoLoginBtn;

    /** “关于我们”按钮. */
    private Button aboutUsBtn = null;
    /** “退出系统”按钮. */
    private Button exitBtn = null;
    /** “帮助”按钮. */
    private Button helpBtn = null;
    /** “版本”按钮. */
    private Button versionBtn = null;

    /** 本地用户头像. */
    private ImageView viewlocalUserAvatar = null;

    /** 是否已尝试过从服务端获服务端的头像（默认否）：决定是显示默认头像还是从服务端取的头像. */
    private boolean tryGetAvatarFromServer = false;

    /**
     * Bound to viewlocalUserAvatar in onCreate and stays null when no local user existed then, in
     * which case refreshDatas skips the avatar completely.
     */
    private ShowUserAvatar showUserAvatarWrapper = null;


    /**
     * super is not called, so the default finishing of the activity never runs; back always goes
     * through the logout path instead.
     */
    @Override
    public void onBackPressed()
    {
        // Passes true and no observer, unlike the exit button, which passes false and an observer
        // that opens the login screen.
        LoginActivity.doLogout(this, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views must exist before listeners attach; initViews also restores both checkbox states
        // before initListeners registers their change listeners, so restoring them neither
        // rewrites a preference nor shows a toast.
        this.initViews();
        this.initListeners();

        // The local user is read only once here; if it is null no wrapper is built, and later
        // resumes never show an avatar through refreshDatas.
        RosterElementEntity user = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if(user != null)
        {
            // Anonymous subclass that hooks the download callback so the activity learns when a
            // server download has finished; the fourth argument is true here and false for the
            // one-off wrapper in onActivityResult.
            showUserAvatarWrapper = new ShowUserAvatar(this, user.getUser_uid(), viewlocalUserAvatar
                    , true, 120, 120)
            {
                @Override
                protected void avatarUpdateForDownload(Bitmap bitmap)
                {
                    // The base handling of the bitmap runs first; the override only adds the flag
                    // on top of it.
                    super.avatarUpdateForDownload(bitmap);

                    // 从服务端下载头像完成后，标记为已尝试过从服务端获取
                    tryGetAvatarFromServer = true;
                }
            };
        }
    }

    @Override
    protected void onResume()
    {
        // Runs on the first display right after onCreate and on every later return, for example
        // after UserActivity closes.
        super.onResume();

        // 刷新view内容为运行时最新的数据
        this.refreshDatas();
    }

    /**
     * 初始化页面UI组件.
     */
    private void initViews()
    {
        // * 本界面是放在主框架中显示的 * //
        this.goHomeOnBackPressed = true;
        // * 本界面使用的非默认标题栏 * //
        this.customeTitleBarResId = R.id.main_more_titleBar;
        // * 设置显示本Activity的界面 * //
        setContentView(R.layout.main_more);

        // 隐藏左上角的返回按钮（因为在主框架内使用时，左上角的返回按钮
        // 是返回的TAB上一个位置（即返回到”消息“界面）
        getCustomeTitleBar().getLeftBackButton().setVisibility(View.GONE);
        // The title and the hidden back button both target the custom title bar, so they are set
        // only after setContentView has inflated the layout that holds it.
        setTitle($$(R.string.portal_activity_more));


        this.currentUserBtn = (ViewGroup)this.findViewById(R.id.main_more_settings_currentUserBtn);

        this.msgToneChkBox = (CheckBox)this.findViewById(R.id.sms_block_info_switch);
        // The tone switch's companion button is looked up by the
        // main_more_settings_recordLoginNameBtn id; its click listener in initListeners only
        // toggles msgToneChkBox.
        this.msgToneBtn = (Button)this.findViewById(R.id.main_more_settings_recordLoginNameBtn);

        this.autoLoginChkBox = (CheckBox)this.findViewById(R.id.main_more_settings_autoLoginSwitch);
        this.autoLoginBtn = (Button)this.findViewById(R.id.main_more_settings_autoLoginBtn);

        this.exitBtn = (Button)this.findViewById(R.id.main_more_settings_exitSystemBtn);
        this.aboutUsBtn = (Button)this.findViewById(R.id.main_more_settings_aboutBtn);
        this.helpBtn = (Button)this.findViewById(R.id.main_more_settings_helpBtn);
        this.viewlocalUserAvatar = (ImageView)this.findViewById(R.id.main_more_settings_avatarView);
        this.versionBtn = (Button)this.findViewById(R.id.main_more_settings_currentVersionBtn);

        // Both web buttons open the same URL in WebViewActivity and differ only in title; they
        // stay local variables because nothing else in the class uses them.
        Button myNetDiskBtn = (Button)this.findViewById(R.id.main_more_settings_myNetDiskBtn);
        myNetDiskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.runActivity(MoreActivity.this, "http://203.0.113.10:8082/admin/login", "我的网盘");
            }
        });

        Button myPayrollBtn = (Button)this.findViewById(R.id.main_more_settings_myPayrollBtn);
        myPayrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.runActivity(MoreActivity.this, "http://203.0.113.10:8082/admin/login", "我的工资条");

            }
        });

        // Stored preferences decide the starting state of both switches; this happens before any
        // change listener exists, so nothing fires here.
        msgToneChkBox.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));
        autoLoginChkBox.setChecked(PreferencesToolkits.isAPPAutoLoginOpen(this));
    }

    /**
     * 初始化页面UI组件事件监听器.
     */
    private void initListeners()
    {
        // 用户头像点击事件
        viewlocalUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示自已的头像
                RosterElementEntity user = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
                // The user is read again at click time; if none is present the click does nothing.
                if(user != null)
                    AvatarHelper.showAvatarImage(MoreActivity.this, user.getUser_uid(), null);
            }
        });

        // 用户信息栏点击事件
        currentUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gouserIntent = new Intent(MoreActivity.this, UserActivity.class);
                // Request code 1 is matched in onActivityResult, which redisplays the avatar when
                // UserActivity returns RESULT_OK.
                startActivityForResult(gouserIntent, REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY);
            }
        });

        // 退出登陆按钮事件
        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Logout is handed the application context rather than this activity, and the
                // observer below also uses only that context to open the login screen.
                LoginActivity.doLogoutNoConfirm(MyApplication.getInstance()
                    , false, new Observer() {

                            @Override
                            public void update(Observable observable, Object data) {
                                // 退出后跳转到登录界面（使用Application Context，需要NEW_TASK标记）
                                Context appContext = MyApplication.getInstance();
                                Intent startLoginIntent = IntentFactory.createLoginIntent(appContext);
                                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a
                                // non-Activity context; setFlags also replaces any flags the
                                // factory had already put on the intent.
                                startLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(startLoginIntent);
                        }
                    }
                );
            }
        });

        // “关于我们”按钮事件
        aboutUsBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MoreActivity.this, AboutActivity.class));
            }
        });

        // “消息响铃”按钮
        msgToneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the row flips the checkbox, and because the new value always differs,
                // the change listener fires and does the saving and toast, so row and checkbox
                // share one handler.
                msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
            }
        });
        // “消息响铃”选择事件
        msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each real toggle writes the preference first and then confirms with a toast,
                // whether it came from the checkbox itself or from msgToneBtn.
                if(isChecked)
                {
                    PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, true);
                    WidgetUtils.showToast(MoreActivity.this, "已开启：收到各种消息时，APP会用声音和手机通知提醒您。", WidgetUtils.ToastType.OK);
                }
                else
                {
                    PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, false);
                    WidgetUtils.showToast(MoreActivity.this, "已关闭：收到各种消息时，将不会有声音和手机通知提醒您。", WidgetUtils.ToastType.OK);
                }
            }
        });

        // “自动登陆”按钮
        autoLoginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pattern as the tone row: flipping the checkbox routes the change through
                // the auto-login listener below.
                autoLoginChkBox.setChecked(!autoLoginChkBox.isChecked());
            }
        });
        // “自动登陆”选择事件
        autoLoginChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The stored flag is changed on every toggle, so the next login reads whichever
                // value was last shown here.
                if(isChecked)
                {
                    PreferencesToolkits.setAPPAutoLoginOpen(MoreActivity.this, true);
                    WidgetUtils.showToast(MoreActivity.this, "已开启：登录时，不再需要输入密码登录。", WidgetUtils.ToastType.OK);
                }
                else
                {
                    PreferencesToolkits.setAPPAutoLoginOpen(MoreActivity.this, false);
                    WidgetUtils.showToast(MoreActivity.this, "已关闭：登录时，需要输入密码登录。", WidgetUtils.ToastType.OK);
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The arguments 0 and false are passed unchanged to IntentFactory.
                startActivity(IntentFactory.createHelpActivityIntent(MoreActivity.this, 0, false));
            }
        });

        versionBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A fresh task is created on each click because an AsyncTask instance can only be
                // executed once; reusing one would throw IllegalStateException.
                new VersionCheckAsyncTask().execute();
            }
        });
}

    /**
     * 本界面中的数据需要在运行时动态刷新给用户，而本方法的目的就是用最新的数据刷新之.
     */
    private void refreshDatas()
    {
        // 初始化本地用户的基本信息
        RosterElementEntity user = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        // Nickname and id are only filled for a non-null user, while the version text below is
        // always refreshed.
        if(user != null)
        {
            ((TextView)this.findViewById(R.id.main_more_settings_currentUserInfoView)).setText(user.getNickname());
            ((TextView)this.findViewById(R.id.main_more_settings_kchatIdView)).setText("微信号: "+ user.getUser_uid());
            ((TextView)this.findViewById(R.id.main_more_settings_kmobileView)).setText("手机号: 100-0000-0000");
        }
        ((TextView)this.findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(LoginActivity.getAPKVersionName());


        // Example: on the first resume no download has finished, the flag is false, and the
        // wrapper is told to try the server; once avatarUpdateForDownload sets the flag, later
        // resumes show only the cached image. The flag is never reset, so server attempts repeat
        // on each resume until a download completes.
        if(showUserAvatarWrapper != null)
        {
            // 也许这里初始化到view上的头像，还是在服务没有下载回头像的情况下为默认头像，
            // 应该尝试从服务器实时更新一下头像哦。
            if(!tryGetAvatarFromServer)
                showUserAvatarWrapper.setNeedTryGerAvatarFromServer(true);
            else
            {
                // 已尝试过从服务器获取头像，无需再次去服务器下载
                showUserAvatarWrapper.setNeedTryGerAvatarFromServer(false);
            }
            // Called after the server choice is set so that this display follows it.
            showUserAvatarWrapper.showCahedAvatar();
        }
    }

    /**
     * Cancelled or failed results return before super, so super.onActivityResult only ever sees
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 如果是未成功的标记，则无需进一步处理
        if(resultCode != Activity.RESULT_OK)
            return;

        if(requestCode == REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY) {

            // 从个人信息界面返回后，重新获取下并刷新之（因为可能修改了头像）
            RosterElementEntity user = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
            if(user != null)
            {
                // A one-off wrapper separate from showUserAvatarWrapper, so this redisplay leaves
                // tryGetAvatarFromServer unchanged.
                new ShowUserAvatar(this, user.getUser_uid(), viewlocalUserAvatar
                        , false, 120, 120).showCahedAvatar();
            }
        }

        // Called last and only for OK results, after the avatar refresh above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * APP新版本检查AsyncTask.
     */
    protected class VersionCheckAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
    {
        public VersionCheckAsyncTask()
        {
            // The activity and the loading text are handed to the base class, which uses the text
            // for its loading display.
            super(MoreActivity.this, MoreActivity.this.$$(R.string.main_more_version_check_loading));
        }

        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            // The int version code becomes a string by concatenation, for example 12 becomes "12".
            return HttpRestHelper.submitCheckUpdateToServer(""+LoginActivity.getAPKVersionCode());
        }

        @Override
        protected void onPostExecuteImpl(final Object result)
        {
            // Only a String result is parsed; null or any other type fails instanceof and goes to
            // the logging branch, with no dialog shown.
            if(result instanceof String)
            {
                // 解析服务端的返回数据
                final AutoUpdateInfoFromServer aui = HttpRestHelper.parseCheckUpdateFromServer((String)result);
                // 如果需要升级
                if(aui.isNeedUpdate())
                {
                    // 调试信息
                    Log.d(TAG, "isNeedUpdate?"+aui.isNeedUpdate()+",getLatestClientAPKVercionCode="+aui.getLatestClientAPKVercionCode()+",getLatestClientAPKFileSize="+aui.getLatestClientAPKFileSize()+",getLatestClientAPKURL"+aui.getLatestClientAPKURL());

                    // aui is final so the positive-button handler can capture its version code,
                    // file size and URL for AutoUpdateDaemon.
                    new AlertDialog.Builder(MoreActivity.this)
                            .setTitle($$(R.string.login_form_have_latest_version))
                            .setMessage($$(R.string.login_form_have_latest_version_descrption))
                            .setPositiveButton($$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // 开始新版本更新
                                    AutoUpdateDaemon aud = new AutoUpdateDaemon(MoreActivity.this
                                            , aui.getLatestClientAPKVercionCode(), aui.getLatestClientAPKFileSize()
                                            , aui.getLatestClientAPKURL());
                                    // Exceptions from doUpdate are caught inside the click
                                    // handler, so a failed update start ends in an error toast and
                                    // a log entry instead of an uncaught exception.
                                    try
                                    {
                                        aud.doUpdate();
                                    }
                                    catch (Exception e)
                                    {
                                        WidgetUtils.showToast(MoreActivity.this, $$(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
                                        // debug
                                        Log.d(TAG, "新版检查和下载时遇到错误，"+e.getMessage(), e);
                                    }
                                }
                            }
                        )
                        .setNegativeButton($$(R.string.login_form_have_latest_version_ignore), null)
                    .show();
                }
                else
                {
                    // 已经是最新版本，不需要升级
                    new AlertDialog.Builder(MoreActivity.this)
                            .setTitle(R.string.general_prompt)
                            .setMessage(R.string.main_more_version_check_is_latest)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }
            }
            else
            {
                // This branch only logs; the user sees no result dialog for this check.
                Log.e(TAG, "服务端返回了无效的登陆反馈信息，result="+result);
            }
        }
    }
}
