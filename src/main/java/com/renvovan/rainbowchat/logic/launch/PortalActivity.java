/*
 * Hosts the main tabbed screen. Five child activities are added to the TabHost in a fixed order,
 * and a RadioGroup switches between them by tab index. onCreate builds the tabs, binds
 * GeniusService through the application context and tints the status bar, and onDestroy unbinds
 * the service. While the screen is resumed, two observers for incoming video and real-time voice
 * chat requests are set on the IM transfer-data listener; onPause replaces them with null.
 * Pressing back logs out instead of closing the screen.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.eva.android.AppManager;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.ContactsActivity;
import com.albelio.assistant.ui.activity.HomeActivity;
import com.albelio.assistant.ui.activity.MoreActivity;
import com.albelio.assistant.ui.activity.ScheduleActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.service.GeniusService;

import java.util.Observer;

public class PortalActivity extends TabActivity
{
	/**
	 * Filled in init() from getTabHost(); checkListener switches tabs on it by index.
	 */
	private TabHost mTabHost;

	/**
	 * Tab tags are read from string resources in init(), so they stay null until then; the same
	 * text serves as both tag and indicator label.
	 */
	private String TAB_TAG_NEWS = null;

	private String TAB_TAG_CONTACTS = null;

	private String TAB_TAG_HOME = null;

	private String TAB_TAG_SCHEDULE = null;

	private String TAB_TAG_MORE = null;

	/**
	 * Normal and selected icon ids, listed in the same order as the tabs: news, contacts, home,
	 * schedule, more.
	 */
	private int[] tabImgIds = new int[] { R.drawable.tab_news, R.drawable.tab_contacts, R.drawable.tab_home,
			R.drawable.tab_schedule, R.drawable.tab_more };
	private RadioGroup main_radiogroup;
	private int[] tabSelImgIds = new int[] { R.drawable.tab_news_sel, R.drawable.tab_contacts_sel,
			R.drawable.tab_home_sel, R.drawable.tab_schedule_sel, R.drawable.tab_more_sel };

	/**
	 * Bound by id in init(); rb_nickname, rb_his, rb_chat, rb_schedule and rb_user map to tabs 0
	 * to 4 in checkListener.
	 */
	private RadioButton tab_icon_chat, tab_icon_contacts, tab_icon_home,tab_icon_schedule,tab_icon_user;

	/**
	 * Built once with this activity and handed to the IM listener only between onResume and
	 * onPause.
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);

	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(
			this);

	/**
	 * Set when the connection delivers the binder and reset to null on disconnect, so it is null
	 * until binding completes.
	 */
	private GeniusService boundService;

	/**
	 * Does not call super, so back never finishes this screen directly; it goes through
	 * LoginActivity.doLogout instead.
	 */
	@Override
	public void onBackPressed()
	{
		LoginActivity.doLogout(this, true, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered with AppManager here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);

		init();

		// 绑定Genius服务
		doBindService();

	    // Runs after init() because it looks up the first child of the content frame that
	    // setContentView filled.
	    excuteStatesBar();

	}

	/**
	 * Observers are set before super.onResume() and cleared in onPause, so this activity is the
	 * target for chat requests only while it is resumed.
	 */
	@Override
	protected void onResume()
	{
		// 设置视频聊天请求的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(viodeoChatRequestObserver);

		// 设置实时语音聊天请求（不在聊天界面时）的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(
						realTimeVoiceChatRequestForNotIntChatUIObserver);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// 取消视频聊天请求的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(null);
		// 取消实时语音聊天请求（不在聊天界面时）的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);

		super.onPause();
	}

	/**
	 * 沉浸式状态栏设置
	 *
	 */
	private void excuteStatesBar() {

		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS exists from KitKat on, hence the version check;
			// SystemBarTintManager then colours the area behind the translucent bar.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main); //状态栏着色

		// Making the root content view fit system windows pads it below the status bar so the
		// layout is not drawn under the tinted area; the null check covers an empty content frame.
		View child = ((ViewGroup) getWindow().findViewById(android.R.id.content)).getChildAt(0);
		if(child != null) {
			child.setFitsSystemWindows(true);
		}
	}

	private void init()
	{
		// 不显示系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main_portal);

		TAB_TAG_NEWS = getString(R.string.portal_activity_news);
		TAB_TAG_CONTACTS = getString(R.string.portal_activity_contacts);
		TAB_TAG_HOME = getString(R.string.portal_activity_home);
		TAB_TAG_SCHEDULE = getString(R.string.portal_activity_schedule);
		TAB_TAG_MORE = getString(R.string.portal_activity_more);

		main_radiogroup = (RadioGroup) this.findViewById(R.id.rg_main);

		tab_icon_chat = (RadioButton) this.findViewById(R.id.rb_nickname);
		tab_icon_contacts = (RadioButton) this.findViewById(R.id.rb_his);
		tab_icon_home = (RadioButton) this.findViewById(R.id.rb_chat);
		tab_icon_schedule = (RadioButton) this.findViewById(R.id.rb_schedule);
		tab_icon_user = (RadioButton) this.findViewById(R.id.rb_user);

		// Tabs are added in order, so indices 0 to 4 are what checkListener relies on; adding or
		// reordering a tab means updating that switch too.
		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_NEWS).setIndicator(TAB_TAG_NEWS)
				.setContent(new Intent(this, AlarmsActivity.class)));

			Intent contactsIntent = new Intent(this, ContactsActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_CONTACTS).setIndicator(TAB_TAG_CONTACTS)
					.setContent(contactsIntent));

			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_HOME).setIndicator(TAB_TAG_HOME)
					.setContent(new Intent(this, HomeActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_SCHEDULE).setIndicator(TAB_TAG_SCHEDULE)
					.setContent(new Intent(this, ScheduleActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_MORE).setIndicator(TAB_TAG_MORE)
					.setContent(new Intent(this, MoreActivity.class)));

		// 设置当前显示tab项为“消息”
		mTabHost.setCurrentTabByTag(TAB_TAG_NEWS);
		// Checked before the listener is attached, so this does not trigger a tab switch; the tab
		// was already selected by tag just above.
		tab_icon_chat.setChecked(true);// 当前选中Tab_nickname
		checkListener listener = new checkListener();
		main_radiogroup.setOnCheckedChangeListener(listener);
		// 去掉分隔条
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		// 初始化事件监听器
		initListeners();

		// 初始化数据
		initDatasForSystem();

		setTitle(getString(R.string.portal_activity_news));
	}

	private void initDatasForSystem()
	{
	}

	private void initListeners()
	{
	}

	/**
	 * Builds a tab spec whose indicator is the custom icon-and-text view from getTabItemView
	 * instead of plain text.
	 */
	private TabHost.TabSpec getTabSpec(String tag, int iconResId, Intent intent)
	{
		return mTabHost.newTabSpec(tag).setIndicator(getTabItemView(iconResId, tag))
				.setContent(intent);
	}

	private View getTabItemView(int iconResId, String text)
	{
		// Inflated with no parent; each lookup is null-checked, so a layout missing the icon or
		// text view still yields a view.
		View view = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.main_portal_tab_item_iconView);
		if (iconView != null)
			iconView.setImageResource(iconResId);
		TextView textView = (TextView) view.findViewById(R.id.main_portal_tab_item_textView);
		if (textView != null)
			textView.setText(text);
		return view;
	}

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
	 * is not running; doUnbindService must use the same context and connection.
	 */
	protected void doBindService()
	{
		// 绑定服务
		getApplicationContext().bindService(new Intent(getApplicationContext(), GeniusService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast holds only for the local binder that GeniusService returns in this process.
			boundService = ((GeniusService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			boundService = null;
		}
	};

	protected void doUnbindService()
	{
		// Android throws IllegalArgumentException when unbinding a connection that is not bound,
		// so this must pair with one earlier doBindService call.
		getApplicationContext().unbindService(serviceConnection);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 解绑服务
		doUnbindService();

		AppManager.getAppManager().removeActivity(this);
	}

	class checkListener implements RadioGroup.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Maps each radio id to a fixed tab index; any other id leaves the current tab
			// unchanged.
			switch (checkedId)
			{
				case R.id.rb_nickname:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.rb_his:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.rb_chat:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.rb_schedule:
					mTabHost.setCurrentTab(3);
					break;
				case R.id.rb_user:
					mTabHost.setCurrentTab(4);
					break;
				default:
					break;
			}
		}

	}

}
