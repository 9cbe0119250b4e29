/*
 * Logs a user in with two network steps: an HTTP login whose reply carries both credentials and
 * update info, then a UDP login to the IM server, after which the portal screen opens and this
 * activity finishes. init reads the package version, binds the views (and may auto-login with
 * stored credentials), then attaches listeners. doLogin validates the form and runs
 * CheckUpdateAsyc, whose result handler stores tokens, may offer an update, and calls
 * doLoginIMServer. That method arms a timeout on the shared OnLoginIMServerDialogProgress and an
 * observer for the login result. The static logout helpers confirm, log out of the IM server, and
 * then close every activity or the whole app.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eva.android.AppManager;
import com.eva.android.AutoUpdateDaemon;
import com.eva.android.widget.Action;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.eva.framework.dto.LoginInfo2;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.ServerListActivity;
import com.albelio.assistant.util.PrefUtils;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.BusinessIntelligence;
import com.renvovan.rainbowchat.logic.chat_friend.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * 主界面功能之：登陆界面.
 *
 * 功能：本界面负责登陆用户注册后的的login处理.
 *
 */
public class LoginActivity extends ActivityRoot
{
	/**
	 * 日志TAG.
	 */
	public final static String TAG = "LoginActivity";

	/** 请求码：请注册用户请求码. */
	public static final int REQUEST_CODE_FOR_REGISTER = 3;
	/**
	 * Request code for the server list screen; its result only refreshes the server name shown on
	 * btnBranch.
	 */
	public static final int REQUEST_CODE_FOR_SERVERLIST = 4;
	/** 本APK的当前程序 versionCode.*/
	private static int versionCode = 0;
	/** 本APK的当前程序 versionName.*/
	private static String versionName = "";

