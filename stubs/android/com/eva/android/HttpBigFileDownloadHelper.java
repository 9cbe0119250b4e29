// Stand-in for the maker's framework class com.eva.android.HttpBigFileDownloadHelper, written from this app's calls.
package com.eva.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * 大文件的HTTP下载（支持断点续传：取消后再次下载同一文件时从已下载处继续）。
 */
public class HttpBigFileDownloadHelper
{
	/**
	 * 大文件下载异步任务：文件保存为saveDir/fileName，进度为0~100；
	 * 取消（cancel）后已下载的部分保留，下次同名下载时续传。
	 */
	public static abstract class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		protected Context context = null;
		private String dlUrl = null;
		private String dlSaveDir = null;
		private String dlFileName = null;
		private long dlFileLength = 0;
		private boolean dlComplete = false;

		public DownloadAsyncRoot(Context context, String url, String saveDir, String fileName, long fileLength)
		{
			this.context = context;
			this.dlUrl = url;
			this.dlSaveDir = saveDir;
			this.dlFileName = fileName;
			this.dlFileLength = fileLength;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				return HttpFileDownloadHelper.download(dlUrl, dlSaveDir, dlFileName, dlFileLength, true
						, new HttpFileDownloadHelper.ProgressSink()
				{
					public void onProgress(int percent)
					{
						publishProgress(percent);
					}

					public boolean isCancelled()
					{
						return DownloadAsyncRoot.this.isCancelled();
					}
				});
			}
			catch (Exception e)
			{
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result instanceof String)
			{
				dlComplete = true;
				onPostExecute_onSucess((String) result);
			}
			else
				onPostExecute_onException(result instanceof Exception ? (Exception) result : new IOException("Download failed: " + dlUrl));
		}

		/** 是否已下载完成。 */
		public boolean isComplete()
		{
			return dlComplete;
		}

		/** 下载成功，savedFile为保存后的文件绝对路径。 */
		protected abstract void onPostExecute_onSucess(String savedFile);

		/** 下载失败。 */
		protected abstract void onPostExecute_onException(Exception e);
	}
}
