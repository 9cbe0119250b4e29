// Stand-in for the maker's framework class com.eva.android.MediaPlayerHelper, written from this app's calls.
package com.eva.android;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放APP内置（res/raw）的提示音。
 */
public class MediaPlayerHelper
{
	private static MediaPlayerHelper instance = null;

	private final Context context;

	private MediaPlayerHelper(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaPlayerHelper getInstance(Context context)
	{
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new MediaPlayerHelper(context);
		return instance;
	}

	/** 播放一次指定的raw音频，播完自动释放。 */
	public void play(int rawId)
	{
		MediaPlayer mp = createMediaPlayer(rawId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer p)
			{
				p.release();
			}
		});
		mp.start();
	}

	/** 创建一个已准备好的播放器（由调用者负责start/stop/release），失败时返回null。 */
	public MediaPlayer createMediaPlayer(int rawId)
	{
		return MediaPlayer.create(context, rawId);
	}
}