	/** 用户ID（默认使用的是用户名），必须用户唯一不可重复*/
	private TextView txtUid = null;
	/** 登陆密码（明文） */
	private TextView txtLoginPsw = null;
	/**
	 * 是否记录用户名，如果记录，在登陆成功后将把loginName保存到本地。
	 */
	private CheckBox cbSaveDefaultLoginName = null;
	/** 登陆按钮 */
	private Button btnSubmit = null;
	/** 用户注册按钮 */
	private Button btnRegister = null;
	/**
	 * Opens the forgot-password screen when tapped.
	 */
	private TextView btnForgot = null;
	/**
	 * Shows the selected server name, opens the server list when tapped, and carries the "choose
	 * server" error from doLogin.
	 */
	private TextView btnBranch = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		switch(requestCode)
		{
			case REQUEST_CODE_FOR_REGISTER:
			{
				// success
				if (resultCode == RESULT_OK)
				{
					// Index 0 is put into the user id field and index 1 into the password field,
					// so the account just registered can be submitted directly.
					ArrayList<String> loginForm = IntentFactory.parseLoginFormIntent(data);
					this.txtUid.setText(loginForm.get(0));
					this.txtLoginPsw.setText(loginForm.get(1));
				}
				break;
			}
			case REQUEST_CODE_FOR_SERVERLIST:
			{
				if (resultCode == RESULT_OK)
				{
					// The chosen server is read back from preferences, not from data, so the list
					// screen must save it there before returning RESULT_OK.
					btnBranch.setText(PreferencesToolkits.getAPPServerName(this));
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化本界面
		init();
	}

	/**
	 * Android 2.1及以上点击返回(back)按钮时会执行本方法
	 * 因 android.app.Activity 的default 方法就是finish本Activity,
	 * 所以使用startActivity(preIntent)来让preIntent这个新的Activity重
	 * 新被系统调起.
	 */
	@Override
	public void onBackPressed()
	{
		// Android 2.1以上点击后退（back）按钮将执行本方法
		Intent toStart = com.eva.android.IntentFactory.createPrssedHomeKeyIntent();
		// Replaces the default finish with a home intent, so the login screen stays alive in the
		// background.
		this.startActivity(toStart);
	}

	/**
	 * 初始化本界面.
	 */
	protected void init()
	{
		// 初始化程序的版本信息
		initProgrammVersion();

		// 初始化本界面所有要显示的UI细节
		initViews();

		// 初始化本界面的事件监听器
		initListeners();
	}

	/**
	 * 初始化程序的版本信息.
	 */
	protected void initProgrammVersion()
	{
		try
		{
			// versionCode is static and shared with getAPKVersionCode, which both
			// constructLoginInfo and the required-version check use, so this must run before any
			// login.
			PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On failure the version keeps its previous value (0 on first launch), and that value
			// is what gets sent as clientVersion.
			WidgetUtils.showToast(this, $$(R.string.login_form_version_error), WidgetUtils.ToastType.WARN);
			Log.d(TAG, "读程序版本信息时出错,"+e.getMessage(), e);
		}
	}

	/**
	 * 初始化本界面所有要显示的UI细节.
	 */
	protected void initViews()
	{
		this.setContentView(R.layout.activity_login);

		this.txtUid = (TextView)findViewById(R.id.login_form_uidEdit);
		this.txtLoginPsw = (TextView)findViewById(R.id.login_form_passwordEdit);
		this.cbSaveDefaultLoginName = (CheckBox)findViewById(R.id.login_form_rememberPswCb);
		this.btnSubmit = (Button)findViewById(R.id.login_form_submigBtn);
		this.btnRegister = (Button)findViewById(R.id.login_form_registerBtn);
		this.btnForgot = (TextView)findViewById(R.id.login_form_publish);
		this.btnBranch = (TextView)findViewById(R.id.login_form_branch);
		this.btnBranch.setText(PreferencesToolkits.getAPPServerName(LoginActivity.this));

		// A remembered name is filled in only when the field is empty.
		if (txtUid.getText().length()<=0){
			this.txtUid.setText(getDefaultLoginName());
		}
		// The checkbox starts checked exactly when a name is present, so a remembered name stays
		// remembered unless the user unchecks it.
		this.cbSaveDefaultLoginName.setChecked(txtUid.getText().length() > 0);
		// 设置标题
		this.setTitle(getText(R.string.app_main_name));
		// Auto-login replaces the fields with the username and password stored after the last
		// successful HTTP login and submits at once. This happens before initListeners, which is
		// fine because doLogin uses only the views.
		if(PreferencesToolkits.isAPPAutoLoginOpen(LoginActivity.this))
		{
			this.txtUid.setText(PrefUtils.getString(LoginActivity.this, "__username__", ""));
			this.txtLoginPsw.setText(PrefUtils.getString(LoginActivity.this, "__password__", ""));
			doLogin();
		}
	}

	/**
	 * 初始化本界面中的事件监听器.
	 */
	protected void initListeners()
	{
		this.btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		this.btnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The register result comes back through onActivityResult with
				// REQUEST_CODE_FOR_REGISTER.
				startActivityForResult(IntentFactory.createRegisterIntent(LoginActivity.this), REQUEST_CODE_FOR_REGISTER);
			}
		});
		this.btnForgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				startActivity(IntentFactory.createForgetPassWordIntent(LoginActivity.this));
			}
		});
		this.btnBranch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ServerListActivity.class);
				startActivityForResult(intent, REQUEST_CODE_FOR_SERVERLIST);
			}
		});
	}

	/**
	 * 执行登陆验证逻辑.
	 */
	private void doLogin()
	{
		// 如果服务器IP地址未设置则提示用户选择服务器
		if(PreferencesToolkits.getAPPServerIP(LoginActivity.this).length() <= 0)
		{
			// With no server IP set, the user id and password are not validated and no request is
			// sent.
			btnBranch.setError("请选择服务器");
			return;
		}
		else
		{
			//网络访问检查提交登陆请求
			if (String.valueOf(txtUid.getText()).trim().length() <=0)
			{
				// Only a blank (after trimming) user id is rejected here.
				txtUid.setError($$(R.string.login_form_validate_login_name_empty));
			}
			else if (txtLoginPsw.getText().length() <=0)
			{
				// This check rejects only an empty password; any non-empty length passes.
				txtLoginPsw.setError($$(R.string.login_form_validate_login_psw_length_less_six));
			}
			else
			{
				// constructLoginInfo runs on the UI thread, and the object it returns becomes
				// params[0] in doInBackground.
				new CheckUpdateAsyc().execute(constructLoginInfo());
			}
		}
	}

	/**
	 * 检查更新并真正登陆的异步任务类.
	 */
	protected class CheckUpdateAsyc extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		public CheckUpdateAsyc()
		{
			super(LoginActivity.this, $$(R.string.login_form_loading_login));
		}
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Runs off the UI thread. A valid reply reaches onPostExecuteImpl as a String, and any
			// other result type is only logged there.
			return HttpRestHelper.submitLoginToServer((LoginInfo2)params[0]);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			//如果服务端返回了有效的反馈信息，则进行反馈结果解析
			if(result instanceof String)
			{
				// The reply is a JSON object with "update_info" and "authed_info". A missing
				// "authed_info" is treated as a wrong user name or password.
				JSONObject json = JSONObject.parseObject((String)result);
				final String updateInfoJson = json.getString("update_info");
				final String authedInfoJson = json.getString("authed_info");
				System.out.println("服务端返回>>updateInfoJson="+updateInfoJson);

				//用户名或密码错误
				if(authedInfoJson == null) {
					// The dialog is skipped if the activity is already finishing, since it cannot
					// be shown on a closing window.
					if(LoginActivity.this != null && !LoginActivity.this.isFinishing())//注意：必须获取主Activity的实例才能显示UI
					{
						new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.login_form_error_psw_tip)
								.setMessage(R.string.login_form_error_psw_message)
								.setPositiveButton(R.string.general_ok, null).show();
					}
				}
				//解析json中对应的认证要求的实体，并保存到本地变量中供后面进行登陆需要的操作
				else {
					// updateInfo is captured by the update dialog's listeners, which is why it is
					// read here before either branch.
					AutoUpdateInfoFromServer updateInfo = new Gson().fromJson(updateInfoJson, AutoUpdateInfoFromServer.class);
					final RosterElementEntity userAuthedInfo = HttpRestHelper.parseLoginFromServer(authedInfoJson);
					System.out.println("登录成功！uid:"+userAuthedInfo.getUser_uid());
					// Tokens, nickname, uid, the isLogin flag and the typed credentials are saved
					// before any update or required-version check, so they persist even when the
					// IM login never happens.
					PrefUtils.setString(LoginActivity .this,"access_token",userAuthedInfo.getToken());
					PrefUtils.setString(LoginActivity.this,"refresh_token",userAuthedInfo.getRefresh_token());
					PrefUtils.setString(LoginActivity.this,"token_type",userAuthedInfo.getToken_type());
					PrefUtils.setString(LoginActivity.this,"__nickname__",userAuthedInfo.getNickname());
					PrefUtils.setString(LoginActivity.this,"__uid__",userAuthedInfo.getUser_uid());
					PrefUtils.setBoolean(LoginActivity.this,"isLogin",true);

					PrefUtils.setString(LoginActivity .this,"__username__",txtUid.getText().toString());
					PrefUtils.setString(LoginActivity.this,"__password__",txtLoginPsw.getText().toString());

					//解析是否更新
					if (updateInfo.isNeedUpdate()) {
						Log.d(TAG, "isNeedUpdate?"+updateInfo.isNeedUpdate()+",getLatestClientAPKVercionCode="+updateInfo.getLatestClientAPKVercionCode()+",getLatestClientAPKFileSize="+updateInfo.getLatestClientAPKFileSize()+",getLatestClientAPKURL"+updateInfo.getLatestClientAPKURL());
						// The positive button starts a download and does not continue the login.
						// The negative button continues the login unless the app is older than the
						// server's required version.
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle(LoginActivity.this.$$(R.string.login_form_have_latest_version))
								.setMessage(LoginActivity.this.$$(R.string.login_form_have_latest_version_descrption))
								.setPositiveButton(LoginActivity.this.$$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// 启动程序自动更新守护线程
										AutoUpdateDaemon apkUpdater = new AutoUpdateDaemon(LoginActivity.this
												, updateInfo.getLatestClientAPKVercionCode()
												, updateInfo.getLatestClientAPKFileSize()
												, updateInfo.getLatestClientAPKURL());

										try {
											// If the download cannot start, a toast is shown and
											// the error is logged; the login is not resumed in
											// either case.
											apkUpdater.doUpdate();
										} catch (Exception e) {
											WidgetUtils.showToast(LoginActivity.this, LoginActivity.this.$$(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
											Log.d(TAG, "新版下载时遇到错误，" + e.getMessage(), e);
										}
									}
								})
								.setNegativeButton(LoginActivity.this.$$(R.string.login_form_have_latest_version_ignore), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// 低于服务端要求的最低版本时不允许继续登陆
										if (userAuthedInfo!=null && userAuthedInfo.getMustVersion4A()!=null){

											// For example, with a required value of "12" and a
											// local versionCode of 10, the blocking dialog is
											// shown and the IM login is skipped.
											int mustVersion4A = CommonUtils.getIntValue(userAuthedInfo.getMustVersion4A());
											String mustVersionDesc4A = userAuthedInfo.getMustVersionDesc4A();
											if (getAPKVersionCode()<mustVersion4A){
												new AlertDialog.Builder(LoginActivity.this)
														.setTitle("You must update version")
														.setMessage(mustVersionDesc4A)
														.setPositiveButton("Got it", null).show();
												return;
											}
										}

										//设置MyApplication的UserInfo对象，为后面的登录做准备
										//通話校驗成功后提交登陆请求
										MyApplication.getInstance(LoginActivity.this).getIMClientManager().setLocalUserInfo(userAuthedInfo);
										doLoginIMServer(userAuthedInfo.getUser_uid(), userAuthedInfo.getToken());
									}
								})
								.show();



					} else {
						//设置MyApplication的UserInfo对象，为后面的登录做准备
						//通話校驗成功后提交登陆请求
						MyApplication.getInstance(LoginActivity.this).getIMClientManager().setLocalUserInfo(userAuthedInfo);
						// When no update is offered, the required-version check is not applied and
						// the IM login starts directly.
						doLoginIMServer(userAuthedInfo.getUser_uid(), userAuthedInfo.getToken());
					}
				}
			}
			else
			{
				// 打印出错的日志
				Log.e(TAG, "服务端返回了无效的登陆反馈信息，result="+result);
			}
		}
	}

	/**
	 * 取默认的登陆用户名.
	 *
	 * @return
	 */
	protected String getDefaultLoginName()
	{
		// 如果登陆前用户选择过"记录用户名等信息"就把上次记录的用户名（即上次成功登陆时的用户名）默认显示出来
		SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);

		// Reads the activity-private preferences written by saveDefaultLoginName, and returns ""
		// when no name was saved.
		return sp.getString("name", "");
	}

	/**
	 * 保存登陆用户名到本地配置中.
	 *
	 * @param userid 登陆用户名
	 */
	protected void saveDefaultLoginName(String userid)
	{
		// 如果运行到本行时说明得到用户已经在当前的登陆界面勾选了“记录用户名
		//记住用户名
		SharedPreferences.Editor spe = getPreferences(Activity.MODE_PRIVATE).edit();
		spe.putString("name", userid);
		// commit writes synchronously on the calling thread.
		spe.commit();
	}

	/**
	 * 清除保存的默认登陆用户名.
	 */
	protected void removeDefaultLoginName()
	{
		// 如果运行到本行时说明用户在当前的登陆界面没有勾选“记录用户名”
		//清除用户名
		SharedPreferences.Editor spe = getPreferences(Activity.MODE_PRIVATE).edit();
		// Called after a successful IM login when the checkbox is unchecked, so the next launch
		// starts with an empty field.
		spe.remove("name");
		spe.commit();
	}

	/**
	 * 构造登陆所需要的数据.
	 *
	 * @return
	 */
	private LoginInfo2 constructLoginInfo()
	{
		// 收集手机相关信息
		String deviceInfo = JSON.toJSONString(new BusinessIntelligence(this), true);
		// 上传的登陆名始终转换成小写形式
		String loginName = String.valueOf(txtUid.getText()).trim().toLowerCase();

		// For example, " Alice " is sent as "alice", while the password is only trimmed.
		// clientVersion is the decimal string of versionCode and osType is fixed at "0".
		LoginInfo2 li = new LoginInfo2();
		//添加post主动过滤大写字母
		li.setLoginName(loginName);
		li.setLoginPsw(String.valueOf(txtLoginPsw.getText()).trim());
		li.setClientVersion(getAPKVersionCode()+"");//version_code
		li.setDeviceInfo(deviceInfo);
		li.setOsType("0");

		return li;
	}

	/**
	 * 真正提交IM服务器进行登陆.
	 *
	 * @param loginUserId 本地用户ID
	 * @param loginToken 本次登陆的token验证信息
	 */
	protected void doLoginIMServer(final String loginUserId, final String loginToken)
	{
		// 构建一个异步数据发送任务
		new LocalUDPDataSender.SendLoginDataAsync(this, loginUserId, loginToken)
		{
			// A code of 0 means the login packet was sent; any other code means sending failed and
			// no result will arrive.
			@Override
			protected void fireAfterSendLogin(int code)
			{
				// 发送登陆数据的网络请求成功发出
				if(code == 0)
				{
					// 显示对话框提示用户登陆IM服务器进度
					OnLoginIMServerDialogProgress.getInstance(LoginActivity.this).showProgressDialogForPairing(true);

					// 设置动画显示期间的UDP超时时间观察者
					OnLoginIMServerDialogProgress.getInstance(LoginActivity.this).setRetryObsrver(new Observer()
					{
						// Runs when RETRY_DELAY passes while the progress dialog is still shown,
						// and offers to retry or cancel.
						@Override
						public void update(Observable observable, Object data)
						{
							new AlertDialog.Builder(LoginActivity.this)
									.setTitle(LoginActivity.this.$$(R.string.login_form_connect_to_chatserver_timeout_title))
									.setMessage(LoginActivity.this.$$(R.string.login_form_connect_to_chatserver_timeout_content))
									.setPositiveButton(LoginActivity.this.$$(R.string.login_form_connect_to_chatserver_timeout_retry), new DialogInterface.OnClickListener()
									{
										// Retrying sends the login again, which re-shows the
										// progress dialog and arms a fresh timeout and result
										// observer.
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// 再重试一次
											doLoginIMServer(loginUserId, loginToken);
										}
									})
									.setNegativeButton(LoginActivity.this.$$(R.string.general_cancel), new DialogInterface.OnClickListener()
									{
										// Hiding the progress dialog also cancels the pending
										// timeout and clears the retry observer.
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// 关闭对话框，取消本次login的IM服务器动作
											OnLoginIMServerDialogProgress.getInstance(LoginActivity.this).showProgressDialogForPairing(false);
										}
									})
									.show();
						}
					});

					// 设置LogineOk观察者（当登陆信息发出后将等待收取服务器反馈的登陆结果，而处理登陆结果的正是BaseEventListener）
					MyApplication.getInstance(LoginActivity.this).getIMClientManager().getBaseEventListener().setLoginOkForLaunchObserver(new Observer()
					{
						// data is the Integer result code delivered once the server's login reply
						// is processed. Hiding the dialog first stops the timeout from firing
						// after the result.
						@Override
						public void update(Observable observable, Object data)
						{
							// 关闭对话框
							OnLoginIMServerDialogProgress.getInstance(LoginActivity.this).showProgressDialogForPairing(false);
							// 服务端返回的登陆结果值（0 表示登陆成功，否则为错误代码）
							int loginInfo = ((Integer) data).intValue();
							// 0 means the IM server accepted the login.
							if (loginInfo == 0)
							{
								// IM服务器登陆验证成功了就就进入后续的界面吧
								afterLoginIMServerSucess();
							}
							else
							{
								// Any non-zero code is shown in the message, and the user stays on
								// this screen to try again.
								new AlertDialog.Builder(LoginActivity.this)
										.setTitle(R.string.general_error)
										.setMessage("Connected to chat server failure("+loginInfo+")")
										.setPositiveButton(R.string.general_ok, null).show();
							}
						}
					});

					// OK！到此处，本次与IM服务器的登陆信息交互到此已完成，下面就需要等待IM服务器返回登陆结果了
					Log.d(TAG, "登陆IM服务器的信息已成功发出！");
				}
				else
				{
					// The progress dialog was not shown on this path. Hiding it here still removes
					// any earlier timeout and clears the retry observer.
					WidgetUtils.showToast(context, "Connect failed, please check your network.", WidgetUtils.ToastType.ERROR);
					OnLoginIMServerDialogProgress.getInstance(LoginActivity.this).showProgressDialogForPairing(false);
				}
			}
		}.execute();
	}

	/**
	 * 是否需要保存登陆名.
	 *
	 * @return true表示需要，否则不需要
	 */
	protected boolean needSaveDefaultLoginName()
	{
		// Read only after a successful IM login, so the checkbox can change while the login is in
		// flight.
		return this.cbSaveDefaultLoginName.isChecked();
	}

	protected void afterLoginIMServerSucess()
	{
		// The saved name is trimmed but keeps its case, unlike the lower-cased name sent to the
		// server.
		String loginName = String.valueOf(txtUid.getText()).trim();
		// 如果需要保存用户名
		if(needSaveDefaultLoginName())
			saveDefaultLoginName(loginName);
		else
			removeDefaultLoginName();

		// 进入主页
		startActivity(IntentFactory.createPortalIntent(this));

		//init and Login vv service
		try {
			// A failure of the audio/video service login is only logged and does not block
			// entering the portal.
			VVP2PProvider.getInstance(MyApplication.getInstance(this)).login(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
		} catch (Exception e) {
			Log.w(TAG, "音视频服务登录失败", e);
		}
		// Finishing after starting the portal means Back does not return to the login form.
		finish();
	}

	/**
	 * 获取本APK当前的版本号.
	 *
	 * @return
	 */
	public static int getAPKVersionCode()
	{
		// Returns 0 until initProgrammVersion has read the package info successfully.
		return versionCode;
	}
	/**
	 * 获取本APK当前的版本名.
	 *
	 * @return
	 */
	public static String getAPKVersionName()
	{
		return versionName;
	}

	public static void doLogout(Activity context, boolean exitJVM, Observer obsAfterLogoutIMServer)
	{
		// Delegates with no pre-logout action.
		doLogout(context, null, exitJVM, obsAfterLogoutIMServer);
	}

	public static void doLogout(final Activity context, final Action logoutIMSeverBefore, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		// Only the OK button logs out; Cancel dismisses the dialog and leaves everything as it is.
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.general_prompt))
				.setMessage(context.getResources().getString(R.string.login_form_exit_app_tip))
				.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						doLogoutNoConfirm(context, exitJVM, obsAfterLogoutIMServer);
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.general_cancel), null)
				.show();
	}

	public static void doLogoutNoConfirm(final Context context, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		// The callback runs after the IM logout: systemExit first, then the caller's observer with
		// null arguments.
		IMClientManager.doLogoutIMServer(context, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				systemExit(context, exitJVM);
				if(obsAfterLogoutIMServer != null)
					obsAfterLogoutIMServer.update(null, null);
			}
		});
	}

	/**
	 * 系统退出操作，凡APP需要关闭退出，请务必调此方法.
	 *
	 * @param isKillJVM 是否退出JVM进程，true表示退出后程序就真正退回到桌面，否则（只是finish掉所有Activity界面）
	 */
	public static void systemExit(final Context context, final boolean isKillJVM)
	{
		// 关闭所有通知栏提醒messge
		NotificationPromptHelper.cancalAllNotification(context);

		// true exits the whole app through AppManager. false only finishes all activities, and any
		// exception from that is logged rather than thrown.
		if(isKillJVM)
		{
			AppManager.getAppManager().AppExit(context);
		}
		else
		{
			try
			{
				// 仅finish掉所有Activity界面
				AppManager.getAppManager().finishAllActivity();
			}
			catch (Exception e)
			{
				Log.w(MyApplication.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}
}
