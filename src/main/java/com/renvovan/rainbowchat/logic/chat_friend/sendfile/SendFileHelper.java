/*
 * Picks a single file and uploads it in chunks, resuming where the server left off.
 * processBigFileUpload first uses the app-wide BigFileUploadManager to reject an upload whose MD5
 * is already uploading. It then queries the server on a background AsyncTask. Back on the UI
 * thread it either reports success at once, or builds a BigFileUploadTask with the right start
 * chunk and hands it to the manager. A per-call listener copies progress, success and failure onto
 * the chat message entity, notifies the manager's status observer, and on success calls the
 * caller's Observer. getFileIconDrawableId maps a file extension to an icon resource.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.file.FileHelper;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTask;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTaskListener;

import java.util.Observer;

/**
 * 发送文件功能封装帮助类。
 */
public class SendFileHelper
{
	public static final String TAG = "SendFileHelper";

	/**
	 * 进入文件选择器界面时传给外部Activity的用来获取选择结果的请求码。
	 */
	public static final int CHOOSE_FILE_RESULT_FROM_ACTIVITY = 999;
	
	/**
	 * 进入文件选择器界面。
	 * 
	 * @param targetActivityForResult 被调用取结果的外部Activity
	 */
	public static void openFileChooser(Activity targetActivityForResult)
	{
		// Only one file can be picked; the picker delivers its result to targetActivityForResult
		// under CHOOSE_FILE_RESULT_FROM_ACTIVITY.
		new LFilePicker()
		.withActivity(targetActivityForResult)
		.withRequestCode(CHOOSE_FILE_RESULT_FROM_ACTIVITY)
		.withMutilyMode(false) // 单选模式
	    .start();
	}

