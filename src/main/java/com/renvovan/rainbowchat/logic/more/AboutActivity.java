/*
 * Shows the about screen. It displays the app version and has buttons that open the terms, privacy
 * policy or website in the common web activity, start SendMailActivity, or offer a plain-text
 * share chooser. onCreate runs the views step, then listeners, then data; the listeners step needs
 * the buttons found in the views step.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;

/**
 * 关于界面。
 * 
 */
public class AboutActivity extends ActivityRoot
{
	/**
	 * Looked up in initViews and must be non-null before initListeners attaches click handlers.
	 */
	private Button termsBtn = null;
	private Button privacyBtn = null;
	private Button websiteBtn = null;
	private Button mailBtn = null;
	private Button facebookBtn = null;
	private Button twitterBtn = null;
	private Button tumblrBtn = null;
	private TextView versionView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 视图初始化
		initViews();
		// 事件监听器初始化
		initListeners();
		// 数据初始化
		initDatas();
	}

	private void initViews()
	{
		// 标题栏样式
		customeTitleBarResId = R.id.main_about_titleBar;
		// 设置本界面layout
		setContentView(R.layout.main_about);

		termsBtn = (Button) findViewById(R.id.main_about_terms_conditions);
		privacyBtn = (Button) findViewById(R.id.main_about_privacy_policy);
		facebookBtn = (Button) findViewById(R.id.main_about_facebook);
		twitterBtn = (Button) findViewById(R.id.main_about_twitter);
		tumblrBtn = (Button) findViewById(R.id.main_about_tumblr);
		websiteBtn= (Button) findViewById(R.id.main_about_official_website);
		mailBtn= (Button) findViewById(R.id.main_about_mail);
		versionView= (TextView) findViewById(R.id.main_about_versionView);

		// Shows name and code together, e.g. name 2.1 and code 35 give "2.1(35)".
		versionView.setText(LoginActivity.getAPKVersionName() + "(" + LoginActivity.getAPKVersionCode() + ")");
		
		// 设置标题栏文本
		setTitle(R.string.main_about_title);
	}
 
	private void initListeners()
	{
		mailBtn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(AboutActivity.this,SendMailActivity.class);
				startActivity(i);
			}
		});
		
		termsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the Chinese agreement URL when LaguageHelper reports simplified Chinese,
				// and the English one otherwise; the privacy button below chooses the same way.
				startWebAcvitity( LaguageHelper.isChinese_SimplifiedChinese()?MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL:MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL);
			}
		});
		
		privacyBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startWebAcvitity( LaguageHelper.isChinese_SimplifiedChinese()?MyApplication.RBCHAT_PRIVACY_CN_URL:MyApplication.RBCHAT_PRIVACY_EN_URL);
			}
		});
		
		websiteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startWebAcvitity(MyApplication.RBCHAT_OFFICAL_WEBSITE);
			}
		});	
		
		facebookBtn.setOnClickListener(shareOnClickListener);
		twitterBtn.setOnClickListener(shareOnClickListener);
		tumblrBtn.setOnClickListener(shareOnClickListener);
	}

	/**
	 * Shared by the facebook, twitter and tumblr buttons; it ignores which view was clicked, so
	 * all three open the same chooser with the same text/plain extra.
	 */
	View.OnClickListener shareOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.putExtra(Intent.EXTRA_TEXT, "The email subject text");
			shareIntent.setType("text/plain");
			// createChooser lets the user pick any app that handles ACTION_SEND for text/plain,
			// not a specific social client.
			startActivity(Intent.createChooser(shareIntent, "Choose Share Client")); 
		}
	};
	
	/**
	 * All web buttons go through here, so the web page intent is built in IntentFactory alone.
	 */
	private void startWebAcvitity(String url)
	{
		startActivity(IntentFactory.createCommonWebActivityIntent(AboutActivity.this, url));
	}

	private void initDatas()
	{

	}
}
