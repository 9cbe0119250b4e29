/*
 * Looks up one user's details on the server by mail address or by uid while a loading prompt is
 * shown, then either opens the friend info screen or explains that the user was not found.
 * doInBackground keeps its three arguments in fields, and onPostExecuteImpl reads them again to
 * choose the dialog.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 查询指定好友详情的异步线程。
 */
public class QueryFriendInfo extends DataLoadingAsyncTask<Object,Integer, DataFromServer>
{
	private boolean useMail = false;
	private String mailOfFriend = null;
	private String uidOfFriend = null;

	public QueryFriendInfo(Activity context)
	{
		super(context, context.getString(R.string.general_loading));
	}
	
	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		// The params are positional: [0] is a Boolean that chooses mail lookup, [1] is the mail
		// and [2] is the uid. An argument of the wrong type fails its cast with a
		// ClassCastException.
		this.useMail = (Boolean) params[0];
		this.mailOfFriend = (String) params[1];
		this.uidOfFriend = (String) params[2];

		Log.e("--uidOfFriend--", uidOfFriend);

		return HttpRestHelper.submitGetFriendInfoToServer(useMail, mailOfFriend, uidOfFriend);
	}
	
	@Override
	protected void onPostExecuteImpl(Object dataFromServer)
	{
		// A null reply and a reply that parses to no entity both fall through to the not-found
		// dialogs below. Only a parsed entity opens the info screen and returns early.
		if(dataFromServer != null)
		{
			RosterElementEntity re = HttpRestHelper.parseGetFriendInfoFromServer((String) dataFromServer);
			if(re != null)
			{
				((Activity)context).startActivity(IntentFactory.createFriendInfoIntent((Activity)context, re));
				return;
			}
		}

		// Mail mode offers to invite the address that was searched for, using the mailOfFriend
		// kept by doInBackground. Uid mode only shows a tip.
		if(useMail)
		{
			new AlertDialog.Builder((Activity)context)
					.setTitle(R.string.sns_find_firend_form_mail_not_exist)
					.setMessage(R.string.sns_find_firend_form_mail_not_exist_tip)
					.setPositiveButton(R.string.sns_find_firend_form_invite_uid
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton)
								{
									((Activity)context).startActivity(
											IntentFactory.createInviteFriendIntent((Activity)context, mailOfFriend));
								}
							})
					.setNegativeButton(R.string.general_back, null).show();
		}
		else
		{
			new AlertDialog.Builder(context)
					.setTitle(R.string.general_tip)
					.setMessage(R.string.sns_find_firend_form_uid_not_exist_tip)
					.setNegativeButton(R.string.general_ok, null).show();
		}
	}
}