	/**
	 * 先从服务端查询该文件的断点续传信息，再按查询结果决定是否上传（或从断点处续传）该文件。
	 *
	 * @param context 上下文对象
	 * @param fileName 本次要上传的（本地）文件名
	 * @param srcFilePath （本地）源文件的路径，将被上传之。
	 * @param fileMd5 文件的md5码（作为文件ID）
	 * @param entityInChatListView 聊天界面中对应的消息数据对象
	 * @param observerForFileUploadProcessOK 文件上传成功后的回调观察者，可为null
	 */
	public static void processBigFileUpload(Context context, String fileName, String srcFilePath, String fileMd5, ChatMsgEntity entityInChatListView, Observer observerForFileUploadProcessOK)
	{
		// One listener per call, bound to this message entity. The anonymous subclass supplies the
		// success hook that forwards to the caller's observer, which may be null. Every failure
		// branch below reports through this same listener, so the message item ends up in the
		// failed state.
		BigFileUploadTaskListenerForChat utl = new BigFileUploadTaskListenerForChat(context, entityInChatListView)
		{
			@Override
			protected void notificateFileUploaedSucessObserver()
			{
				// 通知观察者文件上传成功了
				if(observerForFileUploadProcessOK != null)
					observerForFileUploadProcessOK.update(null, null);
			}
		};

		// 从APP全局来获得大文件上传管理器
		BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
		// When the manager is missing, the error callback runs first and a dialog then asks the
		// user to restart the app.
		if(um != null)
		{
			// 确保当前客户端没有正在上传中的、与本次要上传的文件一样的任务存在时才执行真正的上传
			// 【注意】：这里文件的md5码一样就被认为是相同的文件
			if(um.isUploading(fileMd5))
			{
				Log.w(TAG, "【大文件上传】要上传大文件："+srcFilePath+"， 已存在相同的上传任务，本次任务没有继续！");
				// No task exists yet, so -1 is passed for errorCode, chunk and chunks; the
				// listener's log then prints chunk-1 as -2.
				utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
				return;
			}

			// All three are required, because the MD5 is both the server lookup key and the task
			// id.
			if(srcFilePath != null && fileName != null && fileMd5 != null)
			{
				RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				if(localUser != null)
				{
					// The server query runs in doInBackground off the UI thread. onPostExecute
					// runs on the UI thread, so the listener calls and the hand-off to the manager
					// happen there.
					new AsyncTask<String, Integer, DataFromServer>(){
						@Override
						protected DataFromServer doInBackground(String... params)
						{
							// 先从服务器查询该文件的断点续传信息
                            return HttpRestHelper.queryBigFileInfoFromServer(fileMd5, localUser.getUser_uid());
						}

						@Override
						protected void onPostExecute(DataFromServer dfs)
						{
							// 检查http的返回码
							if (dfs != null && dfs.isSuccess())
							{
								if(dfs.getReturnValue() != null)
								{
									// The parsed object is used without a null check, so the
									// response body must parse into a JSON object.
									JSONObject jo = HttpRestHelper.parseBigFileInfoFromServer((String) dfs.getReturnValue());
									// retCode picks the path: "1" means the server already holds
									// the whole file, and "2" means a partial upload exists whose
									// resume point is chunkCount. Any other value, including null,
									// starts over from chunk 1.
									String retCode = jo.getString("retCode");
									String chunkCount = jo.getString("chunkCount");

									Log.w(TAG, "【大文件上传】从服务端查询该文件的断点续传信息成功返回，数据结果：retCode="+retCode+", chunkCountInServer="+chunkCount
											+"（filePath="+srcFilePath+", fileName="+fileName+", fileMd5="+fileMd5+"）");

									// 本次上传的起始块序号
									int chunkStart = 1;

									// 表示该文件已经存在于服务端
									if("1".equals(retCode))
                                    {
                                        // Success is reported without sending any data, which
                                        // marks the item complete at 100% and fires the caller's
                                        // observer.
                                        Log.i(TAG, "【大文件上传】大文件：" + srcFilePath + "已经存在于服务器，本次不需要重复上传文件了！【END】");

                                        // 无需再上传，直接回调文件上传成功
										utl.onUploadSuccess(fileName, fileMd5, srcFilePath, -1, -1);
										return;
                                    }
									// 表示该文件以前已上传了一部分，从服务端记录的位置开始续传
									else if("2".equals(retCode))
                                    {
                                        // getIntValue falls back to 1 when chunkCount can't be
                                        // parsed. For example, chunkCount "5" gives chunkStart 5,
                                        // so the task starts at the same chunk number the server
                                        // reported.
                                        chunkStart = CommonUtils.getIntValue(chunkCount, 1);
                                        Log.i(TAG, "【大文件上传】大文件：" + srcFilePath + "的第"+chunkCount+"块已经上传，本次将从第"+chunkStart+"块续传。。。");
                                    }
									else
                                    {
                                        Log.d(TAG, "【大文件上传】大文件：" + srcFilePath + "从未上传过，本次将从第1块开始从头上传。。。。。。");
                                    }

									// 调用文件上传任务管理对象，以真正上传此文件
									if(um != null)
									{
										Log.i(TAG, "【大文件上传】要上传的大文件路径是："+srcFilePath+"， 上传马上开始.......");

										// 将任务提交给管理器去跑
										BigFileUploadTask.Builder builder = new BigFileUploadTask.Builder();
										// The MD5 serves as the task id, which isUploading checks
										// for duplicates, and is also set as the file MD5.
										builder.setFileName(fileName);
										builder.setId(fileMd5);
										// 服务端大文件上传接口
										builder.setUrl(MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT);
										// 源文件路径
										builder.setFilePath(srcFilePath);
										// Stays 1 for a file the server has never seen.
										builder.setChunck(chunkStart);
										builder.setFileMd5(fileMd5);
										// 本次任务的文件上传进度回调监听器
										builder.setListener(utl);

										// From here on the manager runs the upload and reports
										// progress, success, pause and error back through utl.
										um.addUploadTask(builder.build());
									}
									else
									{
										Log.w(TAG, "【大文件上传】UploadManager不能是null，本次上传取消!");

										// 回调文件上传失败
										utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
									}
								}
								else
								{
									// 本次大文件上传失败
									Log.w(TAG, "【大文件上传】从服务端查询该文件的断点续传信息成功返回了，但返回结果为空，，本次任务没有继续！（filePath="+srcFilePath+", fileName="+fileName+", fileMd5="+fileMd5+"）");
									// 回调文件上传失败
									utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
								}
							}
							else
							{
								// 本次大文件上传失败
								Log.w(TAG, "【大文件上传】从服务端查询该文件的信息失败了，原因是："+(dfs != null ? dfs.getReturnValue() : null)+"，本次任务没有继续！（filePath="+srcFilePath+", fileName="+fileName+", fileMd5="+fileMd5+"）");
								// 回调文件上传失败
								utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
							}


						}
					}.execute();
				}
				else
				{
					Log.w(TAG, "【SendPic】上传大文件时，localUser不应为null，本次上传取消!");
					// 回调文件上传失败
					utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
				}
			}
			else
			{
				Log.w(TAG, "【大文件上传】相关参数不能为空，本次上传取消（filePath="+srcFilePath+", fileName="+fileName+", fileMd5="+fileMd5+"）!");
				// 回调文件上传失败
				utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
			}
		}
		// 文件上传管理器没拿到
		else
		{
			// 回调文件上传失败
			utl.onError(fileName, fileMd5, srcFilePath, -1, -1, -1);
			// Shown after the error callback has already marked the message as failed.
			WidgetUtils.showWithDialog(context, "提示", "文件上传失败，请重启APP后再试！");
		}
	}
	
