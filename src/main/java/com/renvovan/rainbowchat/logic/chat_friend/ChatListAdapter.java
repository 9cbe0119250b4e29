/*
 * Binds a chat's messages to ListView rows, inflating a different row layout per message type and
 * filling in text, avatars, send state and voice or upload progress. Subclasses supply the
 * observable message list, the avatars, the history table and the sending of a message once its
 * image or voice file has uploaded. Each reusable row keeps its click, long-click and avatar
 * listeners in its holder, and every getView call points them at the current position. A single
 * voice player is shared by all rows, and the one message marked as playing lives in
 * `_currentVoicePlayingCME`. Playback and download changes refresh the list through
 * `notifyDataSetChangedNotSelectLastLine`, so these updates never trigger the scroll-to-last-line
 * hook.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.HttpFileDownloadHelper;
import com.eva.android.VoicePlayer;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.util.CommonUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.UserChatSettingActivity;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 程序UI中用于展示聊天列表数据的抽象Adapter。
 */
public abstract class ChatListAdapter extends AListAdapter2<ChatMsgEntity>
{
	/**
	 * Log tag used when stopping voice playback fails and when opening a file message fails.
	 */
	private static final String TAG = "ChatListAdapter";

	/**
	 * List whose scrolling is watched to track whether the last row is visible; when it is null,
	 * no scroll listener is installed.
	 */
	protected ListView theListViewBtContact = null;
	/**
	 * 列表最后一行当前是否可见。
	 */
	private boolean lastItemVisible = true;

	/** 好友UID */
	protected String friendUID = null;
	
	/**
	 * Loader rooted at the directory for sent pictures; getView passes it to ChatDataHelper so
	 * image rows can load their bitmaps.
	 */
	protected AsyncBitmapLoader asyncLoader = null;
	
	/** 专用于语音播放控制的包装类 */
	private VoicePlayerImpl voicePlayerWrapper = null;

	/** 生成图片和语音下载地址时使用的参数 */
	private boolean needDump = true;

	/** 长按菜单项：删除 */
	private final int CONTEXT_MENU_ID_DELETE = 1;
	/** 长按菜单项：转发 */
	private final int CONTEXT_MENU_ID_ZF = 2;
	/** 长按菜单项：复制 */
	private final int CONTEXT_MENU_ID_SELECT = 3;

	/**
	 * @param activity
	 * @param theListViewBtContact
	 * @param friendUID
	 * @param needDump 生成图片和语音下载地址时使用的参数
	 */
	public ChatListAdapter(Activity activity, ListView theListViewBtContact
			, String friendUID, boolean needDump)
	{
		// getView inflates its own layout for each message type and never calls the base getView,
		// so no base layout id is needed here.
		super(activity, -1);
		
		this.theListViewBtContact = theListViewBtContact;
		this.friendUID = friendUID;
		this.needDump = needDump;
		
		// This is the same directory that ContentOnClickListener checks before it falls back to
		// downloading a received image.
		this.asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(activity));
		
		// One player serves the whole adapter; forParentDestraoy releases it.
		this.voicePlayerWrapper = new VoicePlayerImpl();
		
		// 监听滚动，以判断列表最后一行是否可见
		if(this.theListViewBtContact != null)
		{
			// Installing this listener replaces any scroll listener the ListView already had.
			this.theListViewBtContact.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}
				
