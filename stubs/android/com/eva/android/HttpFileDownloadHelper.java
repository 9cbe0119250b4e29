// Stand-in for the maker's framework class com.eva.android.HttpFileDownloadHelper, written from this app's calls.
package com.eva.android;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP文件下载。
 */
public class HttpFileDownloadHelper
{
	/** 下载进度的接收者（DownloadAsyncRoot内部使用）。 */
	interface ProgressSink
	{
		void onProgress(int percent);
		boolean isCancelled();
	}

	/**
	 * 把url下载到saveDir目录下。
	 *
	 * @param fileName 保存的文件名，null时取url的file_name参数、响应头Content-Disposition的filename或url路径的最后一段
	 * @param fileLength 文件长度（用于计算进度），<=0时使用响应头的长度
	 * @param resume true时把已下载的部分（fileName+".part"）续传下去，否则重新下载
	 * @return 下载完成的文件的绝对路径；被取消时返回null
	 */
	static String download(String url, String saveDir, String fileName, long fileLength
			, boolean resume, ProgressSink sink) throws IOException
	{
		File dir = new File(saveDir);
		dir.mkdirs();
		if (fileName == null)
			fileName = Uri.parse(url).getQueryParameter("file_name");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		File part = null;
		long have = 0;
		if (resume && fileName != null)
		{
			part = new File(dir, fileName + ".part");
			have = part.exists() ? part.length() : 0;
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
		}
		try
		{
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code + " for " + url);
			if (code == HttpURLConnection.HTTP_OK)
				have = 0;
			if (fileName == null)
				fileName = fileNameOf(conn, url);
			if (part == null)
				part = new File(dir, fileName + ".part");
			long total = fileLength > 0 ? fileLength : (conn.getContentLength() > 0 ? conn.getContentLength() + have : -1);

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, have > 0);
			try
			{
				byte[] buf = new byte[8192];
				long done = have;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1)
				{
					if (sink.isCancelled())
						return null;
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
					if (percent != lastPercent)
					{
						lastPercent = percent;
						sink.onProgress(percent);
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}

		File target = new File(dir, fileName);
		if (target.exists())
			target.delete();
		if (!part.renameTo(target))
			throw new IOException("Cannot save " + target);
		return target.getAbsolutePath();
	}

	private static String fileNameOf(HttpURLConnection conn, String url)
	{
		String cd = conn.getHeaderField("Content-Disposition");
		if (cd != null && cd.contains("filename="))
			return cd.substring(cd.indexOf("filename=") + 9).replace("\"", "").trim();
		String last = Uri.parse(url).getLastPathSegment();
		return last != null ? last : "download_" + Integer.toHexString(url.hashCode());
	}

	/**
	 * 把一个文件下载到指定目录的异步任务：子类在onPostExecute_onSucess中拿到保存后的文件路径，
	 * 在onPostExecute_onException中得到出错原因；下载中onProgressUpdate收到0~100的进度。
	 */
	public static abstract class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		protected Activity context = null;
		private String dlUrl = null;
		private String dlSaveDir = null;
		private String dlFileName = null;
		private long dlFileLength = 0;
		private boolean dlResume = false;

		public DownloadAsyncRoot(Activity context, String url, String saveDir)
		{
			this.context = context;
			this.dlUrl = url;
			this.dlSaveDir = saveDir;
		}

		/** 以给定文件名保存、可续传的下载（HttpBigFileDownloadHelper用）。 */
		DownloadAsyncRoot(String url, String saveDir, String fileName, long fileLength)
		{
			this(null, url, saveDir);
			this.dlFileName = fileName;
			this.dlFileLength = fileLength;
			this.dlResume = true;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				return download(dlUrl, dlSaveDir, dlFileName, dlFileLength, dlResume, new ProgressSink()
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
				onPostExecute_onSucess((String) result);
			else
				onPostExecute_onException((Exception) result);
		}

		/** 下载成功，localFile为保存后的文件绝对路径。 */
		protected abstract void onPostExecute_onSucess(String localFile);

		/** 下载失败。 */
		protected abstract void onPostExecute_onException(Exception e);
	}
}
