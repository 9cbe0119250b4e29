/*
 * Runs the home messages screen: a list of recent conversation and notice rows, a pinned
 * world-channel row above it, and a no-network bar. The list shows AlarmsProvider's own data list,
 * and observers registered on that provider redraw the list and the world-channel row whenever the
 * provider's data changes. A tap routes to a screen chosen by the row's message type. A long press
 * opens a FloatMenu at the last touch-down point that dispatchTouchEvent records, and
 * fireContextMenuItemSelected then acts on the row index saved in current_position_index.
 * onDestroy clears every observer set here and unregisters the group-avatar broadcast receiver, so
 * the provider stops holding this activity's objects.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.IntentFactory;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

/**
 * 聊天消息列表界面（最近联系人列表页），本类为首页Activity。
 */
public class AlarmsActivity extends DataLoadableActivity
{
	/**
	 * Log tag shared by the activity and its static nested wrappers, which cannot reach instance
	 * fields.
	 */
	private static final String TAG = "AlarmsActivity";

	//*****************************************************************************************
	//** 长按消息item菜单项触发的操作代码值
	//*****************************************************************************************

	private final int CONTEXT_MENU_ID_DELETE$ALARMS = 1;
	/**
	 * Action ids carried by each FloatMenu item and switched on in fireContextMenuItemSelected;
	 * they only need to be distinct from one another.
	 */
	private final int CONTEXT_MENU_ID_ALWAYSTOP$ALARMS = 2;
	private final int CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS = 3;
	private final int CONTEXT_MENU_ID_SETUP$HAS$READ = 4;// "设置为已读"
	private final int CONTEXT_MENU_ID_SETUP$UN$READ = 5;// "设置为未读"

	/**
	 * One reused Point, overwritten on every touch-down, so the long-press menu opens where the
	 * finger went down.
	 */
	private Point floatMenuShowPoint = new Point();

	
	//*****************************************************************************************
	//** 本Activity中用到的组件定义
	//*****************************************************************************************
	// activity主布局中没有消息时，可显示此布局以做提示
	private LinearLayout llNoAlarms = null;
	/**
	 * The list view is used by _initListView, _initContexMenu and initListeners, and by the
	 * adapter's empty-state toggle.
	 */
	private ListView listView = null;
	private AlarmsListAdapter listAdapter = null;
	/**
	 * Created in _initOtherUI and refreshed by the network status observer, which checks it for
	 * null first.
	 */
	private AlarmsActivity.NetConnectionFaildHintWrapper netConnectionFaildHintWrapper = null;
	// 世界频道UI包裹类
	private BBSAlarmUIWrapper bbsAlarmUIWrapper = null;

	//*****************************************************************************************
	//** 数据和临时变量定义
	//*****************************************************************************************

	private int current_position_index = -1;
	
    /**
     * Registered in _initBroadCastReciever and unregistered in onDestroy; it clears one group's
     * cached avatar when that group's picture changes.
     */
    private BroadcastReceiver resetGroupAvatarCacheBR = null;
	
