/*
 * Sends one file to a friend or a group. beforeSend validates the path, then doSend computes the
 * file's MD5 on a background task behind a loading dialog. With the hash it refuses a duplicate
 * in-progress upload, adds a local outgoing file message to the one-to-one or group history
 * according to usedFor, and hands the upload to SendFileHelper.processBigFileUpload. The Observer
 * passed along fires once the upload succeeds and sends the actual file message.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 发送文件处理类。
 */
public class SendFileProcessor
{
	private static final String TAG = "SendFileProcessor";

	//-------------------------------------------------------------------------- 变量定义
	private Context context = null;
	private String filePath = null;

	private String friendUid = null;
	private String friendNickName = null;
	private String usedFor = "";

	//-------------------------------------------------------------------------- 构造方法
	/**
	 * 构造方法。
	 * 
	 * @param context the current activity context
	 * @param usedFor "0"表示用于单聊，"2"用于群聊
	 * @param friendUid 好友id或groupId
	 * @param friendNickName 好友昵称或groupName
	 * @param filePath 要发送的文件路径
	 */
	public SendFileProcessor(Context context
			, String usedFor, String friendUid, String friendNickName, String filePath)
	{
		this.context = context;
		// 单聊还是群聊
		this.usedFor = usedFor; 
		// 对方用户id或群id
		this.friendUid = friendUid;
		// 对方昵称或群昵称
		this.friendNickName = friendNickName;
		this.filePath = filePath;
	}
	
	//-------------------------------------------------------------------------- 外部可用方法
	/**
	 * 处理文件发送真正流程实现。
	 */
	public void doSend()
	{
		// 发送文件前必备的检查过程
		if(beforeSend())
		{
			// This File object is created here and read later in onPostExecuteImpl for the file's
			// name and length.
			final File file = new File(filePath);
			
			new DataLoadingAsyncTask<String, Integer, String>(context, "文件准备中，请稍候..")
			{
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// Hashing the whole file can be slow, so it runs in the background. Any
						// exception is logged and turns into null, which the post step treats as a
						// failure.
						return ToolKits.getFileMD5(filePath);
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
					return null;
				}

				@Override
				protected void onPostExecuteImpl(Object result)
				{
					// A null or non-String result cancels the send with a warning toast, and no
					// local message is created.
					if(result != null && result instanceof String)
					{
						String fileMD5 = (String)result;

						// ****************************************************  【步骤1】通过HTTP协议上传该文件到服务端
						// 取出文件名
						final String _fileName = file.getName();
						// 取出文件大小
						long _fileLength = file.length();

						// 从APP全局来获得大文件上传管理器
						BigFileUploadManager umanager = MyApplication.getInstance(context).getBigFileUploadManager();
						if(umanager != null)
						{
							// This check runs before the local message is added, so a repeated
							// request leaves no extra item in the chat list.
							if(umanager.isUploading(fileMD5))
							{
								Log.d(TAG, "【大文件上传】要上传大文件："+filePath+"， 已存在相同的上传任务，本次任务没有继续！");
								// 直接提示
								WidgetUtils.showToast(context, "文件"+_fileName+"已经在发送中，无需重复发送！", WidgetUtils.ToastType.INFO);
								return;
							}
						}

						// 本条文件消息的指纹码（本地消息记录和真正发出的消息共用）
						final String fingerPring = Protocal.genFingerPrint();

						// ------------------------------- 在本地聊天列表中添加该文件消息
						final ChatMsgEntity entity;
						// 用于单聊
						if("0".equals(usedFor))
						{
							// The returned entity is the object whose status and progress the
							// upload listener updates. For any usedFor value other than "0" or
							// "2", entity stays null.
							entity = ChatDataHelper.addMsgItemToChat_TO_FILE(context, friendUid,
									_fileName, fileMD5, _fileLength, filePath
									, fingerPring);
						}
						// 用于群聊
						else if("2".equals(usedFor))
						{
							entity = GChatDataHelper.addMsgItemToChat_TO_FILE(context, friendUid
									, _fileName, fileMD5, _fileLength, filePath
									, fingerPring);
						}
						else 
							entity = null;

						// 本次上传完成后要进行的后续步骤
						final Observer observerForFileUploadProcessOK = new Observer()
						{
							// Runs after the server holds the complete file, whether it was
							// uploaded now or was already there.
							@Override
							public void update(Observable o, Object arg)
							{
								// 要发送的文件信息
								FileMeta meta = new FileMeta(_fileName, fileMD5, _fileLength
										, ReceivedFileHelper.getReceivedFileSavedDirHasSlash(context) +_fileName);

								// ****************************************************  【步骤2】大文件上传OK了，真正向对方发送该文件
								// 用于单聊
								if("0".equals(usedFor))
								{
									// The cast requires the context passed to the constructor to
									// be an Activity.
									MessageHelper.sendFileMessageAsync((Activity) context, friendUid, friendNickName, meta, fingerPring, null);
								}
								// 用于群聊
								else if("2".equals(usedFor))
								{
									GMessageHelper.sendFileMessageAsync((Activity) context, friendUid, meta, fingerPring, null);
								}
							}
						};
						
						// 开始处理大文件上传的相关工作逻辑了
						SendFileHelper.processBigFileUpload(context, file.getName(), filePath, fileMD5, entity, observerForFileUploadProcessOK);
					}
					else
						WidgetUtils.showToast(context, "文件的MD5码计算失败，发送已被取消！", WidgetUtils.ToastType.WARN);
				}
				
			}.execute();
			
		}
	}
	
	/**
	 * 发送文件前的检查工作。
	 * 
	 * @return true表示OK
	 */
	public boolean beforeSend()
	{
		// _chk turns true only when the size check passes, so any exception caught below makes the
		// method return false.
		boolean _chk = false;
		
		// 文件检查过程
		try
		{
			File file = new File(filePath);
			
			if(filePath == null || !(file.exists()))
			{
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"不存在，本地发送没有继续！");
				WidgetUtils.showToast(context, "文件不存在，发送已被取消！", WidgetUtils.ToastType.WARN);
				return false;
			}
			if(file.isDirectory())
			{
				Log.w(TAG, "【SendFile】要发送的"+filePath+"不是文件，本地发送没有继续！");
				WidgetUtils.showToast(context, "不是文件，发送已被取消！", WidgetUtils.ToastType.WARN);
				return false;
			}

			// 文件大小须在(0, 200M]之间
			if(!(file.length() > 200*1024*1024) && file.length() > 0)
				_chk = true;
			else
			{
				// Reached when the length is 0 or above 209,715,200 bytes (200*1024*1024). An
				// empty file or one of 209,715,201 bytes lands here, while exactly 209,715,200
				// bytes passes.
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"大小非法，"
						+"(MAX="+(200*1024*1024)+"字节)，本地发送没有继续！");
				WidgetUtils.showToast(context, "文件大小不允许，发送已被取消！", WidgetUtils.ToastType.WARN);
				return false;
			}
		}
		catch (Exception e)
		{
			// Any unexpected error during the checks shows a retry toast, and the method returns
			// false.
			Log.e(TAG, "【SendFile】文件发送前的检查过程中出错了！", e);
			WidgetUtils.showToast(context, "文件发送失败，请重试！", WidgetUtils.ToastType.INFO);
		}
		
		return _chk;
	}
}
