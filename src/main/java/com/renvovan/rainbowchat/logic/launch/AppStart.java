/*
 * Splash activity that shows a full-screen layout, waits three seconds on a background task, then
 * opens the login screen and finishes itself. If a launcher MAIN intent reaches it while it is not
 * the root of its task, it finishes at once and skips the delay and the redirect.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.eva.android.widget.BaseActivity;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 启动欢迎界面（好了，此界面上可以放置广告等）。
 * 
 *
 */
public class AppStart extends BaseActivity
{
	// sharedPreferences名称
	public static String SHAREDPREFERENCES_NAME = "first_pref";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 本Activity不是任务栈的根且由桌面图标启动时，直接结束
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				// Returning before setContentView means no splash is shown and no second login
				// screen is started.
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_splash);
		
		// 设置 Activity 全屏显示【Android 4.1 Jelly Bean 及以上版本】
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN			/*全屏*/
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN	/*布局延伸到状态栏*/
        );
		
		// 执行延时
		new MyAsyncTask().execute();
	}

	/**
	 * 跳到【登陆】的界面。
	 */
	private void redirectTo() {
		Intent intent = IntentFactory.createLoginIntent(this);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing Back on the login screen
		// does not return here.
		finish();
	}

	/**
	 * 本类的功能就是：开启一个异步线程，睡眠3000毫秒，并在结束后跳转到登陆界面。
	 * 
	 *
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * 在后台线程中睡眠3000毫秒。
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// The sleep runs on the background thread, so the UI stays responsive; an
				// interrupt only shortens the wait, and the redirect still happens.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The value is not used; onPostExecute ignores it.
			return 1;
		}

		/**
		 * 当异步方法返回时的回调方法，在此方法中将跳转到你想要进入的界面去。
		 */
		@Override
		protected void onPostExecute(Integer result) {

			redirectTo();
		}
		
	}
	
}
