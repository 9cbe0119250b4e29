// Stand-in for the real-time audio/video media engine (a device-level host): no capture, no playback and no peer connection; it only records the login and the session peer, and logs them and the video switch.
package vvengine;

import android.util.Log;

/**
 * 实时音视频媒体引擎（替身）：记录登录用户和当前会话的对方uid，并输出日志（含视频开关）.
 */
public class MediaEngine
{
	private static final String TAG = "MediaEngine";
	private static MediaEngine instance = null;

	/** 已登录的本地用户uid（未登录时为null） */
	private String loginUid = null;
	/** 当前会话的对方uid（无会话时为null） */
	private String peerUid = null;

	public static synchronized MediaEngine getInstance()
	{
		if(instance == null)
			instance = new MediaEngine();
		return instance;
	}

	public synchronized void login(String uid)
	{
		loginUid = uid;
		Log.i(TAG, "login: " + uid);
	}

	public synchronized void logout()
	{
		stopSession();
		Log.i(TAG, "logout: " + loginUid);
		loginUid = null;
	}

	/** 开始与对方的媒体会话（withVideo为false时只有音频） */
	public synchronized void startSession(String uid, boolean withVideo)
	{
		peerUid = uid;
		Log.i(TAG, "start session: " + loginUid + " <-> " + uid + (withVideo ? " (audio+video)" : " (audio)"));
	}

	public synchronized void setVideoEnabled(boolean enabled)
	{
		Log.i(TAG, "video " + (enabled ? "on" : "off") + " with " + peerUid);
	}

	public synchronized void stopSession()
	{
		if(peerUid != null)
			Log.i(TAG, "stop session with " + peerUid);
		peerUid = null;
	}
}
