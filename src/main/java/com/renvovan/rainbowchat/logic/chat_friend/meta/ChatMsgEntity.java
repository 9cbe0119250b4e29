/*
 * One chat list entry, shared by chat screens and stored as JSON in the local history table.
 * Factory methods build the entries the local user sends. Their name is null and the timestamp is
 * taken now. Image, voice and file entries start with secondary status 1 so that the upload stage
 * can pick them up. A file entry keeps its FileMeta as JSON in text, and getTextObject parses it
 * back lazily. The transient textObject is left out of the stored JSON.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Date;

/**
 * 聊天列表中的一条消息（好友、临时和群聊共用；也以JSON形式存入本地聊天记录表）。
 * <p>
 * 消息类型msgType：0/2 文本（我发出的/对方发来的，下同），4/5 图片，6/7 语音，8/9 礼物（送），
 * 10/11 礼物（索要），12/13 文件，14 系统通知。
 */
public class ChatMsgEntity
{
	/** 发送者昵称（我发出的消息为null） */
	private String name;
	/** 消息时间（毫秒） */
	private long date;
	/** 消息内容：文本、图片或语音的文件名、礼物ID、文件消息的FileMeta（JSON）、系统通知文本 */
	private String text;
	/** 消息类型 */
	private int msgType;
	/** 消息指纹码（本地消息与网络发出的消息共用） */
	private String fingerPrintOfProtocal;
	/** 发送状态：1已送达，2发送失败，其它为发送中 */
	private int sendStatus = 0;
	/** 图片、语音、文件的上传状态：0无，1待上传，2上传中，3已上传，4上传失败 */
	private int sendStatusSecondary = 0;
	/** 上传进度（0~100） */
	private int sendStatusSecondaryProgress = 0;
	/** 语音的下载状态 */
	private DownloadStatus downloadStatus = new DownloadStatus();
	/** 消息来源用户的uid（群聊消息的发送者，好友消息为null） */
	private String uidForBBSCome;

	/** 文件消息的FileMeta对象（由text解析而来，不存入聊天记录） */
	private transient Object textObject = null;

	/** 供JSON解析使用 */
	private ChatMsgEntity()
	{
	}

	/**
	 * Does no validation: any type code and a null fingerprint are accepted as given.
	 */
	public ChatMsgEntity(String name, long date, String text, int msgType, String fingerPrintOfProtocal)
	{
		this.name = name;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
	}

	/** 我发出的文本消息 */
	public static ChatMsgEntity createChatMsgEntity_TO_TEXT(String text, String fingerPrint)
	{
		// The send status stays at its default 0, which counts as still sending, until something
		// sets it to 1 or 2.
		return new ChatMsgEntity(null, ToolKits.getTimeStamp(), text, 0, fingerPrint);
	}

	/** 我发出的图片消息（待上传） */
	public static ChatMsgEntity createChatMsgEntity_TO_IMAGE(String imageFileName, String fingerPrint)
	{
		ChatMsgEntity entity = new ChatMsgEntity(null, ToolKits.getTimeStamp(), imageFileName, 4, fingerPrint);
		entity.setSendStatusSecondary(1);
		return entity;
	}

	/** 我发出的语音消息（待上传） */
	public static ChatMsgEntity createChatMsgEntity_TO_VOICE(String voiceFileName, String fingerPrint)
	{
		ChatMsgEntity entity = new ChatMsgEntity(null, ToolKits.getTimeStamp(), voiceFileName, 6, fingerPrint);
		entity.setSendStatusSecondary(1);
		return entity;
	}

	/** 我发出的文件消息（待上传，内容为FileMeta的JSON） */
	public static ChatMsgEntity createChatMsgEntity_TO_FILE(String fileName, String fileMd5, long fileLength, String filePath, String fingerPrint)
	{
		// The file details are serialized into text, so the stored history keeps them.
		// getTextObject parses this back for types 12 and 13.
		String meta = new Gson().toJson(new FileMeta(fileName, fileMd5, fileLength, filePath));
		ChatMsgEntity entity = new ChatMsgEntity(null, ToolKits.getTimeStamp(), meta, 12, fingerPrint);
		entity.setSendStatusSecondary(1);
		return entity;
	}

	/** 系统通知 */
	public static ChatMsgEntity createChatMsgEntity_SYSTEM(String text)
	{
		// A system notice has no fingerprint, so it can never match a send status parked by
		// fingerprint.
		return new ChatMsgEntity(null, ToolKits.getTimeStamp(), text, 14, null);
	}

	public int getMsgType()
	{
		return msgType;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * 文件消息（12、13）返回其FileMeta，其它类型返回null。
	 */
	public Object getTextObject()
	{
		// The parsed object is cached only when parsing succeeds. Malformed text is parsed again
		// on each call and keeps returning null.
		if(textObject == null && (msgType == 12 || msgType == 13) && text != null)
		{
			try
			{
				textObject = new Gson().fromJson(text, FileMeta.class);
			}
			catch (Exception e)
			{
				// 内容不是有效的文件信息
			}
		}
		return textObject;
	}

	/** 用于显示的消息时间 */
	public String getDateHuman()
	{
		// A date of zero or less, as in an entry without a timestamp, gives an empty string
		// instead of a formatted time.
		return date <= 0 ? "" : OfflineMsgDTO.getTimeStringAutoShort(new Date(date));
	}

	public String getFingerPrintOfProtocal()
	{
		return fingerPrintOfProtocal;
	}

	public int getSendStatus()
	{
		return sendStatus;
	}

	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	public int getSendStatusSecondary()
	{
		return sendStatusSecondary;
	}

	public void setSendStatusSecondary(int sendStatusSecondary)
	{
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public int getSendStatusSecondaryProgress()
	{
		return sendStatusSecondaryProgress;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress)
	{
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}

	public DownloadStatus getDownloadStatus()
	{
		return downloadStatus;
	}

	public String getUidForBBSCome()
	{
		return uidForBBSCome;
	}

	public void setUidForBBSCome(String uidForBBSCome)
	{
		this.uidForBBSCome = uidForBBSCome;
	}

	/**
	 * 语音文件的下载状态：status 0未下载，1下载中，2下载成功，3下载失败；progress 0~100.
	 */
	public static class DownloadStatus
	{
		/**
		 * Both values start at 0, which means not yet downloaded and no progress.
		 */
		private int status = 0;
		private int progress = 0;

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getProgress()
		{
			return progress;
		}

		public void setProgress(int progress)
		{
			this.progress = progress;
		}
	}

	/**
	 * 图片、语音文件上传过程的回调（均在UI线程中调用）。
	 */
	public interface SendStatusSecondaryResult
	{
		/** 开始上传 */
		void processing();

		/** 上传失败 */
		void processFaild();

		/** 上传成功 */
		void processOk();
	}
}
