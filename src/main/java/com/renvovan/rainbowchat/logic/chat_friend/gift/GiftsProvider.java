/*
 * Keeps one process-wide gift catalogue in memory. getGiftsMeta(true) fetches it from the server,
 * blocking the caller, only while nothing is cached; getGiftsMeta(false) just returns whatever is
 * cached. LoadGiftsMetaAsyncTask runs the same lookup off the UI thread. It takes the catalogue
 * the caller already holds, possibly null, plus an Observer, and hands the outcome to that
 * Observer when it finishes.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.Observer;

/**
 * 礼物目录数据提供者：从服务端加载礼物目录并缓存于内存中.
 */
public class GiftsProvider
{
	private static GiftsProvider instance = null;

	/** 已加载的礼物目录（未加载时为null） */
	private GiftsMeta giftsMeta = null;

	/**
	 * The instance is created lazily on the first call and reused afterwards.
	 */
	public static GiftsProvider getIntance()
	{
		if(instance == null)
			instance = new GiftsProvider();
		return instance;
	}

	/**
	 * 取礼物目录.
	 *
	 * @param loadIfNull true表示尚未加载时立即从服务端同步加载（须在后台线程中调用）
	 * @return 礼物目录，尚未加载（或加载失败）时为null
	 */
	public GiftsMeta getGiftsMeta(boolean loadIfNull)
	{
		if(giftsMeta == null && loadIfNull)
		{
			DataFromServer dfs = HttpRestHelper.submitGetGiftsMetaToServer();
			// Only a successful reply with a body is cached. A failure leaves giftsMeta null, so
			// the next call with true tries the server again.
			if(dfs.isSuccess() && dfs.getReturnValue() != null)
				giftsMeta = new GiftsMeta(HttpRestHelper.parseGetGiftsMetaFromServer((String)dfs.getReturnValue()));
		}
		return giftsMeta;
	}

	/**
	 * 异步加载礼物目录：execute(当前已有的目录（可为null）, 完成后的观察者)，
	 * 已有目录时直接使用，否则从服务端加载；完成后在UI线程中以GiftsMeta回调观察者.
	 */
	public static class LoadGiftsMetaAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private boolean showProgress = true;
		private Observer obsForDone = null;

		public LoadGiftsMetaAsyncTask(Activity context)
		{
			super(context, context.getString(R.string.general_loading));
		}

		/**
		 * This must be set before execute(), because onPreExecute runs as part of execute().
		 */
		public void setShowProgress(boolean showProgress)
		{
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute()
		{
			if(showProgress)
				super.onPreExecute();
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			GiftsMeta current = (GiftsMeta)params[0];
			// The observer is stored here and read later in onPostExecuteImpl, so it is set only
			// once the background step has run.
			obsForDone = (Observer)params[1];

			DataFromServer dfs = new DataFromServer();
			// A non-null catalogue from the caller skips the provider entirely, so no network call
			// is made.
			dfs.setReturnValue(current != null ? current : GiftsProvider.getIntance().getGiftsMeta(true));
			// Success means only that a catalogue is available, whether it came from the caller,
			// the cache or the server.
			dfs.setSuccess(dfs.getReturnValue() != null);
			return dfs;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(obsForDone != null)
				obsForDone.update(null, result);
		}
	}
}
