/*
 * Asks the server for a random set of users, filtered by online state and gender, on behalf of the
 * local user, and shows them on a list screen. The two filters arrive as strings through execute,
 * the online flag first and then gender.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 随机查找好友的异步线程。
 */
public class QueryRandomFriendsList extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
{
	/** 是否在线标识 */
	private String is_online = null;
	/** 性别标识 */
	private String is_male = null;

	public QueryRandomFriendsList(Activity context)
	{
		super(context, context.getString(R.string.general_loading));
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		this.is_online = (String) params[0];
		this.is_male = (String) params[1];

		// The helper takes the gender filter before the online filter, which is the reverse of the
		// params order.
		return HttpRestHelper.submitGetRandomFindFriendsToServer(
				MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				, this.is_male, this.is_online);
	}

	@Override
	protected void onPostExecuteImpl(Object dataFromServer)
	{
		// Any non-null reply opens the list screen with whatever the parser returns. Only a null
		// reply shows the no-more-results dialog.
		if (dataFromServer != null)
		{
			ArrayList<RosterElementEntity> flist = HttpRestHelper.parseGetRandomFindFriendsFromServer((String) dataFromServer);
			((Activity) context).startActivity(IntentFactory
					.createFriendInfoListIntent((Activity) context, flist));
		}
		else
		{
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.general_prompt))
					.setMessage("很遗憾，没有更多结果！").setPositiveButton(context.getResources().getString(R.string.general_ok), null).show();
		}
	}
}
