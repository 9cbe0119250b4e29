/*
 * Gives the profile photo album and voice introduction screens their shared pieces: local cache
 * directories, download and upload URLs, a raw POST file upload, parsing of the server's file
 * list, and an async count query. The photo and voice screens build URLs here, call uploadFile
 * from background tasks and pass the server's list text to parseProfileFiles. The cache
 * directories also hold freshly uploaded files, so a file name from the list can be looked up
 * locally before any download.
 */
package com.renvovan.rainbowchat.logic.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 个人资料（个人相册照片、个人语音介绍）相关的辅助方法。
 */
public class ProfileHelper
{
	private final static String TAG = ProfileHelper.class.getSimpleName();

	/** 资源类型：个人相册照片 */
	public final static String RES_TYPE_PHOTO = "0";
	/** 资源类型：个人语音介绍 */
	public final static String RES_TYPE_PVOICE = "1";

	/** 照片在本地的缓存目录（以"/"结尾） */
	public static String getPhotoSavedDirHasSlash(Context context)
	{
		// The trailing slash lets callers append a bare file name, so directory plus name gives
		// the full cache path.
		return SendImageHelper.getSavedDir(context, "photo") + "/";
	}

	/** 语音介绍在本地的缓存目录（以"/"结尾） */
	public static String getPVoiceSavedDirHasSlash(Context context)
	{
		return SendImageHelper.getSavedDir(context, "pvoice") + "/";
	}

	/** 照片的下载地址 */
	public static String getPhotoDownloadURL(String uid, String fileName)
	{
		// ViewPhotoActivity reads the file_name query parameter back to find the cached copy, so
		// the parameter name must stay in step there.
		return MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=photo_d&user_uid=" + uid + "&file_name=" + fileName;
	}

	/** 语音介绍的下载地址 */
	public static String getPVoiceDownloadURL(String uid, String fileName)
	{
		return MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=pvoice_d&user_uid=" + uid + "&file_name=" + fileName;
	}

	/** 照片的上传地址 */
	public static String getPhotoUploadURL(String uid, String fileName)
	{
		return MyApplication.MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid + "&file_name=" + fileName;
	}

	/** 语音介绍的上传地址 */
	public static String getPVoiceUploadURL(String uid, String fileName)
	{
		return MyApplication.MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid + "&file_name=" + fileName;
	}

	/**
	 * 把文件内容以POST请求体上传到指定地址（在后台线程中调用）。
	 *
	 * @return 服务端的应答文本，失败时返回null
	 */
	public static String uploadFile(String url, File file)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the file length as Content-Length and streams the body
			// instead of buffering it; it must be set before getOutputStream is called.
			conn.setFixedLengthStreamingMode((int) file.length());

			try(OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file))
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			}

			// Only HTTP 200 counts. Any other status, like any exception below, makes the method
			// return null, and callers that compare the reply with "1" treat that as failure.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, "上传" + url + "失败：HTTP " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try(InputStream ret = conn.getInputStream())
			{
				byte[] buf = new byte[1024];
				int n;
				while((n = ret.read(buf)) != -1)
					bos.write(buf, 0, n);
			}
			// The whole reply body is returned as UTF-8 text, and callers treat exactly "1" as
			// success.
			return bos.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.w(TAG, "上传" + url + "失败：" + e.getMessage());
			return null;
		}
		finally
		{
			// Disconnect runs on every path, including the early returns and exceptions.
			if(conn != null)
				conn.disconnect();
		}
	}

	/** 解析服务端返回的照片或语音介绍列表 */
	public static ArrayList<ProfileFile> parseProfileFiles(String json)
	{
		// A null input skips Gson, and Gson itself returns null for empty or literal null JSON;
		// both cases become an empty list. Malformed JSON throws and is not caught here.
		ArrayList<ProfileFile> list = (json == null) ? null
				: new Gson().<ArrayList<ProfileFile>>fromJson(json, new TypeToken<ArrayList<ProfileFile>>(){}.getType());
		return list == null ? new ArrayList<ProfileFile>() : list;
	}

	/**
	 * 个人相册照片或个人语音介绍中的一个文件（服务端列表中的一项）。
	 */
	public static class ProfileFile
	{
		/**
		 * The field names match the JSON keys because Gson fills the fields by reflection, so
		 * renaming a field breaks parsing.
		 */
		private String file_name;
		private long file_size;
		/** 上传时间（毫秒） */
		private long upload_time;

		public String getFile_name() {
			return file_name;
		}

		public long getFile_size() {
			return file_size;
		}

		public long getUpload_time() {
			return upload_time;
		}
	}

	/**
	 * 异步查询指定用户的个人相册照片数和个人语音介绍数，查询完成后分别回调。
	 */
	public static abstract class QueryPhotosAndPVoiceCountAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		private String uid = null;

		public QueryPhotosAndPVoiceCountAsyncTask(Activity context, String uid)
		{
			this.uid = uid;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return HttpRestHelper.submitGetPhotosAndVoicesCountToServer(uid);
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			// On failure neither callback runs, so callers keep whatever counts they already
			// showed.
			if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
			{
				Log.w(TAG, "查询照片及语音介绍个数失败：" + (dfs == null ? null : dfs.getReturnValue()));
				return;
			}
			// The return value must be a JSON object string, and a missing key counts as 0. For
			// example, {"photos":3} reports 3 photos and 0 voices. The photo callback always runs
			// before the voice callback.
			JsonObject jo = new JsonParser().parse((String) dfs.getReturnValue()).getAsJsonObject();
			onPostExecute_findPhotoCount(jo.has("photos") ? jo.get("photos").getAsInt() : 0);
			onPostExecute_findPVoiceCount(jo.has("voices") ? jo.get("voices").getAsInt() : 0);
		}

		/** 查到照片数后调用（UI线程） */
		protected abstract void onPostExecute_findPhotoCount(int totalCount);

		/** 查到语音介绍数后调用（UI线程） */
		protected abstract void onPostExecute_findPVoiceCount(int totalCount);
	}
}
