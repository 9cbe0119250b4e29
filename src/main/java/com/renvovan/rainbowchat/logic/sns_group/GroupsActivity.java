/*
 * Shows the current user's group list, with an empty-list prompt in its place when there are no
 * groups. initViews builds the views and the adapter and registers a receiver that drops one
 * group's cached avatar. queryData takes the list from the groups provider, and refreshToView
 * binds it to the adapter and observes it so later changes repaint the rows. Tapping a row opens
 * that group's chat, or forwards the clipboard text to the group when the selection type is 4. The
 * receiver is unregistered in onDestroy.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.ProhibitSpeechCheckerProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户的所有群组列表的界面。
 */
public class GroupsActivity extends DataLoadableActivity
{
	/**
	 * Passed to startActivityForResult by the create listeners; onActivityResult matches on it to
	 * repaint after a group is created.
	 */
	public static final int REQUEST_CODE_FOR_CREATE_GROUP = 1;

	private final static String TAG = GroupsActivity.class.getSimpleName();
	
	// GUI
	private ViewGroup addGroupLL = null;
	/**
	 * Not its own view: it is the title bar's right button, and it shares one click listener with
	 * addGroupLL.
	 */
	private Button btnCreateGoup = null;
	private ListView groupListView = null;
	
	// 数据
	private ArrayListObservable<GroupEntity> staticListData = null;
	// 适配器
	private GroupsListAdapter groupListAdapter = null;
	
	@Override 
	protected void onResume() {
		super.onResume();
		
		// Repaints on each return, so per-row state read in getView, such as the mute preference,
		// picks up changes made while away.
		this.groupListAdapter.notifyDataSetChanged();
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.eva.android.EvaBaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// 注销群头像缓存重置广播
		BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, resetGroupAvatarCacheBR);
		
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// Tells the base class which view in the layout is the custom title bar, which
		// getCustomeTitleBar reads from below.
		super.customeTitleBarResId = R.id.groupchat_groups_list_view_titleBar;
		
		this.setContentView(R.layout.groupchat_groups_list);
		
		// GUI
		this.addGroupLL = (ViewGroup)this.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		this.btnCreateGoup = this.getCustomeTitleBar().getRightGeneralButton();
		this.groupListView = (ListView)this.findViewById(R.id.groupchat_groups_list_listView);
		
		// 数据
		if(this.staticListData == null)
			this.staticListData = new ArrayListObservable<GroupEntity>();
		
		// 适配器
		this.groupListAdapter = new GroupsListAdapter(this);
		// Built only after staticListData is non-null, because the adapter's createListData
		// dereferences it.
		this.groupListView.setAdapter(groupListAdapter);
		
		// 广播处理

		// 注册群头像缓存重置广播
		this.initBroadCastReciever();
		
		// Name kept as in the base class.
		excuteStatesBar();
		
