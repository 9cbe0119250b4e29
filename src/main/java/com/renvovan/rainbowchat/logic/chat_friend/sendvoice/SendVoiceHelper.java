/*
 * Directory, URL and naming helpers for voice messages, reusing the image helper's saved-dir and
 * upload code. A file name carries the clip's duration as its last underscore-separated field
 * before the extension. getVoiceDurationFromFileName reads that field back from the name alone.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;

import java.io.File;

/**
 * 语音消息相关的帮助方法：本地保存目录、上传、下载地址。
 * <p>
 * 语音文件名为"uid_时间_秒数.amr"，据此可在语音下载前显示其时长。
 */
public class SendVoiceHelper
{
	/**
	 * 发出和收到的语音在本地的保存目录（不以"/"结尾）。
	 */
	public static String getSendVoiceSavedDir(Context context)
	{
		return SendImageHelper.getSavedDir(context, "sendvoice");
	}

	/**
	 * 发出和收到的语音在本地的保存目录（以"/"结尾）。
	 */
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		return getSendVoiceSavedDir(context) + "/";
	}

	/**
	 * 语音消息的下载地址。
	 *
	 * @param fileName 语音文件名
	 * @param needDump 调用方的参数（本实现的地址与之无关）
	 */
	public static String getVoiceDownloadURL(Context context, String fileName, boolean needDump)
	{
		return MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=voice_d&user_uid=" + SendImageHelper.getLocalUid(context)
				+ "&file_name=" + fileName;
	}

	/**
	 * 上传本地保存目录下的语音文件：先同步回调processing()，上传完成后在UI线程回调processOk()或processFaild()。
	 *
	 * @param fileName 语音文件名
	 * @param result 上传过程的回调
	 * @param reserved 调用方的参数（本实现不使用）
	 */
	public static void processVoiceUpload(Context context, String fileName, ChatMsgEntity.SendStatusSecondaryResult result, boolean reserved)
	{
		SendImageHelper.processUpload(MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + SendImageHelper.getLocalUid(context)
				+ "&file_name=" + fileName, new File(getSendVoiceSavedDirHasSlash(context) + fileName), result);
	}

	/**
	 * 生成新录制语音的文件名。
	 *
	 * @param seconds 语音时长（秒）
	 */
	public static String createVoiceFileName(Context context, int seconds)
	{
		// For example, uid "abc", time 12345 and 7 seconds give "abc_12345_7.amr".
		return SendImageHelper.getLocalUid(context) + "_" + System.currentTimeMillis() + "_" + seconds + ".amr";
	}

	/**
	 * 从语音文件名中取出时长（秒），取不到时返回0。
	 */
	public static int getVoiceDurationFromFileName(String fileName)
	{
		if(fileName == null)
			return 0;
		// The last '.' and the last '_' are used, so the uid may contain underscores;
		// "a_b_12345_7.amr" yields "7". A name with no '_', or with its last '_' after the last
		// '.', returns 0.
		int end = fileName.lastIndexOf('.');
		int start = fileName.lastIndexOf('_');
		if(start < 0 || end <= start)
			return 0;
		try
		{
			return Integer.parseInt(fileName.substring(start + 1, end));
		}
		catch (NumberFormatException e)
		{
			// A non-numeric field, as in "x_y.amr", also yields 0.
			return 0;
		}
	}
}
