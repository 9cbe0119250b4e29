// Stand-in for the maker's framework class com.eva.android.widget.AsyncBitmapLoader, written from this app's calls.
package com.eva.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片并缓存：内存缓存（以url为键）+ 本地文件缓存（保存在构造时给定的目录下）。
 * <p>
 * loadBitmap先查内存、再查本地文件，有则直接返回；否则返回null并在后台下载，
 * 下载成功后在UI线程回调ImageCallBack.imageLoad。
 */
public class AsyncBitmapLoader
{
	private static final String TAG = "AsyncBitmapLoader";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 图片加载完成的回调。 */
	public interface ImageCallBack
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	private final String dirHasSlash;
	private final LruCache<String, Bitmap> memCache;
	private final HashSet<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** @param dirHasSlash 本地缓存目录（以"/"结尾） */
	public AsyncBitmapLoader(String dirHasSlash)
	{
		this(dirHasSlash, (int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
	}

	/**
	 * @param dirHasSlash 本地缓存目录（以"/"结尾）
	 * @param cacheSizeKB 内存缓存的最大容量（KB）
	 */
	public AsyncBitmapLoader(String dirHasSlash, int cacheSizeKB)
	{
		this.dirHasSlash = dirHasSlash;
		this.memCache = new LruCache<String, Bitmap>(Math.max(cacheSizeKB, 1))
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public Bitmap loadBitmap(ImageView imageView, String url, String fileName, ImageCallBack callBack, int width, int height)
	{
		return loadBitmap(imageView, url, fileName, callBack, null, width, height, false);
	}

	/**
	 * @param fileName 本地缓存文件名（如用户头像文件名），null时取下载时服务端给的文件名或由url生成
	 * @param fileNameObserver 下载保存后收到本地文件名（String），可为null
	 * @param width 期望的宽度（解码时按此缩小）
	 * @param height 期望的高度
	 * @param memoryOnly true时不读写本地文件（服务端同名图片可能已更新，如群头像），只用内存缓存
	 * @return 已缓存的图片，没有时返回null（之后异步回调）
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final String fileName, final ImageCallBack callBack
			, final Observer fileNameObserver, final int width, final int height, final boolean memoryOnly)
	{
		if (url == null)
			return null;
		Bitmap cached = memCache.get(url);
		if (cached != null)
			return cached;

		if (!memoryOnly && fileName != null && fileName.length() > 0)
		{
			File f = new File(dirHasSlash + fileName);
			if (f.exists())
			{
				Bitmap b = decode(f.getAbsolutePath(), null, width, height);
				if (b != null)
				{
					memCache.put(url, b);
					return b;
				}
			}
		}

		synchronized (loading)
		{
			if (!loading.add(url))
				return null;
		}
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String savedName = null;
				Bitmap bmp = null;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					try
					{
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							byte[] data = readAll(conn.getInputStream());
							bmp = decode(null, data, width, height);
							if (bmp != null && !memoryOnly)
							{
								savedName = fileName != null && fileName.length() > 0 ? fileName : fileNameOf(conn, url);
								File dir = new File(dirHasSlash);
								if (!dir.exists())
									dir.mkdirs();
								FileOutputStream out = new FileOutputStream(dirHasSlash + savedName);
								out.write(data);
								out.close();
							}
						}
					}
					finally
					{
						conn.disconnect();
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, "Loading " + url + " failed: " + e.getMessage());
				}

				final Bitmap result = bmp;
				final String name = savedName;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (loading)
						{
							loading.remove(url);
						}
						if (result == null)
							return;
						memCache.put(url, result);
						if (name != null && fileNameObserver != null)
							fileNameObserver.update(null, name);
						if (callBack != null)
							callBack.imageLoad(imageView, result);
					}
				});
			}
		});
		return null;
	}

	/** 清除指定url的内存缓存，下次loadBitmap时重新加载。 */
	public void clearCache(String url)
	{
		if (url != null)
			memCache.remove(url);
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static String fileNameOf(HttpURLConnection conn, String url)
	{
		String cd = conn.getHeaderField("Content-Disposition");
		if (cd != null && cd.contains("filename="))
			return cd.substring(cd.indexOf("filename=") + 9).replace("\"", "").trim();
		String fn = Uri.parse(url).getQueryParameter("file_name");
		return fn != null ? fn : "img_" + Integer.toHexString(url.hashCode());
	}

	/** 从文件或字节数组解码，按期望宽高取2的幂缩小。 */
	private static Bitmap decode(String path, byte[] data, int width, int height)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (path != null)
			BitmapFactory.decodeFile(path, o);
		else
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int sample = 1;
		if (width > 0 && height > 0)
			while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
				sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return path != null ? BitmapFactory.decodeFile(path, o) : BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
