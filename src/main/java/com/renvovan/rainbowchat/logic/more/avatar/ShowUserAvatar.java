/*
 * Shows one user's avatar in a given ImageView. It tries the locally cached file first, then
 * optionally downloads it. The outcome depends on the three possible values of
 * AvatarHelper.getUserAvatarFileName: null means unknown, so the server picks the current avatar;
 * "" means the user has no avatar, so nothing is fetched; any other value is a file name. When
 * nothing is found, the view keeps whatever image it already had. Subclasses can react to
 * downloaded bitmaps by overriding avatarUpdateForDownload.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.eva.android.widget.AsyncBitmapLoader;

/**
 * 在指定的ImageView上显示用户头像：优先显示本地缓存的头像，本地没有且允许时从服务端下载。
 * <p>
 * 没有头像时不改变ImageView原有的（默认）图片。
 */
public class ShowUserAvatar
{
	protected Activity context = null;
	protected String uid = null;
	protected ImageView imageView = null;
	/** 本地没有缓存时是否尝试从服务端下载 */
	protected boolean needTryGerAvatarFromServer = false;
	/**
	 * The target size is used both for decoding the cached file and for the loader. Values of 0 or
	 * below disable shrinking in AvatarHelper.decodeFile.
	 */
	protected int width = 0;
	protected int height = 0;

	/**
	 * Created on the first download attempt and reused on later calls of showCahedAvatar.
	 */
	private AsyncBitmapLoader asyncLoader = null;

	public ShowUserAvatar(Activity context, String uid, ImageView imageView
			, boolean needTryGerAvatarFromServer, int width, int height)
	{
		this.context = context;
		this.uid = uid;
		this.imageView = imageView;
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
		this.width = width;
		this.height = height;
	}

	/**
	 * 显示缓存的头像（本地没有且needTryGerAvatarFromServer为true时从服务端下载后显示）。
	 */
	public void showCahedAvatar()
	{
		// Without a uid or a view there is nothing to look up or show.
		if(uid == null || imageView == null)
			return;

		String fileName = AvatarHelper.getUserAvatarFileName(context, uid);
		// A null or "" file name returns no cached bitmap and goes on to the download check.
		Bitmap cached = AvatarHelper.getCachedAvatarBitmap(context, fileName, width, height);
		if(cached != null)
		{
			imageView.setImageBitmap(cached);
			return;
		}

		// 已知该用户没有头像（文件名为空串）时无需下载
		if(needTryGerAvatarFromServer && !"".equals(fileName))
		{
			if(asyncLoader == null)
				asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
			// A null fileName builds a URL without file_name, so the server returns the user's
			// current avatar.
			Bitmap bmp = asyncLoader.loadBitmap(imageView, AvatarHelper.getUserAvatarDownloadURL(context, uid, fileName)
					, fileName, new AsyncBitmapLoader.ImageCallBack()
			{
				@Override
				public void imageLoad(ImageView iv, Bitmap bitmap)
				{
					avatarUpdateForDownload(bitmap);
				}
			}, width, height);
			// A bitmap returned at once goes through the same hook as a delayed download, so
			// subclasses see both.
			if(bmp != null)
				avatarUpdateForDownload(bmp);
		}
	}

	/**
	 * 从服务端下载到头像后调用（默认将其显示到ImageView上），子类可重写并调用super。
	 */
	protected void avatarUpdateForDownload(Bitmap bitmap)
	{
		// Null bitmaps are ignored, leaving the existing image in place.
		if(bitmap != null && imageView != null)
			imageView.setImageBitmap(bitmap);
	}

	public void setNeedTryGerAvatarFromServer(boolean needTryGerAvatarFromServer)
	{
		// Affects only later calls to showCahedAvatar.
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
	}
}