	/**
	 * 获取给定文件类型的（大）图标。
	 * 
	 * @param fileName 文件名（据其扩展名判断类型）
	 * @return 图标的资源id
	 */
	public static int getFileIconDrawableId(String fileName)
	{
		// Matching uses the lowercased extension, so "Report.PDF" gets the pdf icon. A null
		// extension, or one not listed, falls through to the unknown icon.
		String ext_name = FileHelper.getFileExName(fileName);
		
		if(ext_name != null)
		{
			ext_name = ext_name.toLowerCase();
			
			if("xls".equals(ext_name) || "xlsx".equals(ext_name))
				return R.drawable.file_type_excel;
				
			
			if("gif".equals(ext_name))
				return R.drawable.file_type_gif;
				
			
			if("html".equals(ext_name) || "htm".equals(ext_name))
				return R.drawable.file_type_html;
				
			
			if("jpg".equals(ext_name) || "jpeg".equals(ext_name))
				return R.drawable.file_type_jpg;
				
			
			if("mp4".equals(ext_name))
				return R.drawable.file_type_mp4;
				
			
			if("pdf".equals(ext_name))
				return R.drawable.file_type_pdf;
				
			
			if("png".equals(ext_name))
				return R.drawable.file_type_png;
				
			
			if("ppt".equals(ext_name) || "pptx".equals(ext_name))
				return R.drawable.file_type_ppt;
				
			
			if("rar".equals(ext_name))
				return R.drawable.file_type_rar;
				
			
			if("txt".equals(ext_name))
				return R.drawable.file_type_txt;
				
			if("apk".equals(ext_name))
				return R.drawable.file_type_apk;
			
			if("doc".equals(ext_name) || "docx".equals(ext_name))
				return R.drawable.file_type_word;
				
			
			// Every archive format listed here shares the zip icon.
			if("zip".equals(ext_name) 
					|| "7z".equals(ext_name) || "gz".equals(ext_name) || "tar".equals(ext_name))
				return R.drawable.file_type_zip;
				
			
		}
			
		// 未知什么文件，就显示普通的图标
		return R.drawable.file_type_unknow;
	}

	/**
	 * APP端发送文件消息时的（大）文件数据上传监听器.
	 */
	private static abstract class BigFileUploadTaskListenerForChat implements BigFileUploadTaskListener
	{
		/** 上下文对象引用 */
		private Context context = null;
		/** 聊天界面的消息 item 的消息数据对象 */
		private ChatMsgEntity entityInChatListView = null;

