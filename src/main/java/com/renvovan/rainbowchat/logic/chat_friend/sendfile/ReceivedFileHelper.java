/*
 * Builds the location and address for received files. The location is a "receivedfile"
 * subdirectory under the shared saved-dir helper, with a trailing slash so names can be appended.
 * The download URL identifies the file only by its MD5.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;

/**
 * 收到的文件相关的帮助方法：本地接收目录、下载地址。
 */
public class ReceivedFileHelper
{
	/**
	 * 收到的文件在本地的保存目录（以"/"结尾）。
	 */
	public static String getReceivedFileSavedDirHasSlash(Context context)
	{
		return SendImageHelper.getSavedDir(context, "receivedfile") + "/";
	}

	/**
	 * 大文件的下载地址（服务端以文件的md5码识别文件）。
	 *
	 * @param fileMd5 文件的md5码
	 * @param bigFileId 文件id（本地标识，不影响下载地址）
	 */
	public static String getBigFileDownloadURL(Context context, String fileMd5, long bigFileId)
	{
		return MyApplication.BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT + "?file_md5=" + fileMd5;
	}
}
