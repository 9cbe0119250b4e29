/*
 * Provides storage directories for sent media and the upload routine shared by images and voice.
 * getSavedDir picks external app storage, falls back to internal storage, and creates the
 * subdirectory; the other directory methods build on it. Upload and download URLs carry the
 * current user's uid and the file name as query parameters. processUpload marks the callback as in
 * progress synchronously, uploads on an AsyncTask, and reports the outcome on the UI thread.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;

import java.io.File;

/**
 * 图片消息相关的帮助方法：本地保存目录、上传、下载地址。
 */
public class SendImageHelper
{
	private final static String TAG = SendImageHelper.class.getSimpleName();

	/**
	 * 发出和收到的图片在本地的保存目录（不以"/"结尾）。
	 */
	public static String getSendPicSavedDir(Context context)
	{
		return getSavedDir(context, "sendpic");
	}

	/**
	 * 发出和收到的图片在本地的保存目录（以"/"结尾）。
	 */
	public static String getSendPicSavedDirHasSlash(Context context)
	{
		return getSendPicSavedDir(context) + "/";
	}

	/**
	 * 图片消息的下载地址。
	 *
	 * @param fileName 图片文件名
	 * @param needDump 调用方的参数（本实现的地址与之无关）
	 */
	public static String getImageDownloadURL(Context context, String fileName, boolean needDump)
	{
		return MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=image_d&user_uid=" + getLocalUid(context)
				+ "&file_name=" + fileName;
	}

	/**
	 * 上传本地保存目录下的图片文件：先同步回调processing()，上传完成后在UI线程回调processOk()或processFaild()。
	 *
	 * @param fileName 图片文件名
	 * @param result 上传过程的回调
	 * @param reserved 调用方的参数（本实现不使用）
	 */
	public static void processImageUpload(Context context, String fileName, ChatMsgEntity.SendStatusSecondaryResult result, boolean reserved)
	{
		processUpload(MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + getLocalUid(context) + "&file_name=" + fileName
				, new File(getSendPicSavedDirHasSlash(context) + fileName), result);
	}

	/**
	 * 把文件上传到给定地址（服务端应答"1"表示成功）：先同步回调processing()，完成后在UI线程回调结果。
	 */
	public static void processUpload(final String url, final File file, final ChatMsgEntity.SendStatusSecondaryResult result)
	{
		// 须在返回前置为上传中，以免列表再次刷新时重复上传
		result.processing();
		new AsyncTask<Object, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				// A missing file fails without any network call. Success requires the server reply
				// to equal "1", so null or any other reply counts as failure.
				return file.exists() && "1".equals(ProfileHelper.uploadFile(url, file));
			}

			@Override
			protected void onPostExecute(Boolean ok)
			{
				// ok is unboxed here. doInBackground always returns a non-null Boolean, so the
				// unboxing cannot throw.
				if(ok)
					result.processOk();
				else
				{
					Log.w(TAG, "文件" + file + "上传失败！");
					result.processFaild();
				}
			}
		}.execute();
	}

	/**
	 * 本APP文件目录下的指定子目录（不存在时创建，不以"/"结尾）。
	 */
	public static String getSavedDir(Context context, String name)
	{
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage. The result of mkdirs is not checked.
		File base = context.getExternalFilesDir(null);
		if(base == null)
			base = context.getFilesDir();
		File dir = new File(base, name);
		if(!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 本地用户uid（未登陆时为空串） */
	public static String getLocalUid(Context context)
	{
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// The empty uid returned when no user is logged in still ends up in file names and URLs.
		return localUser == null ? "" : localUser.getUser_uid();
	}
}
