/*
 * Sends friend chat messages, friend-request commands and audio/video call signals through
 * SendDataHelper, and turns incoming server payloads into objects or plain strings. Every chat
 * send goes through sendMessageAsync. It looks up the friend in the roster, or builds a minimal
 * entry from the uid and nickname, and stores it in the static currentChattingUser. An AsyncTask
 * then builds a MsgBody4Friend and calls sendChatMessage off the UI thread. On the UI thread, a
 * result of 0 echoes the message by type, notifies the observer and records a local alarm; any
 * other result logs and toasts. The friend-request and call methods run synchronously on the
 * caller's thread and return the code from sendMessageImpl.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 此Helper类定义了应用层与IMCLientSDK通讯的主要API.
 *
 */
public class MessageHelper {
    /**
     * Shared by every send: each sendMessageAsync call overwrites it before starting its task, and
     * the task keeps its own copy of it both to address the message and to record the local alarm.
     */
    private static final String TAG = MessageHelper.class.getSimpleName();

    /** 应用缓存：当前正在与“我”聊天的好友 */
    private static RosterElementEntity currentChattingUser = null;

    /**
     * 解析服务端返回的“被_被对方拒绝”的消息.
     *
     * @param msgContent 服务端发来的被拒绝消息
     * @return
     */
    public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String msgContent) {
        // Prints the raw payload to standard output before parsing.
        System.out.println("!!!!!!收到服务端发过来的好加友被拒信息：" + msgContent);
        // Gson maps the JSON fields onto RosterElementEntity. A null payload yields null, and
        // malformed JSON throws JsonSyntaxException out of this method.
        return new Gson().fromJson(msgContent, RosterElementEntity.class);
    }

    /**
     * 解析服务端推过来的“新好友”的json包信息为RosterElementEntity对象.
     *
     * @param msgContent
     * @return
     */
    public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String msgContent) {
        System.out.println("!!!!!!收到服务端发过来的新好友信息：" + msgContent);

        // Same parsing as the reject-result method: only the log text differs.
        return new Gson().fromJson(msgContent, RosterElementEntity.class);
    }

    /**
     * 解析服务端转发过来的“加好友请求”通知json包为RosterElementEntity对象.
     *
     * @param msgContent
     * @return
     */
    public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String msgContent) {
        System.out.println("!!!!!!收到服务端转发的加好友请求：" + msgContent);

        // Parsed the same way as the other two server payloads, so all three need JSON shaped like
        // RosterElementEntity.
        return new Gson().fromJson(msgContent, RosterElementEntity.class);
    }

    /**
     * 解析收到的上线通知信息.
     *
     * @param dwUserid
     * @return
     */
    public static String pareseRecieveOnlineNotivication(String fromUserUid, String dwUserid) {
        // fromUserUid is only printed. Nothing is parsed.
        System.out.println("!!!!!!!!!!!!》》收到用户" + dwUserid + "的上线通知！dwUserid=？"
                + fromUserUid);

        // Returns dwUserid unchanged, so a null argument comes back as null.
        return dwUserid;
    }

    /**
     * 解析收到的下线通知信息.
     *
     * @param dwUserid
     * @return
     */
    public static String pareseRecieveOfflineNotivication(String fromUserUid, String dwUserid) {
        System.out.println("!!!!!!!!!!!!《《收到用户" + dwUserid + "的下线通知！dwUserid=？"
                + fromUserUid);

        // Same as the online case: the uid passes through untouched.
        return dwUserid;
    }

    /**
     * 发送“普通类型”的聊天消息.
     *
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param msgContent 消息内容（文本类型的消息）
     * @param fromType 来源类型
     * @param toType   目标类型
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void sendPlainTextMessageAsync(final Activity activity, final String friend_uid, String friend_nickname, final String msgContent, int fromType, int toType
            , final Observer successObs) {
        // 0：文本消息
        sendMessageAsync(activity, 0, friend_uid, friend_nickname, msgContent, Protocal.genFingerPrint(), fromType, toType,successObs);
    }

    /**
     * 发送“图片发送类型”的聊天消息.
     *
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param msgContent 消息内容（文本类型的消息，记录的是图片的url）
     * @param fingerPrint 消息指纹（必须不能为null，否则将影响“消息送达”机制的正常工作）
     * @param fromType 来源类型
     * @param toType   目标类型
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void sendImageMessageAsync(Activity activity, String friend_uid, String friend_nickname, final String msgContent, String fingerPrint, int fromType, int toType
            , Observer successObs) {
        // 1：图片消息
        sendMessageAsync(activity, 1, friend_uid, friend_nickname, msgContent, fingerPrint,fromType,toType, successObs);
    }

    /**
     * 发送“音频发送类型”的聊天消息.
     *
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param msgContent 消息内容（文本类型的消息，记录的是音频的url）
     * @param fingerPrint 消息指纹（必须不能为null，否则将影响“消息送达”机制的正常工作）
     * @param fromType 来源类型
     * @param toType   目标类型
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void sendVoiceMessageAsync(Activity activity, String friend_uid, String friend_nickname, final String msgContent, String fingerPrint, int fromType, int toType
            ,Observer successObs) {
        // 2：语音消息
        sendMessageAsync(activity, 2, friend_uid, friend_nickname, msgContent, fingerPrint,fromType,toType,successObs);
    }
    /**
     * 发送“打便消息”的聊天消息.
     *  TO
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param msgContent 消息内容
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void sendGift$For$SendMessageAsync(Activity activity, String friend_uid, String friend_nickname, final String msgContent, Observer successObs) {
        // Gift-send messages use type 3 with a fresh fingerprint and fromType and toType fixed at
        // 0. On success, onPostExecute echoes them with addMsgItemToChat_TO_GIFT$FOR$SEND.
        sendMessageAsync(activity, 3, friend_uid, friend_nickname, msgContent, Protocal.genFingerPrint(),0,0,successObs);
    }

    /**
     * 发送“打便消息”的聊天消息.
     * GET
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param msgContent 消息内容
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void sendGift$For$GetMessageAsync(Activity activity, String friend_uid, String friend_nickname, final String msgContent, Observer successObs) {
        // Type 4 differs from the gift-send method only in the echo branch, which calls
        // addMsgItemToChat_TO_GIFT$FOR$GET.
        sendMessageAsync(activity, 4, friend_uid, friend_nickname, msgContent, Protocal.genFingerPrint(),0,0,successObs);
    }

    /**
     * 发送“文件发送类型”的聊天消息.
     *
     * @param activity 应用的上下文对象
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称
     * @param fileMeta 消息内容（文件的信息对象）
     * @param fingerPrint 消息指纹（必须不能为null，否则将影响“消息送达”机制的正常工作）
     * @param successObs 发送成功后的消息处理观察者
     */
    public static void  sendFileMessageAsync(final Activity activity, String friend_uid, String friend_nickname, final FileMeta fileMeta, String fingerPrint, Observer successObs) {
        // 5：文件消息
        sendMessageAsync(activity, 5, friend_uid, friend_nickname, new Gson().toJson(fileMeta), fingerPrint,0,0,successObs);
    }

    /**
     * 异步发送聊天消息.
     *
     * @param activity 应用的上下文对象
     * @param messageType 消息类型
     * @param friend_uid 要发往的好友
     * @param friend_nickname 好友的昵称（好友不在花名册中时使用）
     * @param msgContentTMP 消息内容
     * @param fingerPrint 消息指纹
     * @param fromType 来源类型
     * @param toType   目标类型
     * @param successObs 发送成功后的消息处理观察者
     */
    private static void sendMessageAsync(final Activity activity, final int messageType, final String friend_uid, String friend_nickname
            , final String msgContentTMP
            , final String fingerPrint
            , int fromType, int toType, final Observer successObs) {
        // 确保消息不为空才允许发送
        if (msgContentTMP != null && msgContentTMP.length() > 0) {

            // This runs only after the check above. A null or empty body returns without sending,
            // calling the observer or showing any error, so the caller gets no signal.
            Log.e(TAG,"message："+"="+msgContentTMP);
            // 之所以要在发送前设置变量，是因为“消息送达”机制的存在，在页面压后台后，
            // 无法保证SendMessageAsync()回调时还能拿得到
            // currentChattingUser（有可能在回调触发时用户已又切换到另一个聊天界面了）
            currentChattingUser = MyApplication.getInstance(activity).getIMClientManager().getRosterProvider().getFriendInfoByUid(friend_uid);
            // 好友可能不存在与花名册列表，则为之创建一个本地DO对象以用于后绪逻辑
            if(currentChattingUser == null) {
                // A friend missing from the roster still needs a RosterElementEntity, because the
                // success path hands it to AlarmsProvider.
                currentChattingUser = new RosterElementEntity();
                currentChattingUser.setUser_uid(friend_uid);
                currentChattingUser.setNickname(friend_nickname);
            }
            // The task captures its own final reference. If another send overwrites
            // currentChattingUser before this task finishes, this message is still addressed and
            // alarmed for the right friend.
            final RosterElementEntity toUser = currentChattingUser;
            // 开启个线程来真正发送消息
            new AsyncTask<Object, Integer, Integer>() {

                // Set in doInBackground and read in onPostExecute. AsyncTask makes the background
                // write visible to the UI-thread callback.
                private Observer sucessObs = null;

                @Override
                protected Integer doInBackground(Object... params) {
                    // 第1个参数为发送成功后的观察者
                    if(params != null) {
                        // execute(successObs) passes a one-element array, so params[0] is the
                        // caller's observer. The observer itself may be null and is checked before
                        // use.
                        sucessObs = (Observer)params[0];
                    }

                    // 要发送的聊天消息体
                    MsgBody4Friend mb = MsgBody4Friend.constructFriendChatMsgBody(
                            MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid(),
                            friend_uid,
                            msgContentTMP, messageType,
                            fromType, toType);
                    // The recipient comes from toUser, and the sender uid is read from the local
                    // user info on the background thread. The returned int is passed unchanged to
                    // onPostExecute.
                    return sendChatMessage(activity, toUser.getUser_uid(), mb, fingerPrint);
                }

                @Override
                protected void onPostExecute(Integer code) {
                    // Only 0 counts as success. Every other code skips the echo, the observer and
                    // the alarm.
                    if (code == 0) {
                        // 按消息类型在界面上回显（图片、语音、文件消息不在此回显）
                        switch (messageType) {
                            // Types 1, 2 and 5 add no chat item here, but they still reach the
                            // observer call and alarm below.
                            case 1:
                            case 2:
                            case 5:
                                break;
                            // Gift messages are echoed with their own item types, keeping the same
                            // fingerprint used on the wire.
                            case 3:
                                ChatDataHelper.addMsgItemToChat_TO_GIFT$FOR$SEND(activity, friend_uid, msgContentTMP, fingerPrint);
                                break;
                            case 4:
                                ChatDataHelper.addMsgItemToChat_TO_GIFT$FOR$GET(activity, friend_uid, msgContentTMP, fingerPrint);
                                break;
                            default:
                                // Type 0 lands here, and so would any type value not listed above.
                                // For example, sendPlainTextMessageAsync sends "hi" as type 0,
                                // gets code 0 back and echoes "hi" as a text item.
                                ChatDataHelper.addMsgItemToChat_TO_TEXT(activity, friend_uid, msgContentTMP, fingerPrint);
                                break;
                        }

                        // 成功后通知UI刷新
                        if(sucessObs != null)
                            sucessObs.update(null, null);

                        // Recorded after the observer runs, with the sender-side types, for every
                        // successful message type including 1, 2 and 5.
                        AlarmsProvider.addChatMsgAlarmForLocal(activity, toUser, msgContentTMP,messageType,fromType,toType);
                    } else {
                        // Failure only logs and shows a toast. The message is not echoed or
                        // retried here.
                        Log.e(TAG, "网络发送数据失败，错误码：code=" + code);
                        // The toast needs the Activity, so it is shown from onPostExecute on the
                        // UI thread rather than from the background method.
                        WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                    }
                }

            }.execute(successObs);
        }
    }

    /**
     * 向指定朋友发送聊天消息（真正用于网络发送数据的方法）.
     *
     * @param context 上下文对象
     * @param toUid 要发送到的好友uid
     * @param msgBody 聊天对象Msgbody对象
     * @param fingerPrint 消息的指纹
     * @return
     */
    public static int sendChatMessage(Context context, String toUid,
                                      MsgBody4Friend msgBody, String fingerPrint)
    {
        // The body is sent as Gson JSON of MsgBody4Friend. The returned code comes straight from
        // sendMessageImpl and is the value sendMessageAsync compares with 0.
        // 转换成json
        String msgBodyStr = new Gson().toJson(msgBody);

        // 3：好友聊天消息
        return SendDataHelper.sendMessageImpl(context, toUid, msgBodyStr, true
                , fingerPrint, 3);
    }

    //////////////////////////////////////////添加好友功能相关方法//////////////////////////////////////////////////////
    /**
     * 消息类型：加好友请求.
     *
     * 本方法发送消息的content字段存放{@link CMDBody4AddFriendRequest} json对象
     *
     * @param context
     * @param cmdBody
     * @return
     */
    public static int sendAddFriendRequestToServerMessage(Context context, CMDBody4AddFriendRequest cmdBody) {
        // The command object is serialized whole, so its field names become the JSON keys the
        // server reads.
        String msgBodyStr = new Gson().toJson(cmdBody);
        // Addressed to uid "0" with type code 5, and unlike sendChatMessage no fingerprint is
        // passed.
        return SendDataHelper.sendMessageImpl(context, "0", msgBodyStr, true
                , 5);
    }
    /**
     * A convenience overload that fills the local uid from the logged-in user before delegating.
     * It needs getLocalUserInfo() to be non-null.
     */
    public static int sendAddFriendRequestToServerMessage(Context context, String friendUserUid, String desc) {
        CMDBody4AddFriendRequest cmdBody = new CMDBody4AddFriendRequest();
        cmdBody.setLocalUserUid(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
        cmdBody.setFriendUserUid(friendUserUid);
        cmdBody.setDesc(desc);
        return sendAddFriendRequestToServerMessage(context, cmdBody);
    }

    /**
     * 消息类型：同意加好友请求.
     *
     * 本方法发送消息的content字段存放{@link CMDBody4ProcessFriendRequest}的json对象
     *
     * @param context
     * @param cmdBody
     * @return
     */
    public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context context, CMDBody4ProcessFriendRequest cmdBody) {
        String msgBodyStr = new Gson().toJson(cmdBody);
        // Same shape as the add request, with type code 8.
        return SendDataHelper.sendMessageImpl(context, "0", msgBodyStr, true
                , 8);
    }

    /**
     * 消息类型：拒绝加好友请求.
     *
     * 本方法发送消息的content字段存放{@link CMDBody4ProcessFriendRequest}的json对象
     *
     * @param context
     * @param cmdBody
     * @return
     */
    public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context context, CMDBody4ProcessFriendRequest cmdBody) {
        String msgBodyStr = new Gson().toJson(cmdBody);
        // The rejection differs from the agreement only in type code 9.
        return SendDataHelper.sendMessageImpl(context, "0", msgBodyStr, true
                , 9);
    }

    ////////////////////////////////////////////////////音视频聊天功能相关方法////////////////////////////////////////////////////////////////////////////////
    public static int sendVideoAndVoice$EndChatting_from$a(Context context, String friendUserUid, String content) {
        // Call signals pass content through without JSON conversion and go straight to the
        // friend's uid. Each call method uses its own code, from 14 to 20.
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 14);
    }

    public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(Context context, String friendUserUid, String content) {
        // Code 15. Like the others, this blocks the calling thread until sendMessageImpl returns.
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 15);
    }

    public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(Context context, String friendUserUid, String content) {
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 16);
    }

    public static int sendVideoAndVoiceRequest$Requestting_from$a(Context context, String friendUserUid, String content) {
        // Code 17 starts the call request. Abort, accept and reject use 18, 19 and 20.
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 17);
    }

    public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String friendUserUid, String content) {
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 18);
    }

    public static int sendVideoAndVoiceRequest$Accept_to$a(Context context, String friendUserUid, String content) {
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 19);
    }

    public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String friendUserUid, String content) {
        // Code 20 ends the run of call signal codes that starts at 14.
        return SendDataHelper.sendMessageImpl(context, friendUserUid, content, true
                , 20);
    }

    ///////////////////////////////////解析消息///////////////////////////////////////////
    public static String pareseVideoAndVoice$EndChatting_from$a(String content) {
        // Every call-signal parser returns content unchanged, null included, so callers read the
        // raw string sent by the matching send method.
        return content;
    }

    public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String content) {
        return content;
    }

    public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String content) {
        return content;
    }

    public static String pareseVideoAndVoiceRequest$Abort_from$a(String content) {
        return content;
    }

    //接受
    public static String pareseVideoAndVoiceRequest$Accept_to$a(String content) {
        // Pass-through like the other parsers.
        return content;
    }

    public static String pareseVideoAndVoiceRequest$Reject_to$a(String content) {
        return content;
    }

    public static String pareseVideoAndVoiceRequest$Requestting_from$a(String content) {
        return content;
    }

    /**
     * Also a pass-through: the error response is not parsed into an object.
     */
    public static String parseAddFriendRequestResponse_for$error_server$to$a(String content) {
        return content;
    }
}
