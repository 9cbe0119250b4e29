/*
 * Pulls the chat messages the server held while the user was offline and files each one into the
 * local chat store that matches its kind. doInBackground sends the local user's uid and an
 * optional reference message id off the UI thread. onPostExecute runs on the UI thread, parses the
 * returned string into DTOs and walks them in list order. Group messages go to the group store,
 * and messages from users in the roster go through the friend chat path. All other messages are
 * built as guest messages and stored by the temporary chat helper.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.im.ChatTransDataEventListener;

import java.util.ArrayList;

/**
 * 查询离线聊天消息的异步任务。
 * <p>
 * 任务参数：第一个参数为提交给服务端的参考消息id，可为null.
 */
public class QueryOfflineChatMsgAsync extends AsyncTask<String, Integer, DataFromServer> {
    private static final String TAG = QueryOfflineChatMsgAsync.class.getSimpleName();

    private Context context = null;

    public QueryOfflineChatMsgAsync(Context context) {
        this.context = context;
    }

    @Override
    protected DataFromServer doInBackground(String... params) {
        String last_messageId = null;
        // With no arguments, a null array or a null first element, the reference id stays null and
        // is sent as null.
        if (null != params && params.length > 0)
            last_messageId = params[0];
        // The IM client's local user info must be set before execute, because the uid is read from
        // it at run time, not from the params.
        String _myUid = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid();
        return HttpRestHelper.submitGetOfflineChatMessagesToServer(_myUid, last_messageId);
    }

    @Override
    protected void onPostExecute(DataFromServer result) {
        // A null result ends quietly without a log. A non-null result that reports failure logs an
        // error and then returns.
        if (null == result) {
            return;
        }
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "离线消息从服务端获取失败.");
            return;
        } else {
            String returnValue = (String) result.getReturnValue();
            ArrayList<OfflineMsgDTO> offlineMsgDTOs = HttpRestHelper.parseGetOfflineChatMessagesFromServer(returnValue);

            // A null or empty parsed list is not an error; nothing is stored.
            if (offlineMsgDTOs != null && offlineMsgDTOs.size() > 0) {
                // 服务端有离线消息要处理
                Log.d(TAG, "离线消息读取成功，共有消息条数：" + offlineMsgDTOs.size());

                // The chat type is read with a default of -1. A missing or non-numeric value
                // therefore counts as non-group and goes to the friend-or-guest branch.
                for (OfflineMsgDTO dto : offlineMsgDTOs) {
                    Log.i(TAG, "正在处理离线消息数据DTO->" + dto);
                    // 聊天类型2为群聊
                    if (CommonUtils.getIntValue(dto.getChat_type(), -1) == 2) {
                        // 构造一个群聊消息实体对象
                        MsgBody4Group msgBody4Group = MsgBody4Group.constructGroupChatMsgBody(
                                dto.getMsg_type(),
                                dto.getUser_uid(), dto.getNickName(),
                                dto.getGroup_id(), dto.getMsg_content());

                        // 把收到的（离线）消息，加入到聊天数据库管理器中
                        GChatDataHelper.addChatMessageData(context, dto.getGroup_id(), dto.getGroup_name(),
                                msgBody4Group, CommonUtils.getLongValue(dto.getHistory_time2()), false, false);

                    } else {
                        RosterProvider rosterProdiver = MyApplication.getInstance(context)
                                .getIMClientManager().getRosterProvider();
                        // A null roster provider sends every non-group message down the guest
                        // path, as does a sender uid that is not in the roster.
                        if (rosterProdiver != null && rosterProdiver.isUserInRoster(dto.getUser_uid())) {
                            // Friend messages pass on the message type, from type and to type from
                            // the DTO. In every branch the timestamp is history_time2 parsed as a
                            // long.
                            ChatTransDataEventListener.addChatMessageData(context, rosterProdiver.getFriendInfoByUid(dto.getUser_uid()),
                                    dto.getMsg_content(), CommonUtils.getLongValue(dto.getHistory_time2()), false, false, dto.getMsg_type(), dto.getFromType(), dto.getToType());
                        } else {// 非本地好友的临时聊天消息
                            // 构造一个陌生人实体
                            MsgBody4Guest msgBody4Guest = TMessageHelper.constructTempChatMsgDTO(context, dto.getMsg_type(),
                                    dto.getUser_uid(), dto.getNickName(), dto.getFriend_user_uid(), dto.getMsg_content());

                            // 把收到的（离线）消息，加入到聊天数据库管理器中
                            TChatDataHelper.addChatMessageData(context, msgBody4Guest, CommonUtils.getLongValue(dto.getHistory_time2()),
                                    false, false);
                        }
                    }
                }
            }
        }
    }
}