	/**
	 * The sub-steps run after setContentView because each of them looks up views in that layout,
	 * and _initListView must run before _initContexMenu, which attaches its listener to the
	 * listView assigned there.
	 */
	@Override
	protected void initViews()
	{
		this.customeTitleBarResId = R.id.main_alarms_list_titleBar;
		
		this.setContentView(R.layout.main_alarms_list_view);

		this.setTitle(R.string.portal_activity_news);
		// This is the home page, so the title bar's back button is hidden; pressing Back goes to
		// the system desktop instead (see onBackPressed).
		this.getCustomeTitleBar().getLeftBackButton().setVisibility(View.GONE);
		// 显示右边“搜索”按钮
		this.getCustomeTitleBar().getRightGeneralButton()
				.setVisibility(View.VISIBLE);
		this.getCustomeTitleBar().getRightGeneralButton()
				.setBackgroundResource(R.drawable.top_bar_search_btn);
		// 显示右边“群聊”按钮
		this.getCustomeTitleBar().getRightDoneButton()
				.setVisibility(View.VISIBLE);
		this.getCustomeTitleBar().getRightDoneButton()
				.setBackgroundResource(R.drawable.top_bar_groupchat_btn);

		// 添加标题栏右边按钮事件的监听器
		this.getCustomeTitleBar().getRightGeneralButton()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(com.renvovan.rainbowchat.utils.IntentFactory
								.createSearchIntent(AlarmsActivity.this));
					}
				});
		this.getCustomeTitleBar().getRightDoneButton()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(com.renvovan.rainbowchat.utils.IntentFactory
								.createGroupChatIntent(AlarmsActivity.this));
					}
				});

		// 初始化本Activity中的组件
		llNoAlarms = (LinearLayout) findViewById(R.id.main_alarms_list_noAlarmsLL);
		// Binds the adapter to the provider's data list and registers the observer that redraws
		// it.
		_initListView();

		// 初始化额外需要的数据
		_initExtraDatas();

		// 其它UI初始化（主要是简单的小布局）
		_initOtherUI();

		// 长按菜单初始化
		_initContexMenu();
		
		// Registered after the adapter exists, because the receiver calls
		// listAdapter.clearGroupAvatarCache.
		_initBroadCastReciever();
	}
	
	/**
	 * Any change the provider makes to its alarms data reaches the list through the observer set
	 * here. notifyDataSetChanged also switches between the list and the "no messages" layout.
	 */
	private void _initListView()
	{
        // 此监听器用于更新本activity列表UI
        Observer ob = new Observer() {
            @Override
			public void update(Observable observable, Object data) {
				listAdapter.notifyDataSetChanged();
			}
		};
		// The observer is cleared again in onDestroy so the provider does not keep a reference to
		// this adapter after the screen is gone.
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().setObserver(ob);
		
		// 初始化列表控件及其数据适配器
		listView = (ListView) this.findViewById(R.id.main_alarms_list_listView);
		
        // 初始化 listView 的 adapter
        listAdapter = new AlarmsListAdapter(this);
        listView.setAdapter(listAdapter);

        // 长按菜单响应函数
     	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // _initContexMenu later sets its own long-click listener on the same list view,
                // and that listener replaces this one.
                return false;
            }
        });
     	
		// 首次运行显示一下初始的空数据
		listAdapter.notifyDataSetChanged();
	}
	
	private void _initOtherUI()
	{
	
		// The constructor looks up its bar in this activity's layout and sets its visibility once
		// from the current connection state.
		netConnectionFaildHintWrapper = new NetConnectionFaildHintWrapper(this);
		// 网络监听器，当网络状态发生改变时动态显示/隐藏”无网络“指示条
		Observer networkStatusObserver = new Observer() {
            @Override
			public void update(Observable observable, Object data) {

				// Network events may arrive before the wrapper is assigned, so the refresh is
				// skipped while it is still null.
				if (netConnectionFaildHintWrapper != null)
					netConnectionFaildHintWrapper.refreshUI();
			}
		};
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(networkStatusObserver);
		
		
		// 世界频道UI包裹类初始化
		bbsAlarmUIWrapper = new BBSAlarmUIWrapper(this);
        // 此监听器用于在世界频道消息数据变动时刷新其UI
        Observer ob = new Observer() {
            @Override
			public void update(Observable observable, Object data) {
            	// The world-channel data passes its current dto as the argument; null switches the
            	// row back to its tap hint (see refreshData).
            	bbsAlarmUIWrapper.refreshData((AlarmMessageDto)data);
			}
		};
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(ob);
		
	}
	
	private void _initContexMenu()
	{
		// 长按菜单响应函数
     	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {
            	// 仅当索引有效时才弹出菜单
            	if(listAdapter.checkIndexValid(position))
		    	{
            		// The row index is kept until a menu item is picked, when it is looked up again
            		// for the same row, as a new message may have moved it meanwhile.
            		// fireContextMenuItemSelected reads the row at this index from the provider's
            		// list, which is the same list the adapter shows. The value stays -1 until the
            		// first long press.
            		current_position_index = position;
            		
            		// 设置list中item的选定效果
            		listAdapter.setSelectedListViewIndex(current_position_index);
            		
            		// 获得当前item所代表的对象
            		AlarmMessageDto alarm = listAdapter.getListData().get(current_position_index);
            		
                    // Menu entries depend on the row: chat-type rows also get a pin or unpin
                    // entry, and every row gets delete.
                    ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();  
                    addContextMenuItems(menuItemList, alarm);  
					
					FloatMenu floatMenu = new FloatMenu(AlarmsActivity.this);
                    floatMenu.items(menuItemList);  
                    floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {  
                        @Override  
                        public void onClick(View v, int position) {  
                        	// Here position is the menu entry's index, which shadows the list
                        	// position of the enclosing method.
                        	MenuItem menuItem = menuItemList.get(position);
                        	current_position_index = listAdapter.getListData().indexOf(alarm);
                        	if(menuItem != null && current_position_index >= 0)
                        		fireContextMenuItemSelected(menuItem);
                        }  
                    });  
                    // The menu opens at the raw screen point recorded by dispatchTouchEvent on the
                    // finger-down that began this press.
                    floatMenu.show(floatMenuShowPoint);
            	}

                // Returning true marks the long press as handled, so the list does not also
                // deliver an item click for it.
                return true;
            }

			
        }); 
	}
	
	@Override
	protected void initListeners()
	{
		// 「消息」列表选中一个item时的事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
            @Override
	    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	    	{
	    		// 设置list中item的选定效果
	    		listAdapter.setSelectedListViewIndex(position);

				// 获得当前item所代表的对象
				AlarmMessageDto alarm = listAdapter.getItem(listAdapter.getSelectedListViewIndex());

				if(alarm == null)
					return;

				// 加好友请求
				if(alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_REQUEST)
				{
					// Friend requests open the verification reminders screen rather than a chat.
					startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createVerificationRemindersActivityIntent(AlarmsActivity.this));
				}
				// 临时聊天消息
				else if (alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_TEMP_CHAT_MESSAGE) {
					Log.e("--tempChatMessage--",alarm.getFromType()+"-totype:"+alarm.getToType());
					MsgBody4Guest tempChatInfo = (MsgBody4Guest) alarm.getExtraObj_for_tempChatMessage();
					if (tempChatInfo != null) {
						// A fromType of 2 first resets the provider's temp-chat flag count for id
						// "888", then opens the notice web page on port 8888 of the configured app
						// server. Any other fromType opens a temp chat with the sender id and
						// nickname from the message body.
						if (alarm.getFromType() == 2) {
							//重置标注
							MyApplication.getInstance().getIMClientManager().getAlarmsProvider().resetTempChatMessageFlagNum("888");
							WebViewActivity.runActivity(
									AlarmsActivity.this,
									"http://"+ PreferencesToolkits.getAPPServerIP(MyApplication.getInstance())+":8888/mobile.html#/notice",
									"新消息提醒");
						}else {
							startActivity(com.renvovan.rainbowchat.utils.IntentFactory
									.createTempChatIntent(
											AlarmsActivity.this, tempChatInfo.getF(),tempChatInfo.getNickName()));
						}
					}

				}
				// 收到的聊天消息
				else if (alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE) {
					Log.e("--reviceMessage--",alarm.getFromType()+"-totype:"+alarm.getToType());
					// The row's extra object is cast to the roster entity; when it is null, the
					// tap does nothing.
					RosterElementEntity reviceInfo = (RosterElementEntity) alarm
							.getExtraObj_for_reviceMessage();
					if (reviceInfo != null) {
						// Both types 0 open the normal chat screen. Otherwise, if either type is
						// 2, the notice web page opens, and every remaining combination opens the
						// intent built by createPatienterMainChatIntent. For example, fromType 1
						// with toType 0 takes that last path.
						if(alarm.getFromType() == 0 && alarm.getToType() ==0) {
							// 跳转到消息聊天界面
							startActivity(com.renvovan.rainbowchat.utils.IntentFactory
									.createChatIntent(
											AlarmsActivity.this, reviceInfo.getUser_uid(),reviceInfo.getNickname()));
						}else {
							if(alarm.getFromType() == 2 || alarm.getToType() == 2) {
								WebViewActivity.runActivity(
									AlarmsActivity.this,
									"http://"+ PreferencesToolkits.getAPPServerIP(MyApplication.getInstance())+":8888/mobile.html#/notice",
									"新消息提醒");

							}else {
								startActivity(com.renvovan.rainbowchat.utils.IntentFactory
										.createPatienterMainChatIntent(
												AlarmsActivity.this, reviceInfo.getUser_uid(), reviceInfo.getNickname()));
							}

						}
					}
				}
				// 加好友被拒绝
				else if(alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_BE_REJECT)
				{
					// Rows for a rejected friend request open that friend's info screen, but only
					// when the entity is present.
					RosterElementEntity friendInfo = alarm.getExtraObj_for_addFriendBeReject();
					if(friendInfo != null)
					{
						// 跳转到好友详情界面
						startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createFriendInfoIntent(AlarmsActivity.this, friendInfo));
					}
				}
				// 群聊消息
				else if(alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE)
				{
					// The group id comes from the row's extra object and the group name from its
					// title; both must be non-null before the chat opens.
					String gid = (String) alarm.getExtraObj_for_groupChatMessage();
					String gname = alarm.getTitle();
					Log.i(TAG, "从首页点击进入群聊：gid="+gid+", gname="+gname);

					if(gid != null && gname != null)
						startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createGroupChatIntent(AlarmsActivity.this, gid, gname));
				}
				// 帮助
				else if(alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_HELP)
				{
					startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createHelpActivityIntent(AlarmsActivity.this, 0, true));
				}
				// 常见问题
				else if(alarm.getMessageType() == AlarmsProvider.MESSAGE_TYPE_QNA)
				{
					// The Q&A page URL is picked by language: the CN URL when the device language
					// is Simplified Chinese, otherwise the EN URL.
					startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createCommonWebActivityIntent(AlarmsActivity.this
							, LaguageHelper.isChinese_SimplifiedChinese()?MyApplication.RBCHAT_QNA_CN_URL:MyApplication.RBCHAT_QNA_EN_URL));
				}
				else
				{
					// Message types not handled above, such as system messages, only show this
					// toast.
					WidgetUtils.showToast(AlarmsActivity.this, "Temporarily do not have this function.");
				}
			}
	    });
		
		//** 标题栏中搜索按钮
		this.getCustomeTitleBar().getRightGeneralButton()
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(com.renvovan.rainbowchat.utils.IntentFactory
							.createSearchIntent(AlarmsActivity.this));
				}
			});
		
		//** 标题栏中群聊按钮
		this.getCustomeTitleBar().getRightDoneButton()
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(com.renvovan.rainbowchat.utils.IntentFactory
							.createGroupChatIntent(AlarmsActivity.this));
				}
			});
	}

	protected void _initExtraDatas()
	{
		// 加载初始化数据（此方法中将自动判断是否需重新加载数据）
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().loadDatasOnce();
	}

	protected void _initBroadCastReciever() 
	{
    	// “重置群头像缓存”广播接收者
    	resetGroupAvatarCacheBR = new BroadcastReceiver()
    	{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The receiver reads the group id from the intent's "gid" extra; the same id
				// builds the cache key in clearGroupAvatarCache.
				String gid = intent.getStringExtra("gid");
				Log.i(TAG, "【首页\"消息\"-收到重置群组"+gid+"头像缓存的广播！】");
				
				// 清除该群头像的缓存，下次AsyncBitmapLoader就会重新下载了
				listAdapter.clearGroupAvatarCache(gid);
			}
		};


		BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, resetGroupAvatarCacheBR);
	}
	
	/**
	 * This screen's data comes from AlarmsProvider through observers, not from this query path, so
	 * nothing is queried and refreshToView is empty.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	
	@Override
	protected void refreshToView(Object data)
	{}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown for this screen.
		return false;
	}
	
	@Override
	protected void onResume()
	{
        // The list and the world-channel silence icon are re-read on every resume, which picks up
        // read counts and group tone settings changed on other screens.
        super.onResume();
        
		// 刷新未读消息列表的显示数据
		listAdapter.notifyDataSetChanged();

		bbsAlarmUIWrapper.onParentResume();
    }

	@Override
	protected void onDestroy()
	{
		// 删除网络监听器
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(null);
		// 删除消息列表数据改动监听器
		// 重置AlarmsProvider中的ArrayListObservable中监听者（否则持有着的本listAdapter强引用不能被GC掉）
		// getAlarmsData()方法中有可能返回为null
		ArrayListObservable<AlarmMessageDto> alarm_data_list = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
		// The provider may return null here; clearing the observer releases the adapter that the
		// observer refers to.
		if(alarm_data_list != null)
			alarm_data_list.setObserver(null);
		// 删除世界频道消息数据改动监听器
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(null);

		// 释放广播接收器
		BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, resetGroupAvatarCacheBR);
		
		// The base class runs its teardown only after the observers and the receiver are released.
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 当前点击事件是按下事件（抬起不算哦），就保存按下的手指坐标
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Raw coordinates are screen-absolute, which is the point FloatMenu.show receives;
			// only ACTION_DOWN updates it, so moves and lifts keep the press origin.
			floatMenuShowPoint.x = (int)ev.getRawX();
			floatMenuShowPoint.y = (int)ev.getRawY();
		}
		// Recording the point does not consume the event, so normal touch dispatch still follows.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Builds the long-press entries for row m. m must be non-null, and a null list adds nothing.
	 * For example, a pinned chat row yields "取消置顶" and then delete, while a friend-request row
	 * yields delete only.
	 */
	protected void addContextMenuItems(ArrayList<MenuItem> list, AlarmMessageDto m)
	{
		if(list == null)
			return;

		// 允许置顶的消息类型：群聊消息、聊天消息、临时聊天消息
		if(m.getMessageType() == AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE
		|| m.getMessageType() == AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE
		|| m.getMessageType() == AlarmsProvider.MESSAGE_TYPE_TEMP_CHAT_MESSAGE)
		{
			// 根据是否是置顶消息决定使用设置还是取消操作文字
			if (m.isAlwaysTop())
				list.add(new MenuItem().setItem("取消置顶")
						.setItemActionId(CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS));
			else
				list.add(new MenuItem().setItem("置顶聊天")
						.setItemActionId(CONTEXT_MENU_ID_ALWAYSTOP$ALARMS));

		}

			// Delete is offered for every row type; system-defined rows are refused later, when
			// the entry is picked, in fireContextMenuItemSelected.
			list.add(new MenuItem().setItem($$(R.string.general_delete))
					.setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS));
	}

	protected void fireContextMenuItemSelected(MenuItem item)
	{
		// The row is looked up again by the long-pressed row's index at the pick, not passed from the menu.
		// The delete branch removes by that same index.
		AlarmMessageDto dto = MyApplication
				.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().get(current_position_index);

		// Each pin or read-state change is followed by a redraw. Delete has no redraw here, so the
		// list updates only if the provider's observer reports the removal.
		switch (item.getItemActionId()) 
		{
		case CONTEXT_MENU_ID_ALWAYSTOP$ALARMS:
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setAlwaysTop(this, true, dto);
			listAdapter.notifyDataSetChanged();
			break;
		case CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS:
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setAlwaysTop(this, false, dto);
			listAdapter.notifyDataSetChanged();
			break;
		case CONTEXT_MENU_ID_DELETE$ALARMS:
			// Rows whose type AlarmsProvider reports as system-defined are never removed; the user
			// gets an info toast instead.
			if (dto != null && AlarmsProvider.isSystemDefineAlarm(dto.getMessageType())) {
				WidgetUtils.showToast(this, getString(R.string.main_alarms_list_view_cant_delete_systemdefine), WidgetUtils.ToastType.INFO);
			}
			else {
				// Removal goes by the same index that was used to read dto above, and that index
				// was re-checked against the list when the menu entry was picked.
				MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().removeAlarm(this, current_position_index, true);
			}
			break;
		case CONTEXT_MENU_ID_SETUP$HAS$READ:
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, dto, true);
			listAdapter.notifyDataSetChanged();
			break;
		case CONTEXT_MENU_ID_SETUP$UN$READ:
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, dto, false);
			listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	// 按返回键时不关闭本首页，而是回到系统桌面
	@Override
	public void onBackPressed() 
	{
		// Back sends the home intent instead of finishing, so this activity and its provider
		// observers stay alive.
		startActivity(IntentFactory.createPrssedHomeKeyIntent());
	}
	
	/**
	 * Shows AlarmsProvider's data list as-is, with no copy, so indexes used here match the indexes
	 * that fireContextMenuItemSelected uses on the provider.
	 */
	private class AlarmsListAdapter extends AListAdapter2<AlarmMessageDto>
	{
        /**
         * -1 means no row is selected; it is set on tap and on long press.
         */
        protected int selectedListViewIndex = -1;
        // 此对象里面能缓存位图文件，大大提当高重复显示头像时的效率（无需重复从网络下载）
        private AsyncBitmapLoader asyncLoader = null;
		
		public AlarmsListAdapter(Activity context)
		{
			// Each row is inflated from main_alarms_list_item2.
			super(context, R.layout.main_alarms_list_item2);
			
			// Avatar files are cached under the user avatar directory; the same loader serves both
			// group and user icons.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}
		
		@Override
		protected ArrayList<AlarmMessageDto> createListData()
		{
			// The adapter returns the provider's own list, so provider changes show up here after
			// notifyDataSetChanged.
			return MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
        	// A recycled convertView keeps the old row's state, so every visibility and image
        	// below is set on every bind. For example, the silent icon is reset to GONE before the
        	// group branch may show it.
        	boolean isCreate = (convertView == null);
        	boolean needLoadAvatar = false;
			AlarmMessageDto amd = listData.get(position);
			String uid = null;
			String avatarFileName = null;
			
			Observer observer = null;

			View localConvertView = isCreate?layoutInflater.inflate(itemResId, null):convertView;
			
			TextView titleView = localConvertView.findViewById(R.id.main_alarms_list_item_titleView);
			TextView msgView = localConvertView.findViewById(R.id.main_alarms_list_item_msgView);
			TextView dateView = localConvertView.findViewById(R.id.main_alarms_list_item_dateView);
			TextView flagNumView = localConvertView.findViewById(R.id.main_alarms_list_item_flagNumView);
			ImageView iconView = localConvertView.findViewById(R.id.main_alarms_list_item_iconView);
			// 为特定消息显示静音效果的icon图标
			ImageView silentIconView = localConvertView.findViewById(R.id.main_alarms_list_item_silentIconView);
			// 为特定消息显示“置顶”标识icon图标
			ImageView alwayTopIconView = localConvertView.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
			
			titleView.setText(amd.getTitle());
			msgView.setText(amd.getMsgContent());
			dateView.setText(amd.getDateHuman());

			// The unread badge shows only for a non-empty, positive count: "3" shows the badge,
			// while "0", "" or null hide it.
			if(amd.getFlagNum() != null 
				&& amd.getFlagNum().length() > 0
					&& Integer.parseInt(amd.getFlagNum()) > 0)
			{
				flagNumView.setVisibility(View.VISIBLE);
				flagNumView.setText(amd.getFlagNum());
			}
			else
				flagNumView.setVisibility(View.GONE);
			
			// 是否显示“置顶”icon
			alwayTopIconView.setVisibility(amd.isAlwaysTop()?View.VISIBLE:View.GONE);
			silentIconView.setVisibility(View.GONE);

			// 根据消息类型显示对应的icon
			if(amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_BE_REJECT
			 || amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE)
			{
				// Both rejected friend requests and chat messages read the roster entity from the
				// received-message extra, and a user avatar is loaded only when it has a non-blank
				// file name.
				if(amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_BE_REJECT)
					iconView.setImageResource(R.drawable.main_alarms_sns_addfriendreject2r_message_icon);
				else if(amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_CHAT_MESSAGE)
					iconView.setImageResource(R.drawable.main_alarms_chat_message_icon);
				
				RosterElementEntity friendInfo = (RosterElementEntity)amd.getExtraObj_for_reviceMessage();
				if(friendInfo != null)
				{
					String fileName = friendInfo.getUserAvatarFileName();
					if(!CommonUtils.isStringEmpty(fileName, true))
					{
						needLoadAvatar = true;
						uid = friendInfo.getUser_uid();
						avatarFileName = fileName;
					}
				}
			}
			else if(amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_TEMP_CHAT_MESSAGE)
			{
				iconView.setImageResource(R.drawable.main_alarms_tenpchat_message_icon);
				MsgBody4Guest tcmd = (MsgBody4Guest)amd.getExtraObj_for_tempChatMessage();
				if(tcmd != null){
					//消息管家模拟图标替换
					if (tcmd.getF().equals("888")) {
						iconView.setImageResource(R.drawable.main_alarms_new_remind_icon);
					}
					
					needLoadAvatar = true;
					uid = tcmd.getF();
					avatarFileName = tcmd.getUserAvatarFileName();
					
					// When the loader reports a non-null new file name, it is stored on the
					// message body, so later binds of this row pass the updated name.
					observer = new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							String newFileName = (String)arg;
							if(newFileName != null)
								tcmd.setUserAvatarFileName(newFileName);
						}
					};
				}
			}
			else if (amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_GROUP_CHAT_MESSAGE){
				String gid = (String)amd.getExtraObj_for_groupChatMessage();
				iconView.setImageResource(R.drawable.groupchat_groups_icon_default);

				// A group's silent icon shows only while message tone is off for that group id.
				if(gid != null)
				{
					// 群聊中：如果消息免打扰，则显示此标识，否则就隐藏
					if(PreferencesToolkits.isGroupMsgToneOpen(context, gid))
						silentIconView.setVisibility(View.GONE);
					else
						silentIconView.setVisibility(View.VISIBLE);					
					
					// 获取图像（默认尝试从手机缓存中获取，获取不到就将使用线程异步从服务器下载之）
					Bitmap iconBitmap = asyncLoader.loadBitmap(iconView
							, GroupsActivity.getGroupAvatarDownloadURL(context, gid)
							, null
							, new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								imageView.setImageBitmap(bitmap);

								// Redrawing the list makes every visible row bind again, so a
								// recycled view ends up showing the icon for the row it holds now.
								notifyDataSetChanged();
							}
						}, null, 100, 100, true);
					
					// 先将上面的尝试取出来的头像显示之
					if(iconBitmap != null)
						iconView.setImageBitmap(iconBitmap);
				}	
			}
			else if (amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_ADD_FRIEND_REQUEST){
				iconView.setImageResource(R.drawable.main_alarms_sns_addfriendrequest_message_icon);
			}
			else if (amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_HELP){
				iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
			}
			else if (amd.getMessageType() == AlarmsProvider.MESSAGE_TYPE_QNA){
				iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
			}
			else
				iconView.setImageResource(R.drawable.main_alarms_system_message_icon);

			// 本消息需要显示头像时
			if(needLoadAvatar && uid != null)
			{
				// 获取图像（默认尝试从手机缓存中获取，获取不到就将使用线程异步从服务器下载之）
				Bitmap iconBitmap = asyncLoader.loadBitmap(iconView
						, AvatarHelper.getUserAvatarDownloadURL(context, uid)
						, avatarFileName
						, new AsyncBitmapLoader.ImageCallBack()
					{
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap)
						{
							imageView.setImageBitmap(bitmap);

							notifyDataSetChanged();
						}
					}, observer, 100, 100, false);
				
				// 先将上面的尝试取出来的头像显示之
				if(iconBitmap != null)
					iconView.setImageBitmap(iconBitmap);
			}

			return localConvertView;
		}

        /**
         * Read by the item click listener to fetch the tapped row.
         */
        public int getSelectedListViewIndex() {
        	return selectedListViewIndex;
        }

        public void setSelectedListViewIndex(int selectedListViewIndex) {
        	this.selectedListViewIndex = selectedListViewIndex;
        }

        /**
         * 刷新列表，并在没有数据时显示“无消息”提示布局。
         */
        @Override
		public void notifyDataSetChanged()
        {
        	// After each redraw, either the list or the "no messages" layout is visible, never
        	// both: a count of 0 hides the list.
        	super.notifyDataSetChanged();

    		if(this.getCount() <= 0)
    		{
    			llNoAlarms.setVisibility(View.VISIBLE);
    			listView.setVisibility(View.GONE);
    		}
    		else
    		{
    			llNoAlarms.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    		}
        }
        
        /**
         * 清除指定群组的头像在AsyncBitmapLoader中的缓存，以便下次显示时重新加载。
         * 
         * @param gid
         */
        public void clearGroupAvatarCache(String gid)
        {
            // The key must be the same URL that getView passes to loadBitmap for group icons, or
            // the entry cleared here would not match the cached one.
            String url = GroupsActivity.getGroupAvatarDownloadURL(AlarmsActivity.this, gid);

			asyncLoader.clearCache(url);
        }
	}
	
	/**
	 * 【本类用于[零号]“系统级消息项目”的UI再处理专用包裹类】
	 * 
	 * 其中，首页[零号]“系统级消息项目”当前用于：
	 * 1）“世界”聊天频道消息。
	 */
	private static class BBSAlarmUIWrapper
	{
		// parent Activity
		private Activity parentActivity = null;
	
		
		/** 世界消息布局 */
		private ViewGroup layoutOfBBSAlarm = null;
		
		private ViewGroup layoutOfMessage = null;
		private ViewGroup layoutOfClickHint = null;
		
		private ImageView viewMessageAlarmHeadIcon = null;
		private TextView viewMessageAlarmDate = null;
		private TextView viewMessageAlarmFlagNum = null;
		private TextView viewMessageAlarmTitle = null;
		private TextView viewMessageAlarmMsg = null;
		
		//** 静音图标 
		private ImageView viewSilence = null;
        /** 此对象里面能缓存位图文件，大大提当高重复显示头像时的效率（无需重复从网络下载）. */
        protected AsyncBitmapLoader asyncLoader = null;
		
		/**
		 * Must be built after the activity's content view is set, because initViews looks up every
		 * view in the parent's layout.
		 */
		public BBSAlarmUIWrapper(Activity parentActivity)
		{
			this.parentActivity = parentActivity;

			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity)
					, 1024);

			initViews();
			initListeners();
		}
	
		private void initViews()
		{
			layoutOfBBSAlarm = parentActivity.findViewById(R.id.main_alarms_bbs_layout);

			layoutOfMessage = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarmRL);
			layoutOfClickHint = parentActivity.findViewById(R.id.main_alarms_bbs_click_hintRL);
			
			viewMessageAlarmHeadIcon = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_headIconView);
			viewMessageAlarmDate = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_dateView);
			viewMessageAlarmFlagNum = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_flagNumView);
			viewMessageAlarmTitle = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_titleView);
			viewMessageAlarmMsg = parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_msgView);
			
			viewSilence = parentActivity.findViewById(R.id.main_alarms_bbs_silenceImageView);
		}
		private void initListeners()
		{
			// The world channel is opened as a group chat, using the id and name of the default
			// world group entity.
			layoutOfBBSAlarm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// 世界聊天频道实际上也是一个可认为群聊哦
		    		GroupEntity defaultWordsGroup = GroupsProvider.getDefaultWordChatEntity();
		    		
					// 跳转到群聊界面
					parentActivity.startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createGroupChatIntent(
							parentActivity
							, defaultWordsGroup.getG_id()
							, defaultWordsGroup.getG_name())); 
				}
			});
	
		}
		
		/**
		 * 刷新消息静音的UI（若干需刷新UI时直接调用本方法即可，只管调。逻辑本方法会自动处理）。
		 */
		private void refreshSilenceUI()
		{
			// Tone closed for the default BBS group shows the silence icon; tone open shows the
			// member icon.
			boolean wordMsgToneOpen = PreferencesToolkits.isGroupMsgToneOpen(parentActivity, GroupEntity.DEFAULT_GROUP_ID_FOR_BBS);
			if(!wordMsgToneOpen)
			    viewSilence.setImageResource(R.drawable.bbs_chatting_layout_silence_icon);
			else
			    viewSilence.setImageResource(R.drawable.bbs_chatting_layout_member_icon);
		}
		
		/**
		 * 当父activity的onresume()被调用时需要尝试本方法哦。
		 */
		private void onParentResume()
		{
			refreshSilenceUI();
		}
		
		/**
		 * The message layout and the tap-hint layout are exclusive: true shows the latest message,
		 * false shows the hint.
		 */
		private void setMessageAlarmVisible(boolean alarm)
		{
			if(alarm)
			{
				layoutOfMessage.setVisibility(View.VISIBLE);
				layoutOfClickHint.setVisibility(View.GONE);
			}
			else
			{
				layoutOfMessage.setVisibility(View.GONE);
				layoutOfClickHint.setVisibility(View.VISIBLE);
			}
		}
		
		public void refreshData(AlarmMessageDto alarm)
		{
			// A null alarm means there is no world-channel message to show, so only the hint
			// remains visible.
			if(alarm != null)
			{
				viewMessageAlarmDate.setText(alarm.getDateHuman());
				viewMessageAlarmFlagNum.setText(alarm.getFlagNum());
				viewMessageAlarmTitle.setText(alarm.getTitle());
				viewMessageAlarmMsg.setText(alarm.getMsgContent());

				// The badge hides when the count is zero or negative, for example when "0" is
				// reported for a channel with nothing new.
				if(CommonUtils.getIntValue(alarm.getFlagNum()) <= 0)
					viewMessageAlarmFlagNum.setVisibility(View.GONE);
				else
					viewMessageAlarmFlagNum.setVisibility(View.VISIBLE);
				
				// 获取图像（默认尝试从手机缓存中获取，获取不到就将使用线程异步从服务器下载之）
				Bitmap iconBitmap = this.toRound(asyncLoader.loadBitmap(viewMessageAlarmHeadIcon
						, AvatarHelper.getUserAvatarDownloadURL(parentActivity, (String)alarm.getExtraObj())
						, null
						, new AsyncBitmapLoader.ImageCallBack()
					{
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap)
						{
							//处理bitmap圆角
							imageView.setImageBitmap(BBSAlarmUIWrapper.this.toRound(bitmap));
						}
					}, 100, 100));
				
				// 先将上面的尝试取出来的头像显示之（如本地没有，则显示默认头像）
				if(iconBitmap != null)
					viewMessageAlarmHeadIcon.setImageBitmap(iconBitmap);
				else
					viewMessageAlarmHeadIcon.setImageResource(R.drawable.bbs_chatting_layout_avatar_defaulthed_img);

				setMessageAlarmVisible(true);
			}
			else
			{
				setMessageAlarmVisible(false);
			}
		}
		
    	/**
    	 * 把图片处理为圆角
    	 * @param bitmap 原始未处理的bitmap对象
    	 * @return 处理过后的bitmap对象
    	 */
    	private Bitmap toRound(Bitmap bitmap)
    	{
    		// Returns null for null input and also when rounding runs out of memory, after a
    		// warning toast; the caller then shows the default avatar.
    		if(bitmap == null)
    			return null;
    		
    		Bitmap newBitmap = null;
    		try
    		{
				// Rounds the corners of the bitmap by 2f through ToolKits.getRoundedCornerBitmap.
				newBitmap = ToolKits.getRoundedCornerBitmap(bitmap, 2f);
    		}
    		catch(OutOfMemoryError ex)
    		{
    			WidgetUtils.showToast(this.parentActivity, "世界频道中处理用户头像变圆角时因内存不足而没有继续。", WidgetUtils.ToastType.WARN);
    			Log.w(TAG, ex);
    		}

    		return newBitmap;
    	}
		
	}
	
	/**
	 * 【本类用于：程序UI界面上显示“无网络”的指示条的包装类】
	 * 
	 * 未连接到服务器时显示此指示条，已连接时隐藏之。
	 */
	private static class NetConnectionFaildHintWrapper
	{
		// parent Activity
		private Activity parentActivity = null;
		
		private ViewGroup layoutOfNetFaild = null;
		
		/**
		 * The first refresh sets the bar correctly before any network status event arrives.
		 */
		public NetConnectionFaildHintWrapper(Activity parentActivity)
		{
			this.parentActivity = parentActivity;
			
			initViews();
			initListeners();

			// 初始化时首次刷新UI
			refreshUI();
		}
		
		private void initViews()
		{
			layoutOfNetFaild = parentActivity.findViewById(R.id.main_alarms_list_netFaildRL);
		}
		
		private void initListeners()
		{
			layoutOfNetFaild.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					//** 点击指示条后将直接打开系统设置界面
					Intent setNetIntent = new Intent(Settings.ACTION_SETTINGS);
					// Tapping the bar opens the system settings screen so the user can turn on a
					// network.
					parentActivity.startActivity(setNetIntent); 
				}
			});
		}
		
		public void refreshUI()
		{
			// Visibility follows the IM SDK's connection flag: the bar is visible whenever the
			// client is not connected to the server.
			if (!ClientCoreSDK.getInstance().isConnectedToServer())
				this.layoutOfNetFaild.setVisibility(View.VISIBLE);
			else
				this.layoutOfNetFaild.setVisibility(View.GONE);
		}
	}
}
