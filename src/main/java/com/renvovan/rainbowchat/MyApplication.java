/*
 * Central application object that holds every server address as mutable static strings and sets up
 * the shared networking at process start. onCreate stores the instance in a static, configures the
 * OkGo HTTP client, then calls configServer, which rebuilds every URL from the server IP stored in
 * preferences and restarts the IM client manager. It also installs a crash handler that exits the
 * app before passing the crash to the previous handler, and it creates the big-file upload and
 * download managers. Other code reads the static URLs and reaches the managers through
 * getInstance().
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.eva.android.ApplicationRoot;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.api.ApiService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.logging.Level;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import okhttp3.OkHttpClient;

public class MyApplication extends ApplicationRoot
{
	/**
	 * 默认的服务器地址（启动后会由configServer()按本地配置覆盖）。
	 */
	public static String HTTP_SERVER_ROOT_URL = "chat-server.example";
	/**
	 * IM host used until configServer replaces it with the stored server IP; the port below is
	 * never reassigned, so it stays the same whatever server is configured.
	 */
	public static String IM_SERVER_IP = "203.0.113.10";
	public static int IM_SERVER_PORT = 9903;

	/**
	 * Static initializers run once at class load with the default root, so changing
	 * HTTP_SERVER_ROOT_URL later does not update these derived strings; configServer must rebuild
	 * each one itself.
	 */
	public static String HTTP_COMMON_CONTROLLER_URL = "http://" + HTTP_SERVER_ROOT_URL + "/";
	/**
	 * The API address uses the bare host on port 31111, without the servlet path that the other
	 * URLs carry.
	 */
	public static String HTTP_API_URL = "http://" + HTTP_SERVER_ROOT_URL + ":31111/";
	
	/**
	 * 要上传用户头像的controller地址。此controller可用来处理头像。
	 */
	public static String AVATAR_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/UserAvatarUploader";
	
	/**
	 * 头像下载controller的地址。
	 */
	public static String AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/UserAvatarDownloader";
	
	/**
	 * 图像消息图片上传controller地址。
	 */
	public static String MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MsgImageUploader";

	/**
	 * 语音消息数据上传controller地址。
	 */
	public static String VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MsgVoiceUploader";
	/**
	 * 上传个人魅力照片接口
	 */
	public static String MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MyPhotoUploder";
	/**
	 * 上传个人声音接口
	 */
	public static String MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MyVoiceUploader";
	/**
	 * 图像消息图片下载controller地址。
	 */
	public static String BINARY_DOWNLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BinaryDownloader";
	
	/**
	 * 大附件文件上传服务地址。
	 */
	public static String BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BigFileUploader";
	
	/**
	 * 大附件文件下载服务地址。
	 */
	public static String BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BigFileDownloader";
	/**
	 * 商城专用的商品图片动态下载地址模板。
	 */
	public static String DIR_OF_MALL_GOODS_PICS_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/temp_for_mall/";
	
	/** 注册协议网址（英文） */
	public static String RBCHAT_REGISTER_AGREEMENT_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/agreement.html";
	
	/** 注册协议网址（简体中文） */
	public static String RBCHAT_REGISTER_AGREEMENT_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/agreement_cn.html";
	
	/** 隐私政策网址（英文） */
	public static String RBCHAT_PRIVACY_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/privacy.html";
	
	/** 隐私政策网址（简体中文） */
	public static String RBCHAT_PRIVACY_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/privacy_cn.html";
	
	/** 问答网址（英文） */
	public static String RBCHAT_QNA_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/qna.html";
	
	/** 问答网址（简体中文） */
	public static String RBCHAT_QNA_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/qna_cn.html";
	
	/** 官方网站地址（比如关于页面中有用） */
	public static String RBCHAT_OFFICAL_WEBSITE = "http://www.chat-vendor.example";
	
	/** 官方联系邮箱 */
	public static String RBCHAT_OFFICAL_MAIL = "support@chat-vendor.example";
	
	/** PayPal支付中接收款卖家账号 */
	public static final String PAYPAL_BUSINESS_SELLER_MAIL = "support@chat-vendor.example";

	/** PayPal快速支付通道的url地址 */
	public final static String PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr";

	/** PayPal快速支付返回的url地址 */
	public final static String PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL = "http://"+ HTTP_SERVER_ROOT_URL + "/paypal/result.jsp";
	/**
	 * 一些公共共享的计数或常量等。
	 */
	public final Const _const = new Const();

	// 保存应用全局的静态变量
	private static MyApplication self;
	
	/**
	 * 是否启用无实时语音、音视频服务？true表示禁止实时语音、音视频功能，否则可以。
	 */
	public final static boolean NO_REAL_TIME_VOICE$VEDIO_SERVICE = false;
	
	/**
	 * Runs when the class loads, before onCreate, so these library flags are set before any widget
	 * or IM code runs.
	 */
	static
	{
		// 定制支持的Toast类型
		WidgetUtils.toastTypeSurport = 31;
		
		// 全局关闭MobileIMSDK的调试日志
		ClientCoreSDK.DEBUG = false;
	}

	// 异常提示管理类
	private Thread.UncaughtExceptionHandler defaultSystemUncaughtExceptionHandler = null;
	/**
	 * Replaces the process-wide handler; it closes the app first so that the previously installed
	 * handler still receives the crash afterwards.
	 */
	private Thread.UncaughtExceptionHandler rainbowChatUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if(ex != null)
			{
				Log.e("_unCaughtExHandler", ex.getMessage(), ex);
			}

			// 让APP先退出后，再将异常通知给系统处理
			LoginActivity.systemExit(MyApplication.this, true);
			// Relies on onCreate having stored the earlier handler before installing this one.
			defaultSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	};

	/**
	 * Null until configServer first runs; each later call to configServer replaces it with a new
	 * instance.
	 */
	private IMClientManager imClientManager = null;
	private BigFileUploadManager bigFileUploadManager = null;
	private BigFileDownloadManager bigFileDownloadManager = null;
	/** 相册界面是否需要自动刷新（跟着更新）的标识 */
	private boolean needRefreshPhotoListForUpdate = false;
	
	public void configServer()
	{
		HTTP_SERVER_ROOT_URL = PreferencesToolkits.getAPPServerIP(self)+":8080/rainbowchat_pro";
		IM_SERVER_IP = PreferencesToolkits.getAPPServerIP(self);
		HTTP_COMMON_CONTROLLER_URL = "http://" + HTTP_SERVER_ROOT_URL + "/";
		HTTP_API_URL = "http://" + PreferencesToolkits.getAPPServerIP(self) + ":31111/";
		AVATAR_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/UserAvatarUploader";
		AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/UserAvatarDownloader";
		MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MsgImageUploader";
		VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MsgVoiceUploader";
		MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MyPhotoUploder";
		MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/MyVoiceUploader";
		BINARY_DOWNLOAD_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BinaryDownloader";
		BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BigFileUploader";
		BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/BigFileDownloader";
		DIR_OF_MALL_GOODS_PICS_URL_ROOT = "http://" + HTTP_SERVER_ROOT_URL + "/temp_for_mall/";
		RBCHAT_REGISTER_AGREEMENT_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/agreement.html";
		RBCHAT_REGISTER_AGREEMENT_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/agreement_cn.html";
		RBCHAT_PRIVACY_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/privacy.html";
		RBCHAT_PRIVACY_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/privacy_cn.html";
		RBCHAT_QNA_CN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/qna_cn.html";
		RBCHAT_QNA_EN_URL = "http://" + HTTP_SERVER_ROOT_URL + "/clause/qna.html";
		RBCHAT_OFFICAL_WEBSITE = "http://www.chat-vendor.example";
		RBCHAT_OFFICAL_MAIL = "support@chat-vendor.example";

		// Releases the old IM client before building a new one, so a second call to configServer
		// does not leave two clients running against different servers.
		if(imClientManager != null)
			imClientManager.release();
		imClientManager = new IMClientManager(this);
		imClientManager.initMobileIMSDK();
		// Runs after the static URLs are rebuilt, so anything it reads from this class already
		// holds the new values.
		ApiService.configUrl();
		Log.e("网络配置：",HTTP_SERVER_ROOT_URL+"-IMIP:"+IM_SERVER_IP+"-API:"+HTTP_API_URL);

	}

	@Override
	public void onCreate()
	{
		// Setting self comes first because configServer reads preferences through it.
		super.onCreate();
		// 保存应用全局的静态变量
		self = this;
		initOkGo();
		configServer();
		// Saves the current handler before replacing it; the custom handler forwards crashes to
		// this saved one.
		defaultSystemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(rainbowChatUncaughtExceptionHandler);
		// These managers are created only after configServer, and their getters return null until
		// this point.
		bigFileUploadManager = new BigFileUploadManager(this);
		bigFileDownloadManager  = new BigFileDownloadManager(this);

		//*** 注册全局Activity生命周期回调
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// The lifecycle callbacks only write debug logs and do not change any state.
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				Log.d("--Application--", "onActivityCreated: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.d("--Application--", "onActivityStarted: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.d("--Application--", "onActivityResumed: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.d("--Application--", "onActivityPaused: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.d("--Application--", "onActivityStopped: " + activity.getLocalClassName());
			}

			// Left empty on purpose, so saving instance state is not logged.
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.d("--Application--", "onActivityDestroyed: " + activity.getLocalClassName());
			}
		});
	}
	
	public BigFileUploadManager getBigFileUploadManager() {
		return bigFileUploadManager;
	}
	
	public BigFileDownloadManager getBigFileDownloadManager() {
		return bigFileDownloadManager;
	}
	
	private void initOkGo()
	{
		// OkGo uses this one client for all requests, so the cookie store and interceptor set here
		// apply to every HTTP call made through it.
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		//cookie持久化
		builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));
		//log相关
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
		//log打印级别，决定了log显示的详细程度
		loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
		//log颜色级别，决定了log在控制台显示的颜色
		loggingInterceptor.setColorLevel(Level.INFO);
		// At BODY level the full request and response bodies are logged, including uploaded data.
		builder.addInterceptor(loggingInterceptor);

		// OkGo must be initialised with this application before any request is sent; caching is
		// turned off and a failed request is retried up to three times.
		OkGo.getInstance().init(this)                       //必须调用初始化
				.setOkHttpClient(builder.build())
				.setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式：不使用缓存
				.setCacheTime(-1L)                              //全局统一缓存时间
				.setRetryCount(3);                              //全局统一超时重连次数
	}
	
	/**
	 * 获取IM客户端引擎管理类的引用。
	 */
	public IMClientManager getIMClientManager()
	{
		// Returns null before onCreate has run, and another instance after each configServer call,
		// so callers should not keep the reference across a server change.
		return imClientManager;
	}

	// 将get方法定义为static，方便调用
	public static MyApplication getInstance(Context context)
	{
		// The cast works only when the application context is this class; it does not depend on
		// self having been set.
		return (MyApplication) context.getApplicationContext();
	}

	public static MyApplication getInstance()
	{
		// Null until onCreate has run.
		return self;
	}

	/**
	 * Plain, unsynchronized flag; one screen sets it and the photo list reads it to decide whether
	 * to refresh.
	 */
	public boolean isNeedRefreshPhotoListForUpdate() {
		return needRefreshPhotoListForUpdate;
	}

	public void setNeedRefreshPhotoListForUpdate(boolean needRefreshPhotoListForUpdate) {
		this.needRefreshPhotoListForUpdate = needRefreshPhotoListForUpdate;
	}
}
