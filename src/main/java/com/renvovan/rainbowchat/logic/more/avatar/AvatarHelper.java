/*
 * Provides shared helpers for user avatars: the local cache directory, download URLs, lookup of
 * the known avatar file name, sample-size decoding, placeholder-then-load display, full-screen
 * viewing and upload. Cached files are named after the server file name, so a cached copy is found
 * by joining the directory and the file name. getUserAvatarFileName returns three possible values:
 * null when the user is unknown, "" when the user has no avatar, or a name. Callers rely on these
 * to decide whether a download is worth trying.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.albelio.assistant.R;
import com.eva.android.widget.AsyncBitmapLoader;

import com.eva.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;

import java.io.File;

/**
 * 用户头像相关的辅助方法：本地缓存目录、下载地址、上传、查看大图等。
 * <p>
 * 头像在本地以服务端的头像文件名（即用户的userAvatarFileName）缓存在头像目录下。
 */
public class AvatarHelper
{
	/**
	 * 头像在本地的缓存目录（不以"/"结尾）。
	 */
	public static String getUserAvatarSavedDir(Context context)
	{
		// The "avatar" subdirectory is resolved through SendImageHelper, the same place used for
		// saved images.
		return SendImageHelper.getSavedDir(context, "avatar");
	}

	/**
	 * 头像在本地的缓存目录（以"/"结尾）。
	 */
	public static String getUserAvatarSavedDirHasSlash(Context context)
	{
		return getUserAvatarSavedDir(context) + "/";
	}

	/**
	 * 取指定用户的头像下载地址（已知其头像文件名时带上文件名，否则由服务端返回其当前头像）。
	 */
	public static String getUserAvatarDownloadURL(Context context, String uid)
	{
		// The file name from getUserAvatarFileName may be null or ""; both lead to a URL without
		// file_name.
		return getUserAvatarDownloadURL(context, uid, getUserAvatarFileName(context, uid));
	}

	/**
	 * 取指定用户的头像下载地址。
	 *
	 * @param fileName 头像文件名，为空时由服务端返回该用户当前的头像
	 */
	public static String getUserAvatarDownloadURL(Context context, String uid, String fileName)
	{
		String url = MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid;
		// Example: uid "u1" with file name "a.jpg" gives "?user_uid=u1&file_name=a.jpg" after the
		// root URL. With an empty name, only "?user_uid=u1" is added.
		if(!CommonUtils.isStringEmpty(fileName, true))
			url += "&file_name=" + fileName;
		return url;
	}

	/**
	 * 取本地已知的指定用户的头像文件名（本地用户或好友），未知时返回null，没有头像时返回空串。
	 */
	public static String getUserAvatarFileName(Context context, String uid)
	{
		if(uid == null)
			return null;
		RosterElementEntity user = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// The local user is checked first. Any other uid is looked up among friends, so strangers
		// resolve to null.
		if(user == null || !uid.equals(user.getUser_uid()))
			user = MyApplication.getInstance(context).getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
		if(user == null)
			return null;
		// A known user with a null avatar name yields "", which tells callers not to attempt a
		// download.
		return user.getUserAvatarFileName() == null ? "" : user.getUserAvatarFileName();
	}

	/**
	 * 从本地缓存中读取头像（没有缓存时返回null）。
	 *
	 * @param width 期望的宽度（解码时按此缩小）
	 * @param height 期望的高度
	 */
	public static Bitmap getCachedAvatarBitmap(Context context, String fileName, int width, int height)
	{
		// null and "" file names both mean there is nothing cached to read.
		if(CommonUtils.isStringEmpty(fileName, true))
			return null;
		File f = new File(getUserAvatarSavedDirHasSlash(context) + fileName);
		return f.exists() ? decodeFile(f.getAbsolutePath(), width, height) : null;
	}

	/**
	 * 解码图片文件：按期望的宽高（都大于0时）取2的幂缩小，缩小后仍不小于期望的宽高。
	 */
	static Bitmap decodeFile(String path, int width, int height)
	{
		// The first decode reads only the image size, so the full-size bitmap is never allocated.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The sample size doubles while the image divided by the next size still meets both
		// targets. Example: 1600x1200 with target 200x200 gives sample 4, because at 8 the height
		// would be 150. The result is about 400x300. A width or height of 0 or below disables
		// shrinking.
		while(width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
			sample *= 2;
		// A fresh Options object is used so that the bounds-only flag from the first pass is
		// cleared.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	/**
	 * 在ImageView上显示用户的头像：先显示按性别的默认头像，有头像文件名时再异步加载它。
	 */
	public static void showAvatar(Context context, ImageView avatarView, RosterElementEntity user)
	{
		// The gender-based default image is set first, so the view shows something even if no
		// avatar loads.
		avatarView.setImageResource(user.isMan() ? R.drawable.head_man_online : R.drawable.head_woman_online);
		if(CommonUtils.isStringEmpty(user.getUserAvatarFileName(), true))
			return;
		// The returned bitmap is shown immediately when it is not null. Otherwise the callback
		// sets the image once the download finishes. Both paths use a size of 120x120.
		Bitmap bmp = new AsyncBitmapLoader(getUserAvatarSavedDirHasSlash(context)).loadBitmap(avatarView
				, getUserAvatarDownloadURL(context, user.getUser_uid(), user.getUserAvatarFileName())
				, user.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack()
		{
			@Override
			public void imageLoad(ImageView iv, Bitmap bitmap)
			{
				iv.setImageBitmap(bitmap);
			}
		}, 120, 120);
		if(bmp != null)
			avatarView.setImageBitmap(bmp);
	}

	/**
	 * 全屏查看指定用户的头像大图（本地有缓存时直接显示，否则从服务端下载）。
	 *
	 * @param fileName 头像文件名，为null时使用本地已知的该用户头像文件名
	 */
	public static void showAvatarImage(Activity context, String uid, String fileName)
	{
		// A null file name falls back to the locally known name. An explicit "" is kept as given.
		if(fileName == null)
			fileName = getUserAvatarFileName(context, uid);

		File cached = CommonUtils.isStringEmpty(fileName, true) ? null
				: new File(getUserAvatarSavedDirHasSlash(context) + fileName);
		// A cached file opens the viewer from disk. Otherwise the viewer downloads from the URL
		// and uses the avatar directory for saving.
		if(cached != null && cached.exists())
			context.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(context, cached.getAbsolutePath()));
		else
			context.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromUrl(context
					, getUserAvatarDownloadURL(context, uid, fileName), getUserAvatarSavedDir(context)));
	}

	/**
	 * 上传头像（在后台线程中调用）。
	 *
	 * @return 服务端保存的头像文件名，失败时返回null
	 */
	public static String uploadAvatar(String uid, File avatarFile)
	{
		// Returns the trimmed server response, or null for a blank one. Callers treat this as the
		// new avatar file name.
		String ret = ProfileHelper.uploadFile(MyApplication.AVATAR_UPLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid, avatarFile);
		return CommonUtils.isStringEmpty(ret, true) ? null : ret.trim();
	}
}
