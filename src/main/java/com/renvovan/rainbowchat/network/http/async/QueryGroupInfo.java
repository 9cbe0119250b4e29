/*
 * Fetches one group's details for the current user and reconciles the local group list cache with
 * the answer. doInBackground takes a gid and the user's uid as two strings and keeps them for
 * logging. onPostExecuteImpl parses the reply. If the user is still a member, it refreshes the
 * cached group and opens the group info screen for a result. Otherwise it drops the group from the
 * cache.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.util.Log;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 查询指定群详情的异步线程。
 * <p>
 * 查询结果用于确认当前用户是否还在此群内：不在群内时清除群列表缓存中的记录，
 * 在群内时更新缓存并打开群信息界面。
 */
public class QueryGroupInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
    private static final String TAG = QueryGroupInfo.class.getSimpleName();
    private String gid = null;
    private String myUserId = null;

    public QueryGroupInfo(Activity context) {
        super(context, context.getString(R.string.general_loading));
    }

    @Override
    protected DataFromServer doInBackground(Object... params) {
        this.gid = (String) params[0];
        this.myUserId = (String) params[1];

        return HttpRestHelper.submitGetGroupInfoToServer(gid, myUserId);
    }

    @Override
    protected void onPostExecuteImpl(Object dataFromServer) {
        // This starts true and is cleared only on the member path. So a null reply, a reply that
        // does not parse and a group the user has left all end in the same not-found dialog.
        boolean isGroupNotFoundException = true;
        if (dataFromServer != null) {
            GroupEntity group = HttpRestHelper.parseGetGroupInfoFromServer((String) dataFromServer);
            if (group != null) {
                // Removal from the cache uses the id from the parsed entity, not the gid argument.
                if (!group.myselfIsInGroup()) {
                    Log.i(TAG, "【查询群信息】gid=" + gid + ", myUserId=" + myUserId
                            + " 【结果：NO-我已不在此群内！】(尝试清除群列表缓存中的记录）");
                    MyApplication.getInstance(context).getIMClientManager()
                            .getGroupsProvider().remove(group.getG_id());
                } else {
                    isGroupNotFoundException = false;
                    Log.i(TAG, "【查询群信息】gid=" + gid + ", myUserId=" + myUserId
                            + " 【结果：YES-我在此群内】(尝试更新群列表缓存中的信息为最新）");
                    // The cache is updated before the screen is opened. The screen is started with
                    // request code 1, which the calling Activity's onActivityResult receives.
                    MyApplication.getInstance(context).getIMClientManager()
                            .getGroupsProvider().updateGroup(group);
                    ((Activity) context).startActivityForResult(
                            IntentFactory.createGroupInfoIntent((Activity) context, group), 1);
                }
            }
        }

        if (isGroupNotFoundException) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.general_tip)
                    .setMessage("没有查到该群信息，该群已解散或您已不在群内！")
                    .setNegativeButton(R.string.general_ok, null).show();
        }
    }
}
