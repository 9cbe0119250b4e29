/*
 * Fetches the friend list on a background thread and hands it to postData on the UI thread only
 * when both the request and the parse succeed; on any failure nothing is called back.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 从服务器异步获取好友列表，取到后在UI线程交给{@link #postData(ArrayList)}。
 * 获取失败时不回调（内存中的好友列表保持原样）。
 */
public abstract class RefreshRosterAsyncTask extends AsyncTask<Object, Integer, ArrayList<RosterElementEntity>>
{
	private static final String TAG = RefreshRosterAsyncTask.class.getSimpleName();

	private Context context = null;

	public RefreshRosterAsyncTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected ArrayList<RosterElementEntity> doInBackground(Object... params)
	{
		// The network call runs on the worker thread; a null or unsuccessful result returns null,
		// which makes onPostExecute skip postData.
		DataFromServer dfs = RosterProvider.getRosterDatasFromServer(context);
		if(dfs == null || !dfs.isSuccess())
		{
			Log.e(TAG, "好友列表从服务端获取失败.");
			return null;
		}
		// returnValue is the roster JSON text set by the REST layer; a null text parses to null
		// and also suppresses the callback.
		return HttpRestHelper.parseGetRosterFromServer((String)dfs.getReturnValue());
	}

	@Override
	protected void onPostExecute(ArrayList<RosterElementEntity> result)
	{
		if(result != null)
			postData(result);
	}

	/**
	 * 好友列表取到后在UI线程调用。
	 */
	protected abstract void postData(ArrayList<RosterElementEntity> data);
}
