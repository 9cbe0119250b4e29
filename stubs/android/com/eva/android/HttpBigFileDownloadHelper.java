// Stand-in for the maker's framework class com.eva.android.HttpBigFileDownloadHelper, written from this app's calls.
package com.eva.android;

import android.content.Context;

/**
 * 大文件的HTTP下载（支持断点续传：取消后再次下载同一文件时从已下载处继续）。
 */
public class HttpBigFileDownloadHelper
{
	/**
	 * 大文件下载异步任务：文件保存为saveDir/fileName，进度为0~100；
	 * 取消（cancel）后已下载的部分保留，下次同名下载时续传。
	 */
	public static abstract class DownloadAsyncRoot extends HttpFileDownloadHelper.DownloadAsyncRoot
	{
		private boolean dlComplete = false;

		public DownloadAsyncRoot(Context context, String url, String saveDir, String fileName, long fileLength)
		{
			super(url, saveDir, fileName, fileLength);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			dlComplete = result instanceof String;
			super.onPostExecute(result);
		}

		/** 是否已下载完成。 */
		public boolean isComplete()
		{
			return dlComplete;
		}
	}
}