		/**
		 * 文件上传等进度监听器Listener的构造函数。
		 *
		 * @param context 上下文对象引用。
		 * @param entityInChatListView 聊天界面的消息 item 的消息数据对象
		 */
		public BigFileUploadTaskListenerForChat(Context context, ChatMsgEntity entityInChatListView)
		{
			// The context is kept only so notificateStatusChangedObserver can reach the app-wide
			// manager.
			this.context = context;
			this.entityInChatListView = entityInChatListView;
		}

		@Override
		public void onUploading(String fileName, String fileMd5, String filePath, int progress, int chunk, int chunks)
		{
			// The log shows chunk-1 rather than chunk.
			Log.w(TAG, "【大文件上传-onUploading-["+(chunk-1)+"/"+chunks+"]-%" + progress + "】" + fileName + ",上传进度：" + progress);

			// 更新聊天列表中当前发送消息的item界面（上传中）
			entityInChatListView.setSendStatusSecondary(2);
			// The entity is changed first, so the observer notified next redraws the item with the
			// new progress.
			entityInChatListView.setSendStatusSecondaryProgress(progress);
			// 刷新列表的进度条
			notificateStatusChangedObserver(fileName, fileMd5, filePath);
		}

		@Override
		public void onUploadSuccess(String fileName, String fileMd5, String filePath, int chunk, int chunks)
		{
			Log.w(TAG, "【大文件上传-onUploadSuccess】" + fileName + ", chunk/chunks=" + (chunk-1) + "/" + chunks);

			// 更新聊天列表中当前发送消息的item界面（上传完成）
			entityInChatListView.setSendStatusSecondary(3);
			// Progress is forced to 100 on success, including the early path where the server
			// already had the file and no chunk was sent.
			entityInChatListView.setSendStatusSecondaryProgress(100);
			// 刷新列表的进度条
			notificateStatusChangedObserver(fileName, fileMd5, filePath);

			// 回调通知观察者，以便完成文件发送过程
			notificateFileUploaedSucessObserver();

			Log.e(TAG, "TODO 【大文件上传成功了，该向对方发送文件消息了！！！！！】");
		}

		@Override
		public void onError(String fileName, String fileMd5, String filePath, int errorCode, int chunk, int chunks)
		{
			// Besides the secondary status, the message's overall send status is changed; the
			// progress value is left as it was.
			Log.w(TAG, "【大文件上传-onError】errorCode="+errorCode+",file="+fileName + ", chunk/chunks=" +(chunk-1) + "/" + chunks);

			// 更新聊天列表中当前发送消息的item界面（上传失败）
			entityInChatListView.setSendStatusSecondary(4);
			// 将消息的整体状态改为失败
			entityInChatListView.setSendStatus(2);
			// 刷新列表的进度条
			notificateStatusChangedObserver(fileName, fileMd5, filePath);
		}

		@Override
		public void onPause(String fileName, String fileMd5, String filePath, int chunk, int chunks)
		{
			// A pause is only logged; the entity and the status observer are not touched.
			Log.w(TAG, "【大文件上传-onPause】" + fileName + ", chunk/chunks=" +(chunk-1) + "/" + chunks);
		}

		/**
		 * 通知观察者文件上传状态发生改变了。
		 */
		private void notificateStatusChangedObserver(String fileName, String fileMd5, String filePath)
		{
			// The observer is looked up again on each call and gets an Object[] of fileName,
			// fileMd5 and filePath, so it can find the matching item.
			Observer statusObserver = MyApplication.getInstance(context).getBigFileUploadManager().getFileStatusChangedObserver();
			if(statusObserver != null)
				statusObserver.update(null, new Object[]{fileName, fileMd5, filePath});
		}

		/**
		 * 回调通知文件上传成功了。
		 */
		protected abstract void notificateFileUploaedSucessObserver();
	}
}
