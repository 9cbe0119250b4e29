/*
 * Holds the two avatar bitmaps a chat screen draws: the local user's and the friend's.
 * refreshAvatar fills them from the local cache and, when asked, starts background downloads for
 * missing ones. A finished download stores its bitmap in the matching field and invalidates every
 * list view under the activity window, so the rows read the getters again. The async loader is
 * created on the first download and reused after that.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.eva.android.widget.AsyncBitmapLoader;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

/**
 * 聊天界面中自己和对方头像的获取：优先读本地缓存，没有时可从服务端下载，
 * 下载到后刷新界面中的聊天列表（列表各行通过getLocalAvatarBitmap/getFriendAvatarBitmap取头像）。
 */
public class AvatarGetWrapper
{
	/** 头像的解码尺寸（像素） */
	private final static int AVATAR_SIZE = 120;

	private Activity parentActivity = null;
	private String friendUid = null;

	private Bitmap localAvatarBitmap = null;
	private Bitmap friendAvatarBitmap = null;

	private AsyncBitmapLoader asyncLoader = null;

	public AvatarGetWrapper(Activity parentActivity, String friendUid)
	{
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
	}

	/**
	 * 重新读取自己和对方的头像。
	 *
	 * @param tryGetFromServer true表示本地没有缓存时从服务端下载
	 */
	public void refreshAvatar(boolean tryGetFromServer)
	{
		RosterElementEntity localUser = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
		// When the local user is unknown, the previous local avatar is kept rather than cleared.
		if(localUser != null)
		{
			localAvatarBitmap = loadAvatar(localUser.getUser_uid(), tryGetFromServer, true);
		}
		friendAvatarBitmap = loadAvatar(friendUid, tryGetFromServer, false);
	}

	/**
	 * 读取指定用户的头像：有缓存时直接返回，否则（需要时）在后台下载，下载到后再设置并刷新列表。
	 */
	private Bitmap loadAvatar(String uid, boolean tryGetFromServer, final boolean isLocal)
	{
		if(uid == null)
			return null;
		String fileName = AvatarHelper.getUserAvatarFileName(parentActivity, uid);
		Bitmap cached = AvatarHelper.getCachedAvatarBitmap(parentActivity, fileName, AVATAR_SIZE, AVATAR_SIZE);
		// 已知该用户没有头像（文件名为空串）时无需下载
		if(cached != null || !tryGetFromServer || "".equals(fileName))
			return cached;

		if(asyncLoader == null)
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity));
		// The loader's return value becomes the field at once, and the callback may replace it
		// later. No ImageView is passed because results go into the fields, not into a view.
		return asyncLoader.loadBitmap(null, AvatarHelper.getUserAvatarDownloadURL(parentActivity, uid, fileName), fileName
				, new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						// isLocal is captured as final so the callback knows which field to
						// update.
						if(isLocal)
							localAvatarBitmap = bitmap;
						else
							friendAvatarBitmap = bitmap;
						refreshListViews(parentActivity.getWindow().getDecorView());
					}
				}, AVATAR_SIZE, AVATAR_SIZE);
	}

	/** 让界面中的列表重新绘制各行（以显示新取到的头像） */
	private static void refreshListViews(View v)
	{
		// The walk starts at the decor view and goes down the tree. List views are invalidated and
		// not searched further; other view groups are searched child by child.
		if(v instanceof AbsListView)
			((AbsListView) v).invalidateViews();
		else if(v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			for(int i = 0; i < vg.getChildCount(); i++)
				refreshListViews(vg.getChildAt(i));
		}
	}

	/**
	 * 释放头像（界面销毁时调用）。
	 */
	public void releaseAvatarBitmap()
	{
		// This only drops the references; the bitmaps are not recycled here.
		localAvatarBitmap = null;
		friendAvatarBitmap = null;
	}

	/** 自己的头像，没有时为null */
	public Bitmap getLocalAvatarBitmap()
	{
		return localAvatarBitmap;
	}

	/** 对方的头像，没有时为null */
	public Bitmap getFriendAvatarBitmap()
	{
		return friendAvatarBitmap;
	}
}