		setTitle("群组");
	}

	@Override
	protected void initListeners() {
		// One listener for both the title button and the empty-list prompt; both open group
		// creation for a result.
		View.OnClickListener oncl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建群聊界面
				startActivityForResult(IntentFactory.createGroupChatIntent(GroupsActivity.this), REQUEST_CODE_FOR_CREATE_GROUP);
			}
		};
		this.btnCreateGoup.setOnClickListener(oncl);
		this.addGroupLL.setOnClickListener(oncl);
	}
	
	
	
	private BroadcastReceiver resetGroupAvatarCacheBR = null;
	protected void initBroadCastReciever()
	{
		// 头像缓存重置的广播接收者
		resetGroupAvatarCacheBR = new BroadcastReceiver()
		{
			@Override 
			public void onReceive(Context context, Intent intent) 
			{
				// Only the cache entry for this group's avatar URL is cleared; other groups keep
				// their cached images.
				String gid = intent.getStringExtra("gid");
				
				Log.i(TAG, "【群组列表界面-收到重置群组"+(gid)+"头像缓存的广播！】");
				
				groupListAdapter.clearGroupAvatarCache(gid);
			}
		};
		
		// 注册群头像缓存重置广播
		BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, resetGroupAvatarCacheBR);
	}

	@Override
	protected DataFromServer queryData(String... extra) 
	{
		DataFromServer returnData = new DataFromServer();
		// Always reported as a success; the list itself comes straight from the groups provider.
		returnData.setSuccess(true);
		
		// 获得用户群列表数据
		ArrayListObservable<GroupEntity> listData = MyApplication.getInstance(this)
				.getIMClientManager().getGroupsProvider()
				.getGroupsListData(this, false);

		returnData.setReturnValue(listData);
		
		return returnData;
	}

	@Override
	protected void refreshToView(Object o) {
		// Unchecked cast that relies on queryData having stored an
		// ArrayListObservable<GroupEntity> as the return value.
		this.staticListData = ((ArrayListObservable<GroupEntity>)o);
		
		// 注册数据观察者（当有新数据到来时将自动更新到UI中）
		Observer dataObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				groupListAdapter.notifyDataSetChanged();
			}};
			
		// From here on, changes made through the observable list reach the adapter through this
		// observer without another query.
		this.staticListData.setObserverNew(dataObserver);
		
		// The adapter gets the same backing ArrayList, not a copy, so the rows and the observable
		// list stay in step.
		this.groupListAdapter.setListData(this.staticListData.getDataList());
		this.groupListAdapter.notifyDataSetChanged();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) 
		{
		// 从创建群聊界面返回时刷新群聊列表
		case REQUEST_CODE_FOR_CREATE_GROUP:
			// Only a successful creation triggers a repaint; a cancelled one leaves the list
			// alone, and unknown request codes are just logged.
			if (resultCode == RESULT_OK) 
			{
				this.groupListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}
	
	/**
	 * 生成群头像下载地址的URL，本地用户信息不存在时返回null。
	 * 
	 * @param context
	 * @param gid
	 * @return
	 */
	public static String getGroupAvatarDownloadURL(Context context, String gid)
	{
		// Null when no local user is logged in. Otherwise, for uid 123 and gid 456, the result is
		// the download root followed by "?action=gavartar_d&user_uid=123&file_name=456.jpg".
		return MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null ? null :
				MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT + 
					"?action=gavartar_d&user_uid=" + MyApplication.getInstance(context).getIMClientManager()
						.getLocalUserInfo().getUser_uid() + "&file_name=" + gid + ".jpg";
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is shown for this activity.
		return false; 
	}
	
	/**
	 * 群组列表适配器.
	 */
	private class GroupsListAdapter extends AListAdapter2<GroupEntity>
	{
		/**
		 * 异步图片加载器，因为适配器相关，所以异步图像加载也务必放到适配器里用。
		 */
		private AsyncBitmapLoader asyncLoader = null;
		
		public GroupsListAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groups_list_item);

			// Downloaded avatars are kept under the user avatar directory; the trailing slash is
			// added here.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context) + "/");
		}
		
		@Override
		protected ArrayList<GroupEntity> createListData() 
		{
			return staticListData.getDataList();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			boolean createNewView = false;
			
			if(convertView == null)
			{
				createNewView = true;
			}
			
			final GroupEntity group = this.listData.get(position);
			
			// A recycled row view is reused as it is; a new one is inflated only when Android
			// passes no convertView.
			convertView = ((createNewView)? layoutInflater.inflate(this.itemResId, null) : convertView);
			
			ViewGroup contentLL = ((ViewGroup)convertView.findViewById(R.id.groupchat_groups_list_item_contentLL));
			TextView nameTV = ((TextView)convertView.findViewById(R.id.groupchat_groups_list_item_nameView));
			TextView memberNumTV = ((TextView)convertView.findViewById(R.id.groupchat_groups_list_item_membernumView));
			ImageView iconIV = ((ImageView)convertView.findViewById(R.id.groupchat_groups_list_item_imageView));
			ImageView ownerIV = ((ImageView)convertView.findViewById(R.id.groupchat_groups_list_item_ownerView));
			TextView createTimeView = ((TextView)convertView.findViewById(R.id.groupchat_groups_list_item_createTimeView));
			ImageView silentIconView = ((ImageView)convertView.findViewById(R.id.groupchat_groups_list_item_silentIconView));
			
			// 优化ListView的性能：该位置上View的子View的事件只在新建View时创建一次
			if(createNewView)
			{
				// Made once per new row view and kept in the view's tag, so recycled rows reuse it
				// and only rebind its data at the end of getView.
				ContentOnClickListener listener = new ContentOnClickListener();
				
				// 设置"群聊"按钮点击事件
				contentLL.setOnClickListener(listener);
				
				contentLL.setTag(listener);
			}
	
			// 每次重用ListView中已存在的View的Item时，只需更新它们的子View的数据
			
			// 群组名称
			nameTV.setText(group.getG_name());
			memberNumTV.setText("("+group.getG_member_count()+"人)");
			
			// 如果当前用户就是群主，则图标可见
			ownerIV.setVisibility(GroupsProvider.isGroupOwner(group.getG_owner_user_uid())?View.VISIBLE:View.INVISIBLE);
			
			//创建时间
			createTimeView.setText("创建于："+group.getCreate_time());
			
			//静音标识
			if(PreferencesToolkits.isGroupMsgToneOpen(GroupsActivity.this, group.getG_id())){
				// The silent icon shows only when message tones are turned off for this group.
				silentIconView.setVisibility(View.GONE);
			}else{
				silentIconView.setVisibility(View.VISIBLE);
			}
			
			// 图像加载
			if(group.getG_id() != null)
			{
				// A cached bitmap that comes back at once is set right away; otherwise the
				// callback sets the image when it loads and repaints the list.
				Bitmap cachedImage = asyncLoader.loadBitmap(iconIV, getGroupAvatarDownloadURL(GroupsActivity.this, group.getG_id()), null,
						new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) 
							{
								imageView.setImageBitmap(bitmap);
								// Also runs the empty-state toggle in the overridden
								// notifyDataSetChanged.
								notifyDataSetChanged();
							}
						},
						null, 80, 80, true);

				if(cachedImage != null)
					iconIV.setImageBitmap(cachedImage);
			}			
		
			// 每个群组Item的"content"部分点击时将触发的事件
			ContentOnClickListener oncl = (ContentOnClickListener)contentLL.getTag();
			// Rebinding here matters: without it a recycled row would still hold, and open, the
			// group it showed before.
			oncl.setContentData(group);
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
			
			// 根据列表是否为空切换空列表提示与列表的显示
			if(this.getListData().size() > 0)
			{
				addGroupLL.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
			else
			{
				addGroupLL.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 清除指定群组的头像缓存。
		 * 
		 * @param gid
		 */
		public void clearGroupAvatarCache(String gid)
		{
			// Builds the URL the same way getView does, so the key matches the one used when the
			// image was cached.
			String imgUrl = GroupsActivity.getGroupAvatarDownloadURL(GroupsActivity.this, gid);
			
			asyncLoader.clearCache(imgUrl);
		}
		
		/**
		 * 当前ListView的Item中的"聊吧"事件监听器.
		 * 
		 * 使用方法请参见getView()方法
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			/** 本事件监听器所属的 数据对象 */
			private GroupEntity contentData = null;
			
			public void setContentData(GroupEntity contentData)
			{
				this.contentData = contentData;
			}
			
			// 点击聊吧触发的点击事件
			@Override
			public void onClick(View v) 
			{
				if(this.contentData != null)
				{
					// In this selection mode the tap forwards the clipboard's first text item to
					// the group instead of opening the chat.
					if(SelManDataUtils.getInstance().getSelType() == 4){
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						final String msg = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
						new AlertDialog.Builder(GroupsActivity.this)
							.setTitle("转发给 "+this.contentData.getG_name())
							.setMessage(msg)
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The message goes out only if the group's prohibit-speech
										// checker allows it; if it does not, a toast explains why.
										if(!ProhibitSpeechCheckerProvider.getInstance().getChecker(contentData.getG_id()).isProhibit())
										{
											GMessageHelper.sendPlainTextMessageAsync(GroupsActivity.this, contentData.getG_id(), msg, null);
											// After sending, the selection is reset and result
											// code 99 is returned to the caller before this screen
											// closes.
											SelManDataUtils.getInstance().resetNoSelectStatus();
											setResult(99);
											finish();
										}
                                        else
                                        {
                                        	WidgetUtils.showToast(GroupsActivity.this, $$(R.string.bbs_send_message_prohibit_hint), WidgetUtils.ToastType.INFO);
                                    		
                                    		System.out.println("【禁言GUI】当前禁言中，消息无法发出去！");
                                        }
									}
								})
							.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								})
							.show();
					}else{
						// In normal mode the group chat opens with the group's id and name.
						GroupsActivity.this.startActivity(IntentFactory.createGroupChatIntent(GroupsActivity.this, this.contentData.getG_id(), this.contentData.getG_name()));
					}
				}

			}

		}
	}

}
