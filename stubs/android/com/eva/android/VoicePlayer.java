// Stand-in for the maker's framework class com.eva.android.VoicePlayer, written from this app's calls.
package com.eva.android;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Observer;

/**
 * 语音文件播放器：同一时间只播放一个文件，自然播放结束时通知观察者。
 */
public class VoicePlayer
{
	protected Context context = null;
	protected MediaPlayer mediaPlayer = null;
	private Observer onCompletionObserver = null;

	public VoicePlayer(Context context)
	{
		this.context = context;
	}

	public void setOnCompletionObserver(Observer onCompletionObserver)
	{
		this.onCompletionObserver = onCompletionObserver;
	}

	/** 播放指定路径的音频文件（先停止正在播放的）。 */
	public void play(String filePath) throws Exception
	{
		stop();
		MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		try
		{
			mp.setDataSource(filePath);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer p)
				{
					if (p == mediaPlayer)
						mediaPlayer = null;
					p.release();
					if (onCompletionObserver != null)
						onCompletionObserver.update(null, null);
				}
			});
			mp.prepare();
			mp.start();
		}
		catch (Exception e)
		{
			mediaPlayer = null;
			mp.release();
			throw e;
		}
	}

	/** 停止播放（不通知观察者）。 */
	public void stop() throws Exception
	{
		MediaPlayer mp = mediaPlayer;
		mediaPlayer = null;
		if (mp != null)
		{
			try
			{
				if (mp.isPlaying())
					mp.stop();
			}
			finally
			{
				mp.release();
			}
		}
	}

	/** 释放播放器。 */
	public void release()
	{
		try
		{
			stop();
		}
		catch (Exception e)
		{
			// 已停止或释放，无需处理
		}
	}
}
