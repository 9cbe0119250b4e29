/*
 * Builds friend chat messages and the chat list rows that show them. The outgoing helpers each
 * build a ChatMsgEntity with a "sent" message type, and all of them pass it to the IM client's
 * messages provider through addMsgItemToChat. prepareRecievedMessage turns an incoming wire type
 * into the matching "received" message type. inflateChattingListItemView and
 * setChatMessageItemContentValue both rely on that same msgType numbering: the first picks the row
 * layout, and the second casts viewHolder.tvContent to the widget that layout must contain.
 * ViewHolder carries one row's widgets between ChatListAdapter and these methods.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eva.android.widget.AsyncBitmapLoader;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;

/**
 * 好友聊天消息与聊天列表之间的帮助类：
 * <ul>
 * <li>把发出的、收到的消息放入聊天数据（同时存入本地聊天记录）</li>
 * <li>按消息类型创建聊天列表的行，并填充各类型消息的显示内容</li>
 * </ul>
 */
public class ChatDataHelper
{
	private final static String TAG = ChatDataHelper.class.getSimpleName();

	/** 聊天列表中图片缩略图的解码尺寸（像素） */
	private final static int THUMB_SIZE = 240;

	/**
	 * 文本类型的聊天消息塞到本地聊天数据列表中。
	 */
	public static void addMsgItemToChat_TO_TEXT(Context context, String friendUid, String text, String fingerPrint)
	{
		addMsgItemToChat(context, friendUid, ChatMsgEntity.createChatMsgEntity_TO_TEXT(text, fingerPrint));
	}

	/**
	 * 图片类型的聊天消息（待上传）塞到本地聊天数据列表中。
	 *
	 * @param imageFileName 图片文件名
	 */
	public static void addMsgItemToChat_TO_IMAGE(Context context, String friendUid, String imageFileName, String fingerPrint)
	{
		addMsgItemToChat(context, friendUid, ChatMsgEntity.createChatMsgEntity_TO_IMAGE(imageFileName, fingerPrint));
	}

	/**
	 * 语音类型的聊天消息（待上传）塞到本地聊天数据列表中。
	 *
	 * @param voiceFileName 语音文件名
	 */
	public static void addMsgItemToChat_TO_VOICE(Context context, String friendUid, String voiceFileName, String fingerPrint)
	{
		addMsgItemToChat(context, friendUid, ChatMsgEntity.createChatMsgEntity_TO_VOICE(voiceFileName, fingerPrint));
	}

	/**
	 * 送礼物的聊天消息塞到本地聊天数据列表中。
	 *
	 * @param giftIdent 礼物ID
	 */
	public static void addMsgItemToChat_TO_GIFT$FOR$SEND(Activity activity, String friendUid, String giftIdent, String fingerPrint)
	{
		// Type 8 is a gift sent by me: it gets the gift_r layout and the chat_gift_for_send_mine
		// hint. The nickname is null because the message is my own, and the time is taken now.
		addMsgItemToChat(activity, friendUid, new ChatMsgEntity(null, ToolKits.getTimeStamp(), giftIdent, 8, fingerPrint));
	}

	/**
	 * 索要礼物的聊天消息塞到本地聊天数据列表中。
	 *
	 * @param giftIdent 礼物ID
	 */
	public static void addMsgItemToChat_TO_GIFT$FOR$GET(Activity activity, String friendUid, String giftIdent, String fingerPrint)
	{
		// Type 10 is a gift request from me: it also gets the gift_r layout, but shows the
		// chat_gift_for_get_mine hint.
		addMsgItemToChat(activity, friendUid, new ChatMsgEntity(null, ToolKits.getTimeStamp(), giftIdent, 10, fingerPrint));
	}

	/**
	 * 文件类型的聊天消息（待上传）塞到本地聊天数据列表中。
	 *
	 * @param filePath 本地文件的完整路径
	 * @return 新加入的消息（上传进度会更新到它上面）
	 */
	public static ChatMsgEntity addMsgItemToChat_TO_FILE(Context context, String friendUid, String fileName
			, String fileMd5, long fileLength, String filePath, String fingerPrint)
	{
		// The same entity reference is stored through the provider and returned to the caller.
		ChatMsgEntity entity = ChatMsgEntity.createChatMsgEntity_TO_FILE(fileName, fileMd5, fileLength, filePath, fingerPrint);
		addMsgItemToChat(context, friendUid, entity);
		return entity;
	}