				public void onScroll(AbsListView view
						, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// While the top row is the first visible one, the flag is left as it was
					// (initially true), so a list short enough to fit on screen never changes it.
					// Example: with 20 rows, first visible index 12 and 8 visible, 12 + 8 == 20,
					// so the last row counts as visible and onScrollToBottom fires.
					if(firstVisibleItem != 0)
					{
						if ((firstVisibleItem + visibleItemCount) == totalItemCount)
						{
							setLastItemVisible(true);

							// 滚动到底部时的回调
							onScrollToBottom();
						}
						else
						{
							setLastItemVisible(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the flag kept up to date by the scroll listener installed in the constructor.
	 */
	public boolean isLastItemVisible()
	{
		return lastItemVisible;
	}

	private void setLastItemVisible(boolean lastItemVisible)
	{
		this.lastItemVisible = lastItemVisible;
	}

	/**
	 * The message type is used directly as the view type, so every type must lie between 0 and 14
	 * to fit getViewTypeCount().
	 */
	@Override
	public int getItemViewType(int position)
	{
		return getChattingDatas().get(position).getMsgType();
	}
	
	/**
	 * Fifteen view types cover message types 0 through 14; ListView reuses a row view only for a
	 * position of the same type.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 15;
	}

	/**
	 * Hands the base class the list from getChattingDatas(), so getItem(position) in the listeners
	 * and getChattingDatas().get(position) here read the same entries.
	 */
	@Override
	protected ArrayList<ChatMsgEntity> createListData()
	{
		return this.getChattingDatas().getDataList();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ChatMsgEntity entity =  getChattingDatas().get(position);

		// 下面的代码用于根据不同的消息类型创建不同的显示容器
		ChatDataHelper.ViewHolder viewHolder;
		// A recycled convertView always comes from a row of the same view type, so its tag holds a
		// holder built for the same layout.
		if (convertView == null)
		{
			// 根据每条消息的布局，加载不同的聊天内容容器
			convertView = ChatDataHelper.inflateChattingListItemView(layoutInflater, entity.getMsgType());

			// 对系统消息的容器创建
			if (entity.getMsgType() == 14)
			{
				// System rows store only the time and text views and get no listeners, which is
				// why the binding code below branches on type 14 again before it touches any
				// listener.
				viewHolder = new ChatDataHelper.ViewHolder();  
				viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);	
				viewHolder.tvContent =  convertView.findViewById(R.id.tv_chatcontent);
			}
			// 除系统消息外的消息容器创建
			else
			{
				viewHolder = new ChatDataHelper.ViewHolder();  
				viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tvContentMainLayout = (ViewGroup)convertView.findViewById(R.id.tv_chatcontent_main_layout);
				

				viewHolder.tvContent =  convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.tvChatSendFaild =  convertView.findViewById(R.id.tv_chat_send_faild);
				viewHolder.isComMsg = entity.getMsgType();
				viewHolder.tvUserHead =  convertView.findViewById(R.id.iv_userhead);
				viewHolder.tvSendstatusSencondaryLayout = convertView.findViewById(R.id.tv_sendstatus_sencondary_ll);
				viewHolder.tvSendstatusSencondaryHintView = convertView.findViewById(R.id.tv_sendstatus_sencondary_viewHint);
				viewHolder.tvContent_playStatus = convertView.findViewById(R.id.tv_chatcontent_playStatus_for_voice);

				viewHolder.tvGiftRotateEfectView = convertView.findViewById(R.id.tv_chatcontent_gift_rotate_efectView);
				viewHolder.tvDialogueForGiftView = convertView.findViewById(R.id.tv_chatcontent_dialogue_4getgift);
				viewHolder.tvPriceForSendView = convertView.findViewById(R.id.tv_chatcontent_price_4sendgift);
				viewHolder.tv_chatcontent_fileicon_forFile = convertView.findViewById(R.id.tv_chatcontent_fileicon_forFile);
				viewHolder.tv_chatcontent_filesize_forFile = convertView.findViewById(R.id.tv_chatcontent_filesize_forFile);
				viewHolder.tvProgressBar = convertView.findViewById(R.id.tv_chatcontent_Progress);

				// Listeners are created once for each inflated row and kept in the holder; later
				// binds only change their position instead of allocating new ones.
				ContentOnClickListener coc = new ContentOnClickListener(needDump);
				viewHolder.tvContentMainLayout.setOnClickListener(coc);
				viewHolder.contentOnClickListener = coc;

				ContentLongClickListener clc = new ContentLongClickListener();
				viewHolder.tvContentMainLayout.setOnLongClickListener(clc);
				viewHolder.contentLongClickListener = clc;
				
				HeadIconOnClickListener icon_och = new HeadIconOnClickListener();
				viewHolder.tvUserHead.setOnClickListener(icon_och);
				viewHolder.headIconOnClickListener = icon_och;
			}
			convertView.setTag(viewHolder);  
		}
		else
		{
			// Reuses the holder stored by setTag when this row view was first inflated.
			viewHolder = (ChatDataHelper.ViewHolder)convertView.getTag();  
		}

		// 对系统消息内容的填充
		if(entity.getMsgType() == 14)
		{
			viewHolder.tvSendTime.setText(entity.getDateHuman());
			TextView systemTxtV = (TextView)viewHolder.tvContent;
			systemTxtV.setText(entity.getText());
		}
		// 对非系统消息类型数据的消息内容的填充（包括：文字、图片、语音、文件等消息类型）
		else
		{
			// 设置当前行所用的监听器的当前数据对象位置值
			((ContentOnClickListener)viewHolder.contentOnClickListener).setPosition(position);
			((ContentLongClickListener)viewHolder.contentLongClickListener).setPosition(position);
			((HeadIconOnClickListener)viewHolder.headIconOnClickListener).setPosition(position);
			
			// The listeners were just re-pointed because a recycled row view may have been showing
			// a different message a moment ago.
			viewHolder.tvSendTime.setText(entity.getDateHuman());

			// 填充消息发送状态相关的信息（本方法内部会自适应是否为“我”发出的消息来分别处理）
			this.setupSendStatusForGetView(entity, viewHolder.tvChatSendFaild);
			// 填充语音消息播放状态（如果是语音消息类型的话）
			this.setupPlayStatusForVoiceView(entity, viewHolder.tvContent_playStatus);
			// 填充语音消息下载状态显示等相关的信息
			this.setupDownloadStatusForVoiceView(entity, viewHolder.tvProgressBar);
			// 填充聊天列表中各种类型消息内容的显示
			ChatDataHelper.setChatMessageItemContentValue(context, this, viewHolder, entity.getText(), entity.getMsgType(), asyncLoader);
			
			// 对于自己发出的图片/语音消息，处理其上传状态的显示及上传逻辑
			if(entity.getMsgType() == 4
					|| entity.getMsgType() == 6)
			{
				// 处理图片或语音消息状态的显示逻辑（即：发送中、发送OK、发送失败等）
				processImageOrVoiceMessageOfSentForGetView(context, entity, viewHolder.tvSendstatusSencondaryLayout, viewHolder.tvSendstatusSencondaryHintView, this.createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType()), entity.getMsgType());
			}
			// 处理大文件消息状态的显示逻辑（即：发送中、发送OK、发送失败等）
			else if(entity.getMsgType() == 12)
				processBigFileMessageOfSentForGetView(context, entity, viewHolder);
			
			// 填充头像信息
			this.setupHeadIconForGetView(entity, viewHolder.tvUserHead);


			//如果收到的是礼物，执行动画
			if(entity.getMsgType() == 9){
				// Only type 9 rows reach this line, and their gift effect view must have an
				// AnimationDrawable background, or the cast fails.
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.tvGiftRotateEfectView.getBackground();
				animationDrawable.start();
			}
		}
		
		return convertView;  
	}
	
	/**
	 * 填充语音消息播放状态显示值。
	 * 
	 * @param entity 消息实体对象
	 * @param tvContent_playStatus 动画显示区域View
	 */
	protected void setupPlayStatusForVoiceView(ChatMsgEntity entity, ImageView tvContent_playStatus)
	{
		// Only the two voice types, 6 and 7, are handled. Because every play, stop and completion
		// refreshes the list, each visible voice row checks here again whether it is the one
		// playing.
		if(entity.getMsgType() == 7 
				|| entity.getMsgType() == 6)
		{
			boolean isPlaying = voicePlayerWrapper.isEntityVoicePlaying(entity);

			// 播放中状态，则以下代码是为该状态显示指定一个动画
			if(isPlaying)
			{
				// 用动画来填充
				int drawableId = 0;
				if(entity.getMsgType() == 7)// 他人发来的语音
					drawableId = R.anim.chatting_voice_playing_anim_l;
				else if(entity.getMsgType() == 6)// 自己发往他人的语音
					drawableId = R.anim.chatting_voice_playing_anim_r;

				// The drawableId is never 0 here, because only types 6 and 7 reach this block; the
				// check only guards the AnimationDrawable cast below.
				if(drawableId != 0)
				{
					tvContent_playStatus.setImageResource(drawableId);
					AnimationDrawable animationDrawable = (AnimationDrawable) tvContent_playStatus.getDrawable();	
					animationDrawable.start();
				}
			}
			// 播放停止状态，则以下代码是为该状态显示指定一个“静态”图片
			else
			{
				int imgId = 0;
				if(entity.getMsgType() == 7)// 他人发来的语音
				{
					imgId = R.drawable.chatting_voice_normal_l;
				}
				else if(entity.getMsgType() == 6)// 自己发往他人的语音
				{
					imgId = R.drawable.chatting_voice_normal_r;
				}

				// Types 6 and 7 always set imgId to a real drawable, so this replaces any
				// animation left over from a recycled row.
				tvContent_playStatus.setImageResource(imgId);
			}
		}
	}
	
	/**
	 * 填充语音消息下载状态显示值。
	 * 
	 * @param entity 消息实体对象
	 * @param tvProgressBar 下载进度条
	 */
	protected void setupDownloadStatusForVoiceView(ChatMsgEntity entity, ProgressBar tvProgressBar)
	{
		// Only received voice messages have a download state. For other types, and for status
		// values other than 0 to 3, the progress bar keeps whatever visibility it already had.
		if(entity.getMsgType() == 7)
		{
			switch (entity.getDownloadStatus().getStatus())
			{
				case 0:	// 未下载
				case 2:	// 下载成功
				case 3:	// 下载失败
				{
					tvProgressBar.setVisibility(View.GONE);
					break;
				}
				case 1:	// 下载中
				{
					tvProgressBar.setVisibility(View.VISIBLE);// 进度条要可见
					// The progress value is written by the download task's onProgressUpdate,
					// followed by a refresh that calls back into this method.
					tvProgressBar.setProgress(entity.getDownloadStatus().getProgress());// 显示为对应的当前进度
					break;
				}
			}
		}
	}
	
	/**
	 * 填充聊天列表中“我”发往好友的消息的发送状态显示。
	 * 
	 * @param entity 消息实体对象
	 * @param tvChatSendFaildView 发送状态显示图标
	 */
	protected void setupSendStatusForGetView(ChatMsgEntity entity, ImageView tvChatSendFaildView)
	{
		// Types 0, 4, 6, 8, 10 and 12 are the messages treated as the local user's own. A send
		// status of 2 means failed, 1 means received, and any other value is shown as still
		// sending.
		if(entity.getMsgType() == 0
			|| entity.getMsgType() == 4
			|| entity.getMsgType() == 6
			|| entity.getMsgType() == 8
			|| entity.getMsgType() == 10
			|| entity.getMsgType() == 12
		)
		{
			int status = entity.getSendStatus();
			
			// 消息发送失败
			if(status == 2)
			{
				tvChatSendFaildView.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				tvChatSendFaildView.setVisibility(View.VISIBLE);
			}
			// 消息已被收取
			else if(status == 1)
			{
				// Clearing the drawable means the animation check below finds null and starts
				// nothing.
				tvChatSendFaildView.setImageDrawable(null);
				tvChatSendFaildView.setVisibility(View.GONE);
			}
			// 消息发送中
			else
			{
				tvChatSendFaildView.setImageResource(R.drawable.common_loading_small1);
				
				// Only the sending icon can be animated; the check that follows starts it when
				// that resource turns out to be an AnimationDrawable.
				tvChatSendFaildView.setVisibility(View.VISIBLE);
			}
			
			// 如果显示的是动画图标，则启动动画
			if(tvChatSendFaildView.getDrawable() != null && tvChatSendFaildView.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)tvChatSendFaildView.getDrawable()).start();
		}
	}

	/**
	 * 填充聊天列表中各行的头像值。
	 * 
	 * @param entity 当行呈现的消息实体对象
	 * @param tvUserHead 该行的头像填充目的容器
	 */
	protected void setupHeadIconForGetView(ChatMsgEntity entity, ImageView tvUserHead)
	{
		// Uses the same six own-message types as the send status method. Because both avatar hooks
		// return null by default, the image is left unchanged unless a subclass overrides them.
		if(entity.getMsgType() == 0
				|| entity.getMsgType() == 4
				|| entity.getMsgType() == 6
				|| entity.getMsgType() == 8
				|| entity.getMsgType() == 10
				|| entity.getMsgType() == 12)
		{
			// 填充自己的头像
			Bitmap localAvatar = getLocalAvatarBitmap();
			if(localAvatar != null)
				tvUserHead.setImageBitmap(localAvatar);

		}
		else
		{
			// 填充对方的头像
			Bitmap friendAvatar = getFriendAvatarBitmap();
			if(friendAvatar != null)
				tvUserHead.setImageBitmap(friendAvatar);
		}
	}
	
	/**
	 * 创建一个{@link Observer}，在图片或语音文件上传完成后调用，以发送对应的消息。
	 *
	 * @return
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType)
	{
		// Bridges the upload callback to the subclass. It expects data to be an Object[] holding
		// the file name and then the fingerprint, built that way in processOk, and it ignores the
		// Observable argument, which is passed as null.
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				Object[] row = (Object[])data;
				
				String fileName = (String)row[0];
				String fingerPrint = (String)row[1];

				// msgType is captured when getView creates the observer, so it chooses whether an
				// image or a voice message is sent.
				sendImageOrVoiceMessageAsyncImpl(msgType, fileName, fingerPrint);
			}
		};
	}

	/**
	 * 图片或语音文件上传完成后，异步发送对应的消息。
	 *
	 * @param msgType 消息类型
	 * @param svrFileName 文件名
	 * @param fingerPrint 消息指纹
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, String svrFileName, String fingerPrint);
	
	/**
	 * {@link ListView}滚动到底部时将触发的事件。
	 */
	protected void onScrollToBottom()
	{
	}

	/**
	 * 下滑列表显示选择最后一行。 <br>
	 * 本方法将在 {@link #notifyDataSetChanged()}时回调，以便最后一个条目显示到最低端。
	 */
	protected void selectionLastLine()
	{}

	/**
	 * The hosting screen has to call this when it is destroyed to free the shared voice player.
	 */
	public void forParentDestraoy()
	{
		this.voicePlayerWrapper.release();
	}

	/**
	 * 向长按菜单中加入菜单项。
	 *
	 * @param menuItemList 菜单项列表
	 * @param entity 被长按的消息实体
	 */
	protected void addContextMenuItems(ArrayList<MenuItem> menuItemList, ChatMsgEntity entity)
	{
		// Subclasses can override this to change the menu; a null list adds nothing.
		if(menuItemList == null)
			return;

		// Items are added in this order, and the float menu's click index refers back into this
		// same list.
		menuItemList.add(new MenuItem().setItem("复制").setItemActionId(CONTEXT_MENU_ID_SELECT));
		menuItemList.add(new MenuItem().setItem("转发").setItemActionId(CONTEXT_MENU_ID_ZF));
		menuItemList.add(new MenuItem().setItem("删除").setItemActionId(CONTEXT_MENU_ID_DELETE));
	}

	/**
	 * 处理长按菜单项的选择。
	 *
	 * @param item 被选中的菜单项
	 * @param entity 被长按的消息实体
	 * @param position 该消息在列表中的位置
	 */
	protected void fireContextMenuItemSelected(MenuItem item, ChatMsgEntity entity, int position)
	{
		switch (item.getItemActionId())
		{
			case CONTEXT_MENU_ID_DELETE:
			{
				// The row is removed from the in-memory list first. The matching history row is
				// then deleted by local user id, friend id and position, and the table is opened
				// before the delete.
				removeItem(position);
				// 本地聊天记录中的同一条也删除（记录与列表同序）
				ChatHistoryTable table = getHistoryTable();
				table.open();
				table.deleteHistory(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid(), friendUID, position);
				// The override below also runs selectionLastLine after the refresh.
				notifyDataSetChanged();
				break;
			}
			case CONTEXT_MENU_ID_ZF:
			{
				// Forwarding works through the clipboard: the message text is copied first, and
				// the forward screen is opened with an empty string argument.
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", entity.getText()));
				context.startActivity(IntentFactory.zfSingleMansIntent(context, ""));
				break;
			}
			case CONTEXT_MENU_ID_SELECT:
			{
				// Copy places the message text on the clipboard and confirms with a toast.
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", entity.getText()));
				WidgetUtils.showToast(context, "已复制", WidgetUtils.ToastType.OK);
				break;
			}
		}
	}

	/**
	 * 处理自己发出的图片或语音消息的上传状态显示，待上传时启动上传。
	 */
	private static void processImageOrVoiceMessageOfSentForGetView(final Context context, final ChatMsgEntity entity
			, final View tvSendstatusSencondaryLayout, final TextView tvSendstatusSencondaryHintView
			, final Observer observerForImageAndVoiceUploadProcessOK, int msgType)
	{
		// Secondary status drives the upload of the user's own image or voice file: 0 and 3 hide
		// the progress layout, 1 starts the upload, 2 shows sending and 4 shows failed. The
		// callbacks move the entity from 1 to 2 and then to 3 or 4, so later binds redraw from
		// that stored state.
		switch (entity.getSendStatusSecondary())
		{
			case 0:
			case 3:
			{
				setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, false);
				break;
			}
			// 待上传
			case 1:
			{
				// The pending hint is shown before the upload starts.
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));
				// With a null file name the row still shows pending, but no upload is started.
				if(entity.getText() != null)
				{
					final String imageOrVoiceFileName = entity.getText();
					final String fingerPrint = entity.getFingerPrintOfProtocal();
					// The callbacks capture the entity and this bind's views, and update both
					// directly as the upload proceeds.
					ChatMsgEntity.SendStatusSecondaryResult result = new ChatMsgEntity.SendStatusSecondaryResult()
					{
						@Override
						public void processing()
						{
							// Leaving status 1 is what stops later getView calls for this row from
							// starting the upload again.
							entity.setSendStatusSecondary(2);
							setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
									, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
						}

						@Override
						public void processFaild()
						{
							entity.setSendStatusSecondary(4);
							setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
									, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
						}

						@Override
						public void processOk()
						{
							// Status 3 makes later binds hide the progress layout. The observer
							// then hands the file name and fingerprint to the subclass so it can
							// send the message.
							entity.setSendStatusSecondary(3);
							setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView, false);
							if(observerForImageAndVoiceUploadProcessOK != null)
								observerForImageAndVoiceUploadProcessOK.update(null, new Object[]{imageOrVoiceFileName, fingerPrint});
						}
					};

					// The upload helper is chosen by message type, and any type other than 4 or 6
					// starts nothing.
					if(msgType == 4)
						SendImageHelper.processImageUpload(context, imageOrVoiceFileName, result, false);
					else if(msgType == 6)
						SendVoiceHelper.processVoiceUpload(context, imageOrVoiceFileName, result, false);
				}
				break;
			}
			// 上传中
			case 2:
			{
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
				break;
			}
			// 上传失败
			case 4:
			{
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
				break;
			}
		}
	}

	/**
	 * 处理自己发出的大文件消息的上传进度显示。
	 */
	private static void processBigFileMessageOfSentForGetView(Context context, ChatMsgEntity entity
			, ChatDataHelper.ViewHolder viewHolder)
	{
		// Shows big-file upload progress from the entity's secondary status. Status 3 falls
		// through to case 0. Example: status 3 with progress 100 sets the bar to 100, hides the
		// layout and resets the stored progress to 0.
		switch (entity.getSendStatusSecondary())
		{
			case 3:
				viewHolder.tvProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
				// 继续执行 case 0 的处理
			case 0:
				viewHolder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				entity.setSendStatusSecondaryProgress(0);
				break;
			// Status 1 shows the layout but leaves the bar's progress untouched.
			case 1:
				viewHolder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
			{
				Log.e("AAA-P", "[processing]progress=" + entity.getSendStatusSecondaryProgress());
				viewHolder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				// While the upload is in progress (status 2), each rebind copies the stored
				// progress onto the bar.
				viewHolder.tvProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
				break;
			}
			// Status 4 hides the layout without touching the stored progress.
			case 4:
				viewHolder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Passes a null hint, so the hint text keeps its current value and only the visibility
	 * changes.
	 */
	private static void setVisibleForImageAndVoiceMessageSecondaryProgress(View layout, TextView hintView, boolean visible)
	{
		setVisibleForImageMessageSecondaryProgress(layout, hintView, visible, null);
	}

	/**
	 * A null layout skips the visibility change, and a null hint leaves the text as it is; either
	 * view may be missing from the row.
	 */
	private static void setVisibleForImageMessageSecondaryProgress(View layout, TextView hintView, boolean visible, String hint)
	{
		if(layout != null)
		{
			if(visible)
				layout.setVisibility(View.VISIBLE);
			else
				layout.setVisibility(View.GONE);
		}
		if(hintView != null && hint != null)
			hintView.setText(hint);
	}
	
	/**
	 * 返回和对方对话时用的头像。
	 *
	 * @return
	 */
	protected Bitmap getFriendAvatarBitmap()
	{
		// Returns null by default, so rows for the friend's messages keep their current avatar
		// image unless a subclass overrides this.
		return null;
	}

	/**
	 * 返回自己的头像。
	 *
	 * @return
	 */
	protected Bitmap getLocalAvatarBitmap()
	{
		return null;
	}
	
	/**
	 * Every row lookup, view type and item count in this adapter indexes into this list.
	 */
	protected abstract ArrayListObservable<ChatMsgEntity> getChattingDatas();

	/** 本聊天的本地聊天记录表（好友与临时聊天用此表，群聊覆盖为群聊记录表） */
	protected ChatHistoryTable getHistoryTable()
	{
		// By default this returns the shared table instance obtained from the context; deletion
		// from the long-press menu goes through it.
		return ChatHistoryTable.getInstance(context);
	}

	/**
	 * 刷新列表，但不调用 {@link #selectionLastLine()}，即不会滚动到底部。
	 * 
	 * @see {@link #selectionLastLine()}, {@link #notifyDataSetChanged()}
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		// Skips selectionLastLine; the voice player and download callbacks use this so their
		// frequent refreshes do not move the list.
		super.notifyDataSetChanged();
	}


	@Override
	public void notifyDataSetChanged()
	{
		// The base refresh runs first, so selectionLastLine sees the updated row count.
		super.notifyDataSetChanged();
		
		selectionLastLine();
	}
	
	/**
	 * 语音播放包装器。
	 */
	private class VoicePlayerImpl
	{
		/**
		 * Created once in the constructor; play, stop and release all go through this instance.
		 */
		private VoicePlayer voicePlayer = null;
		
		public VoicePlayerImpl()
		{
			voicePlayer = new VoicePlayerEx(context, true);
			// When a clip ends, the playing mark is cleared and the list refreshed, so the voice
			// row goes back to its static icon.
			voicePlayer.setOnCompletionObserver(new Observer()
			{
				@Override
				public void update(Observable o, Object arg)
				{
					// UI显示效果也清空状态
					clearPlayingStatus(true);
				}
			});
		}
		
		private void release()
		{
			this.voicePlayer.release();
		}

		/**
		 * 用于判断当前语音是否在播放中。
		 * 
		 * @param entity 消息实体
		 * @return true表示正在播放，否则没有
		 */
		private boolean isEntityVoicePlaying(ChatMsgEntity entity)
		{
			// Compares by reference, so only the exact entity object that was marked counts as
			// playing.
			return _currentVoicePlayingCME != null && _currentVoicePlayingCME == entity;
		}
		
		/**
		 * 清空当前语音消息的播放状态.
		 * 
		 * @param asynchUIRefresh true表示同时刷新列表显示
		 */
		private void clearPlayingStatus(boolean asynchUIRefresh)
		{
			setPlayingStatus(null, asynchUIRefresh);
		}
		
		/**
		 * 设置当前语音消息的播放状态.
		 * 
		 * @param CME 要标识成播放中状态的消息实体
		 * @param asynchUIRefresh true表示同时刷新列表显示
		 * 
		 * @see {@link #clearPlayingStatus(boolean)}
		 */
		private void setPlayingStatus(ChatMsgEntity CME, boolean asynchUIRefresh)
		{
			// Writes the outer adapter's shared field, which each voice row reads through
			// isEntityVoicePlaying during getView.
			_currentVoicePlayingCME = CME;
			
			if(asynchUIRefresh)
				notifyDataSetChangedNotSelectLastLine();
		}
		
		/**
		 * 播放当前标识为播放中的语音消息，本地没有文件时，对方发来的语音会先下载再播放。
		 * 
		 * @return true表示已直接播放本地文件
		 */
		private boolean playVoice(final ChatMsgEntity entity, boolean needLoadFromWeb_PHP_base)
		{
			// Plays the entity stored in `_currentVoicePlayingCME`, not the one passed in, so the
			// caller has to mark the entity first, as onClick does. The parameter is used only for
			// its type check and download state.
			if(_currentVoicePlayingCME != null)
			{
		    	String _currentVoicePlayingEntityText = _currentVoicePlayingCME.getText();
		    	if(_currentVoicePlayingEntityText != null)
		    	{
		    		// The local file path is the voice save directory plus the message text, which
		    		// holds the file name.
		    		String pathFileName = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context)
		    								+ _currentVoicePlayingEntityText;
		    		File file = new File(pathFileName);
		    		if(file.exists())
		    		{
			    		try
			    		{
							// This is the only path that returns true; every other path falls
							// through to return false.
							this.voicePlayer.play(pathFileName);

							return true;
						} 
			    		catch (Exception e)
						{
							// After this toast the method returns false, and onClick then clears
							// the playing mark.
							WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild)
									, WidgetUtils.ToastType.WARN);
			    		}
		    		}
		    		else
		    		{
		    			// 本地不存在音频文件时仅对他人发来的语音消息类型作从WEB自动下载的逻辑
		    			boolean isOtherVoiceMessage = (entity.getMsgType() == 7);
		    			// Only received voice messages (type 7) are downloaded; a missing file for
		    			// the user's own voice returns false.
		    			if(!isOtherVoiceMessage)
		    			{
							WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild2)
									, WidgetUtils.ToastType.INFO);
							return false;
		    			}
		    			
		    			// The download runs in the background and this method goes on to return
		    			// false right away, so onClick clears the playing mark. A successful
		    			// download marks the entity as playing again.
		    			new HttpFileDownloadHelper.DownloadAsyncRoot(context
		    					, SendVoiceHelper.getVoiceDownloadURL(context, _currentVoicePlayingEntityText, needLoadFromWeb_PHP_base)
		    					, SendVoiceHelper.getSendVoiceSavedDir(context))
		    			{
		    				@Override
		    		    	protected void onPreExecute()
		    		    	{
		    					// 下载中
		    					entity.getDownloadStatus().setStatus(1);
		    					notifyDataSetChangedNotSelectLastLine();
		    		    	}

		    		    	@Override
		    				protected void onProgressUpdate(Integer... progress)
		    				{
		    					// Only the first progress value is used.
		    					entity.getDownloadStatus().setProgress(progress[0]);
		    					notifyDataSetChangedNotSelectLastLine();
		    				}

		    				@Override
		    				protected void onPostExecute_onSucess(String localFile)
		    				{
		    					try {
									// Plays the downloaded file, marks the entity as playing
									// without a separate refresh, sets download status 2 and then
									// refreshes once to draw both changes.
									VoicePlayerImpl.this.voicePlayer.play(localFile);
				    				
									// 设置正在播放中的标识
									VoicePlayerImpl.this.setPlayingStatus(entity, false);
				    				// 更新下载状态：下载成功
				    				entity.getDownloadStatus().setStatus(2);
				    				notifyDataSetChangedNotSelectLastLine();
								} catch (Exception e) {
									WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild3)
											, WidgetUtils.ToastType.WARN);
									// If playback fails after the download, the mark is cleared
									// with a refresh so no animation is left running.
									VoicePlayerImpl.this.clearPlayingStatus(true);
								}
		    				}

		    				@Override
		    				protected void onPostExecute_onException(Exception e)
		    				{
								WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild4)
										, WidgetUtils.ToastType.WARN);
								// 下载失败
								entity.getDownloadStatus().setStatus(3);

								VoicePlayerImpl.this.clearPlayingStatus(true);
		    				}
		    			}.execute();
		    		}
		    	}
			}
			
			// Also reached when nothing is marked as playing or the marked entity has no text.
			return false;
		}
		
		/**
		 * 停止当前语音消息的播放。
		 */
		private void stopVoice()
		{
			// The mark is cleared and the list refreshed before stopping, so the row stops
			// animating even if stop throws.
			clearPlayingStatus(true);
			
			try
			{
				/** 停止语音消息的播放 */
				this.voicePlayer.stop();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
	}
	/**
	 * The one voice message currently marked as playing, or null when none is; it is shared by
	 * getView and VoicePlayerImpl.
	 */
	private ChatMsgEntity _currentVoicePlayingCME = null;
	
	
	/**
	 * The onclick listener for item's content view(for all type).
	 *
	 */
	private class ContentOnClickListener implements View.OnClickListener
	{
		/** 当前监听器是用于内容视图的第几行 */
		private int position = 0;
		/** 生成图片和语音下载地址时使用的参数 */
		private boolean needDump = true;

		/**
		 * The flag is passed on to build image and voice download URLs.
		 */
		public ContentOnClickListener(boolean needLoadFromWeb_PHP_base) {
			this.needDump = needLoadFromWeb_PHP_base;
		}

		/**
		 * Set the index in the list.
		 * @param i
		 */
		public void setPosition(int i)
		{
			position = i;
		}

		/**
		 * Acts on the entity at the position set by the most recent bind of this row.
		 */
		public void onClick(View v)
		{
			// 点了本行，则取得本行内容的消息实体对象
			final ChatMsgEntity entity = getItem(position);

			// The user's own image is opened from its local path without first checking that the
			// file exists.
			if (entity.getMsgType() == 4)// 自己发出的图片消息，直接从本地打开
			{
				String svrFileName = entity.getText();
				if (svrFileName != null) {
					context.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(context
							, SendImageHelper.getSendPicSavedDirHasSlash(context) + svrFileName));
				}
			} else if (entity.getMsgType() == 5)// 对方发来的图片消息，本地没有时从网络下载
			{
				String svrFileName = entity.getText();
				if(svrFileName != null)
				{
					// A received image opens from the local file when it is already there;
					// otherwise the viewer gets the download URL and the directory to save into.
					File checkFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + svrFileName);
					if(checkFile.exists())
					{
						context.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(context
							, checkFile.getAbsolutePath()));
					}
					else
					{
						context.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromUrl(context
							, SendImageHelper.getImageDownloadURL(context, svrFileName, needDump), SendImageHelper.getSendPicSavedDir(context)));
					}
				}
			}
			else if (entity.getMsgType() == 7// 对方发过来的的语音消息
					|| entity.getMsgType() == 6)// 自己发出去的语音消息
			{
				// Clicking acts as a toggle: tapping the playing message stops it, and tapping any
				// other voice message marks that one as playing and starts it.
				boolean isPlaying = voicePlayerWrapper.isEntityVoicePlaying(entity);
				if(isPlaying)
				{
					voicePlayerWrapper.stopVoice();		
	
				}
				else
				{
					// The mark is set before playVoice because playVoice reads the shared field
					// rather than its parameter.
					voicePlayerWrapper.setPlayingStatus(entity, true);
					
					boolean playStarted = voicePlayerWrapper.playVoice(entity, needDump);
					// if stard play voice faild, then clear playstatus
					if(!playStarted)
						voicePlayerWrapper.clearPlayingStatus(true);
				}

			}
			else if (entity.getMsgType() == 12 || entity.getMsgType() == 13)// 大文件消息
			{
				// File messages carry a FileMeta as their text object; type 13 is passed on to the
				// viewer as received.
				FileMeta fileMeta = (FileMeta)entity.getTextObject();
				if(fileMeta != null)
				{
					try
					{
						String fileName = fileMeta.getFileName();
						String fileMd5 = fileMeta.getFileMd5();
						long fileLength = fileMeta.getFileLength();
						String filePath = fileMeta.getFilePath();
						boolean isReceived = entity.getMsgType() == 13;

						Log.e(TAG, ">>>>>>>> 【!】fileName=" + fileName + ",filePath=" + filePath);
						// The viewer is given the parent directory of the stored path. A null path
						// or a path with no parent throws, and the catch below logs it.
						File f =new File(filePath);
						String localSavedDirPath = f.getParentFile().getAbsolutePath();
						Intent intent = IntentFactory.createBigFileViewerIntent(context, fileName, localSavedDirPath, fileMd5, fileLength, isReceived);
						context.startActivity(intent);

					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
				}
			}
		}
	}

	/**
	 * The onlongclick listener for item's content view(for all type).
	 *
	 */
	private class ContentLongClickListener implements View.OnLongClickListener
	{
		/** 当前监听器是用于内容视图的第几行 */
		private int position = 0;

		/**
		 * Constructor
		 */
		public ContentLongClickListener()
		{
		}

		/**
		 * Set the index in the list.
		 * @param i
		 */
		public void setPosition(int i)
		{
			position = i;
		}

		/**
		 * A new menu is built on every long press from the entity at the row's bound position.
		 */
		public boolean onLongClick(View v)
		{
			// 长按了本行，则取得本行内容的消息实体对象
			final ChatMsgEntity entity = getItem(position);

			System.out.println("!!!!!!!!!!!entity.getMsgType()="+entity.getMsgType()+", entity.getText()="+entity.getText()+", postion="+position);

			// 创建菜单内容
			final ArrayList<com.noober.floatmenu.MenuItem> menuItemList = new ArrayList<>();

			// Lets subclasses add or change items before the menu is shown.
			addContextMenuItems(menuItemList, entity);

			FloatMenu floatMenu = new FloatMenu(context, v);
			floatMenu.items(menuItemList);
			floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener()
			{
				@Override
				public void onClick(View view, int i)
				{
					// Index i refers to the list built by addContextMenuItems, so the item order
					// there decides what each click does.
					final com.noober.floatmenu.MenuItem item = menuItemList.get(i);
					if(item != null)
						fireContextMenuItemSelected(item, entity, position);
				}
			});
			// The menu is anchored at the pressed view's top-left corner in window coordinates.
			int[] local = new int[] { -1, -1 };
			v.getLocationInWindow(local);
			floatMenu.show(new Point(local[0], local[1]));
			// Returning true consumes the long press, so no click is fired after it.
			return true;
		}
	}
	/** 头像图片单击监听器 */
	private class HeadIconOnClickListener implements View.OnClickListener
	{
		/** 当前监听器是用于内容视图的第几行 */
		private int position = 0;
		
		public HeadIconOnClickListener()
		{}
		
		public void setPosition(int i)
		{
			position = i;
		}
		public void onClick(View v)
		{
			// 点了本行，则取得本行内容的消息实体对象
			final ChatMsgEntity chatEntity = getItem(position);
			// Types 2, 5, 7, 9 and 11 are treated as coming from the other side, and types 0, 4,
			// 6, 8 and 10 as the user's own; any other type does nothing.
			final int msgType = chatEntity.getMsgType();
			
			// 对方发来的消息
			if(msgType == 2
				|| msgType == 5
				|| msgType == 7
				|| msgType == 9
				|| msgType == 11)
			{
				// 有来源UID时查询该用户信息，否则进入与好友的聊天设置页
				if (!com.eva.epc.common.util.CommonUtils.isStringEmpty(chatEntity.getUidForBBSCome())) {
					// When the message carries a source user id, that user's info is queried with
					// it.
					QueryFriendInfo asyncTask = new QueryFriendInfo(context);
					asyncTask.execute(false,null,chatEntity.getUidForBBSCome());
				} else if (friendUID != null) {
					// Falls back to the settings screen for this chat's friend; nothing happens if
					// friendUID is null.
					UserChatSettingActivity.runActivity(ChatListAdapter.this.context, friendUID);
				}
			}
			// 自己发出的消息
			else if(msgType == 0
					|| msgType == 4
					|| msgType == 6
					|| msgType == 8
					|| msgType == 10)
			{
				// Tapping the user's own avatar opens the user's own screen.
				Intent intent = new Intent(context, UserActivity.class);
				context.startActivity(intent);
			}

		}

	}
	
}