	/**
	 * 将指定聊天消息放入本地聊天数据列表中（并存入本地聊天记录）。
	 */
	private static void addMsgItemToChat(Context context, String friendUid, ChatMsgEntity entity)
	{
		// Every outgoing helper ends here. The message is stored under friendUid, so the chat it
		// lands in depends only on that uid.
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, friendUid, entity);
	}

	/**
	 * 由收到的消息构造聊天列表中的消息（对方发来的类型）。
	 *
	 * @param msg 消息内容
	 * @param nickName 发送者昵称
	 * @param time 消息时间（毫秒）
	 * @param ty 消息类型：0文本，1图片，2语音，3礼物（送），4礼物（索要），5文件
	 * @return 消息对象
	 */
	public static ChatMsgEntity prepareRecievedMessage(String msg, String nickName, Context context, long time, int ty)
	{
		// Each received type is one more than the matching sent type, and odd types get the
		// left-side layouts. So ty 1 maps to 5 (image_l), 2 to 7 (voice_l), 3 to 9, 4 to 11 and 5
		// to 13. Any other ty, including 0, maps to 2, which inflateChattingListItemView shows
		// with text_l through its default branch.
		int msgType;
		switch (ty)
		{
			case 1:
				msgType = 5;
				break;
			case 2:
				msgType = 7;
				break;
			case 3:
				msgType = 9;
				break;
			case 4:
				msgType = 11;
				break;
			case 5:
			{
				msgType = 13;
				// 文件要保存在本机的接收目录下（发送方给出的是它自己的路径）
				try
				{
					// The sender's path is replaced: a FileMeta named "a.pdf" is re-serialised
					// with path = received dir + "a.pdf". If parsing throws, or the file name is
					// null, msg stays as it came and is still typed 13. The row then falls back to
					// showing the raw text.
					FileMeta fm = new Gson().fromJson(msg, FileMeta.class);
					if(fm != null && fm.getFileName() != null)
						msg = new Gson().toJson(new FileMeta(fm.getFileName(), fm.getFileMd5(), fm.getFileLength()
								, ReceivedFileHelper.getReceivedFileSavedDirHasSlash(context) + fm.getFileName()));
				}
				catch (Exception e)
				{
					Log.w(TAG, "收到的文件消息内容无效：" + msg, e);
				}
				break;
			}
			// 0：文本（其它未知类型也按文本显示）
			default:
				msgType = 2;
				break;
		}
		// Received messages carry no fingerprint, so null is passed.
		return new ChatMsgEntity(nickName, time, msg, msgType, null);
	}

	/**
	 * 按消息类型创建聊天列表中的一行。
	 */
	public static View inflateChattingListItemView(LayoutInflater inflater, int msgType)
	{
		int layoutId;
		// Even types are my own messages (_r layouts) and odd types are received (_l). 0 and 1 use
		// text_r, 14 uses the system row, and 2, 3 and any unknown type use text_l. Every layout
		// chosen here must hold a content view of the type that setChatMessageItemContentValue
		// casts to for the same msgType.
		switch (msgType)
		{
			case 0:
			case 1:
				layoutId = R.layout.chatting_list_view_item_text_r;
				break;
			case 4:
				layoutId = R.layout.chatting_list_view_item_image_r;
				break;
			case 5:
				layoutId = R.layout.chatting_list_view_item_image_l;
				break;
			case 6:
				layoutId = R.layout.chatting_list_view_item_voice_r;
				break;
			case 7:
				layoutId = R.layout.chatting_list_view_item_voice_l;
				break;
			case 8:
			case 10:
				layoutId = R.layout.chatting_list_view_item_gift_r;
				break;
			case 9:
			case 11:
				layoutId = R.layout.chatting_list_view_item_gift_l;
				break;
			case 12:
				layoutId = R.layout.chatting_list_view_item_file_r;
				break;
			case 13:
				layoutId = R.layout.chatting_list_view_item_file_l;
				break;
			case 14:
				layoutId = R.layout.chatting_list_view_item_system;
				break;
			// 2、3
			default:
				layoutId = R.layout.chatting_list_view_item_text_l;
				break;
		}
		// With a null parent, the inflated row is not attached to any view group here.
		return inflater.inflate(layoutId, null);
	}

	/**
	 * 填充聊天列表中一行（系统通知除外）的消息内容。
	 *
	 * @param adapter 图片异步加载完成后用它刷新列表
	 * @param text 消息内容
	 * @param loader 图片加载器（本地缓存目录为发送图片的目录）
	 */
	public static void setChatMessageItemContentValue(Context context, final ChatListAdapter adapter, ViewHolder viewHolder
			, String text, int msgType, AsyncBitmapLoader loader)
	{
		// The cast target depends on msgType: types 4 and 5 and the gift types need an ImageView
		// as tvContent, and every other type needs a TextView.
		switch (msgType)
		{
			// 图片：本地有时直接显示，否则下载后刷新列表
			case 4:
			case 5:
			{
				ImageView iv = (ImageView) viewHolder.tvContent;
				Bitmap bmp = null;
				if(text != null)
				{
					// text serves both as the key for the download URL and as the local file name.
					// The callback does not set the image; it refreshes the list, so this method
					// runs again for the row and can pick up the loaded bitmap.
					bmp = loader.loadBitmap(iv, SendImageHelper.getImageDownloadURL(context, text, true), text
						, new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								adapter.notifyDataSetChangedNotSelectLastLine();
							}
						}, THUMB_SIZE, THUMB_SIZE);
				}
				// When text is null or nothing has loaded yet, the placeholder is set. This also
				// replaces any image left over from a recycled row.
				if(bmp != null)
					iv.setImageBitmap(bmp);
				else
					iv.setImageResource(R.drawable.default_img);
				break;
			}
			// 语音：显示时长
			case 6:
			case 7:
			{
				// The duration is read from the voice file name. For example, 5 shows as 5", and 0
				// or less falls back to the generic voice label.
				int seconds = SendVoiceHelper.getVoiceDurationFromFileName(text);
				((TextView) viewHolder.tvContent).setText(seconds > 0 ? seconds + "\""
						: context.getString(R.string.chat_voice_message));
				break;
			}
			// 礼物：显示礼物名称和价值
			case 8:
			case 9:
			case 10:
			case 11:
			{
				// If the gift metadata is not available from getGiftsMeta(false), or the id is
				// unknown, the raw id is shown as the name and no price is shown.
				String giftName = text;
				String price = "";
				GiftsMeta giftsMeta = GiftsProvider.getIntance().getGiftsMeta(false);
				Gift gift = (giftsMeta == null || text == null ? null : giftsMeta.getGift(text));
				if(gift != null)
				{
					giftName = gift.getGift_name();
					price = MessageFormat.format(context.getString(R.string.chat_gift_price), String.valueOf(gift.getPrice()));
				}
				int hintId = (msgType == 8 ? R.string.chat_gift_for_send_mine
						: msgType == 9 ? R.string.chat_gift_for_send_received
						: msgType == 10 ? R.string.chat_gift_for_get_mine : R.string.chat_gift_for_get_received);
				((ImageView) viewHolder.tvContent).setImageResource(R.drawable.default_img);
				viewHolder.tvDialogueForGiftView.setText(MessageFormat.format(context.getString(hintId), giftName));
				viewHolder.tvPriceForSendView.setText(price);
				break;
			}
			// 文件：显示文件名、大小和类型图标
			case 12:
			case 13:
			{
				// fm stays null when the content is not valid FileMeta JSON. In that case the raw
				// text is shown as the name, the size is blank, and the icon is chosen from the
				// raw text.
				FileMeta fm = null;
				try
				{
					fm = new Gson().fromJson(text, FileMeta.class);
				}
				catch (Exception e)
				{
					Log.w(TAG, "文件消息内容无效：" + text, e);
				}
				String fileName = (fm == null ? text : fm.getFileName());
				((TextView) viewHolder.tvContent).setText(fileName);
				// Formatter turns the byte count into a readable size string for the device
				// locale.
				viewHolder.tv_chatcontent_filesize_forFile.setText(fm == null ? "" : Formatter.formatFileSize(context, fm.getFileLength()));
				viewHolder.tv_chatcontent_fileicon_forFile.setImageResource(SendFileHelper.getFileIconDrawableId(fileName));
				break;
			}
			// 文本（0、1、2、3）
			default:
				((TextView) viewHolder.tvContent).setText(text);
				break;
		}
	}

	/**
	 * 聊天列表中一行的各控件（由ChatListAdapter填充和使用）。
	 */
	public static class ViewHolder
	{
		public TextView tvSendTime;
		/**
		 * Declared as View because its real type depends on msgType: ImageView for image and gift
		 * rows, TextView for the others.
		 */
		public View tvContent;
		public ViewGroup tvContentMainLayout;
		public ImageView tvChatSendFaild;
		public int isComMsg;
		public ImageView tvUserHead;
		public View tvSendstatusSencondaryLayout;
		public TextView tvSendstatusSencondaryHintView;
		public ImageView tvContent_playStatus;
		public View tvGiftRotateEfectView;
		public TextView tvDialogueForGiftView;
		public TextView tvPriceForSendView;
		public ImageView tv_chatcontent_fileicon_forFile;
		public TextView tv_chatcontent_filesize_forFile;
		public ProgressBar tvProgressBar;

		public View.OnClickListener contentOnClickListener;
		public View.OnLongClickListener contentLongClickListener;
		public View.OnClickListener headIconOnClickListener;
	}
}
