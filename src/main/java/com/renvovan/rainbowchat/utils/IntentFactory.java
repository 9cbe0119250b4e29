/*
 * Builds the Intents that open each screen of the chat and assistant app, and for most screens
 * pairs a create method with a parse method that read the same extra keys. A parse method returns
 * either a single value or a raw ArrayList whose slot order is fixed by its add calls, so the
 * receiving screen must index it by position. Several ContactsActivity builders do not put their
 * selection data into the Intent at all. They write it into the SelManDataUtils singleton when
 * called, so that shared state always reflects the most recent builder call. Friend lookups go
 * through the roster held by MyApplication's IM client manager, and the user's own uid and
 * nickname come from PrefUtils.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.activity.BranchListActivity;
import com.albelio.assistant.ui.activity.ContactsActivity;
import com.albelio.assistant.ui.activity.DepListActivity;
import com.albelio.assistant.ui.activity.PatienterListActivity;
import com.albelio.assistant.ui.activity.PatienterMainActivity;
import com.albelio.assistant.ui.activity.SearchActivity;
import com.albelio.assistant.ui.activity.TagDetailActivity;
import com.albelio.assistant.ui.activity.TagsActivity;
import com.albelio.assistant.util.PrefUtils;
import com.albelio.assistant.util.StringUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.PatienterChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallOutActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.renvovan.rainbowchat.logic.more.HelpActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PreviewAndUploadActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.logic.register.RegisterSuccessActivity;
import com.renvovan.rainbowchat.logic.sns.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns.FindFriendResultActivity;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns.FriendReqProcessActivity;
import com.renvovan.rainbowchat.logic.sns.InviteFriendActivity;
import com.renvovan.rainbowchat.logic.sns.VerificationsActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Intent创建工厂。
 */
public class IntentFactory {

    /** 启动一个不带参数的Activity */
    public static void goNewActivity(Context context, final AppCompatActivity targetActivity) {
        // The target class comes from the runtime class of the passed instance, so callers need an
        // existing activity object just to name the screen; only the class reaches the Intent,
        // never the instance.
        final Intent intent = new Intent(context, targetActivity.getClass());
        context.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 跳转到“小宠物VOICE（言语）”的Intent
    public static final String EXTRA_NAME_PHOTO_OF_UID = "__photoOfUid__";
    /**
     * Shared key names: the voice page and the photo list page both use these two keys, so their
     * create and parse methods stay in step only while both keep them.
     */
    public static final String EXTRA_NAME_CAN_MGR = "__canMgr__";
    /** 创建跳转到“小宠物VOICE（言语）”的Intent */
    public static Intent createPVoiceViewActivityIntent(Context context, String photoOfUid, boolean canMgr) {
        Intent intent = new Intent(context, PVoiceViewActivity.class);
        // The uid may be null; getStringExtra then returns null in the parse method.
        intent.putExtra(EXTRA_NAME_PHOTO_OF_UID, photoOfUid);
        intent.putExtra(EXTRA_NAME_CAN_MGR, canMgr);
        return intent;
    }
    /** 解析“小宠物VOICE（言语）”的Intent */
    public static ArrayList parsePVoiceViewActivityIntent(Intent callerIntent) {
        // Slot 0 is the uid String and slot 1 the Boolean management flag. Callers must cast each
        // slot by position.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getStringExtra(EXTRA_NAME_PHOTO_OF_UID));
        // A missing flag reads as false, so an Intent built elsewhere without the key opens the
        // page without management rights.
        retArray.add(callerIntent.getBooleanExtra(EXTRA_NAME_CAN_MGR, false));

        return retArray;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////// 跳转到“小宠物picture（照片）”的Intent
    /** 创建跳转到“小宠物picture（照片）”的Intent */
    public static Intent createViewPhotoActivityIntent(Context context, int fromType, String imgURL, String title, boolean canDestroy, String destroyPuid, String destroyNickname) {
        // The shared image-view builder takes this flag as a String, so true becomes "1" and false
        // "0". The string is passed in the slot after the title, with the target uid and nickname
        // after it.
        String _canDestroy = "0";
        if(canDestroy)
            _canDestroy = "1";

        // The two -1 arguments and the two trailing nulls fill slots of the shared builder that
        // this page does not set.
        return com.eva.android.IntentFactory.createImageViewActivityIntent(context, fromType, imgURL, ViewPhotoActivity.class, -1, -1, title, _canDestroy, destroyPuid, destroyNickname, null, null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 跳转到“照片预览并上传”的Intent
    /** 创建跳转到“照片预览并上传”的Intent */
    public static Intent createPreviewAndUploadActivityIntent(Context context, int fromType, String imgURL, String title) {
        // Same shared builder as the photo page, but the flag, uid and nickname slots are all null
        // because this page only previews and uploads.
        return com.eva.android.IntentFactory.createImageViewActivityIntent(context, fromType, imgURL, PreviewAndUploadActivity.class, -1, -1, title, null, null, null, null, null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 小宠物picture（照片）列表及上传页 的Intent
    /** 创建跳转到“小宠物picture（照片）列表及上传页”的Intent */
    public static Intent createPhotosViewActivityIntent(Context context, String photoOfUid, boolean canMgr) {
        // Identical extras to the voice page, so parsePhotosViewActivityIntent and
        // parsePVoiceViewActivityIntent return the same layout.
        Intent intent = new Intent(context, PhotosViewActivity.class);
        intent.putExtra(EXTRA_NAME_PHOTO_OF_UID, photoOfUid);
        intent.putExtra(EXTRA_NAME_CAN_MGR, canMgr);
        return intent;
    }
    /** 解析“小宠物picture（照片）列表及上传页”的Intent */
    public static ArrayList parsePhotosViewActivityIntent(Intent callerIntent) {
        // Returns [uid, canMgr], with canMgr defaulting to false when absent.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getStringExtra(EXTRA_NAME_PHOTO_OF_UID));
        retArray.add(callerIntent.getBooleanExtra(EXTRA_NAME_CAN_MGR, false));

        return retArray;
    }

    /** 创建验证消息（即有好友申请等的）Activity的Intent */
    public static Intent createVerificationRemindersActivityIntent(Context context) {
        // Carries no extras; the target screen gets nothing from the Intent beyond its class.
        Intent intent = new Intent(context, VerificationsActivity.class);
        return intent;
    }

    /** 创建图片预览并发送的Intent */
    public static Intent createPreviewAndSendActivityIntent(Context context, int fromType, String imgURL, String title, String fileName) {
        // Here the slot after the title carries the file name, where the photo page puts its
        // "0"/"1" flag.
        return com.eva.android.IntentFactory.createImageViewActivityIntent(context, fromType, imgURL, PreviewAndSendActivity.class, -1, -1, title, fileName, null, null, null, null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 使用帮助页
    public static final String EXTRA_NAME_HELP_FINISH_ACTION = "finish_action";
    /**
     * Stored as a boolean under a key separate from the finish action.
     */
    public static final String EXTRA_NAME_HELP_IS_JIAOCHENG = "isJiaocheng";
    /** 创建“使用帮助页”的Intent */
    public static Intent createHelpActivityIntent(Context context, int finishAction, boolean isJiaocheng) {
        Intent intent = new Intent(context, HelpActivity.class);
        // finishAction is an int the help page reads back; its meaning is defined by the caller
        // and the help screen, not here.
        intent.putExtra(EXTRA_NAME_HELP_FINISH_ACTION, finishAction);
        intent.putExtra(EXTRA_NAME_HELP_IS_JIAOCHENG, isJiaocheng);
        return intent;
    }
    /** 解析“使用帮助页”的Intent */
    public static ArrayList parseHelpActivityIntent(Intent callerIntent) {
        ArrayList retArray = new ArrayList();

        // A missing finish action reads as -1, so callers can tell "not given" apart from any
        // action code the help page uses, as long as those codes are never -1.
        retArray.add(callerIntent.getIntExtra(EXTRA_NAME_HELP_FINISH_ACTION, -1));
        retArray.add(callerIntent.getBooleanExtra(EXTRA_NAME_HELP_IS_JIAOCHENG, false));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 忘记密码页
    /** 创建“忘记密码页”的Intent */
    public static Intent createForgetPassWordIntent(Context context) {
        // Plain Intent with no extras and no flags.
        Intent intent = new Intent(context, ForgetPassWordActivity.class);
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 视频来电的Activity
    private static final String EXTRA_NAME_FRIEND_UID_FOR_INITSCREEN = "__friendUIDForInit__";
    /** 创建“视频来电页”的Intent */
    public static Intent createVideoCallComeIntent(Context context, String friendUID) {
        // The incoming and outgoing call pages share one private key, so either parse method can
        // read an Intent built by either create method.
        Intent intent = new Intent(context, VideoCallComeActivity.class);
        // With a null uid the key is never written, and the matching parse method returns null.
        if(friendUID != null) {
            intent.putExtra(EXTRA_NAME_FRIEND_UID_FOR_INITSCREEN, friendUID);
        }
        return intent;
    }
    /** 解析“视频来电页”的Intent并返回需要的参数值 */
    public static String parseVideoCallComeIntent(Intent callerIntent) {
        // Returns the caller's uid, or null if the Intent was built without one.
        return callerIntent.getStringExtra(EXTRA_NAME_FRIEND_UID_FOR_INITSCREEN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 发起视频呼叫的Activity
    /** 创建“视频去电页”的Intent */
    public static Intent createVideoCallOutIntent(Context context, String friendUID) {
        // Same key and null rule as the incoming call page.
        Intent intent = new Intent(context, VideoCallOutActivity.class);
        if(friendUID != null) {
            intent.putExtra(EXTRA_NAME_FRIEND_UID_FOR_INITSCREEN, friendUID);
        }
        return intent;
    }
    /** 解析“视频去电页”的Intent并返回需要的参数值 */
    public static String parseVideoCallOutIntent(Intent callerIntent) {
        return callerIntent.getStringExtra(EXTRA_NAME_FRIEND_UID_FOR_INITSCREEN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 解析“我的宠物场景页...”的Intent
    private static final String EXTRA_NAME_MY_CURRENT_SCENCE_NAME = "__myCurrentSenceName__";
    /**
     * The key is private to this class, and the method returns null when the extra is absent.
     */
    public static String parseSceneMgrIntent(Intent callerIntent) {
        return callerIntent.getStringExtra(EXTRA_NAME_MY_CURRENT_SCENCE_NAME);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠物世界（主页面）”页面的Intent
    /** 创建“宠物世界（主页面）”页面的Intent */
    public static Intent createPortalIntent(Context context) {
        Intent i = new Intent(context, PortalActivity.class);
        // setFlags replaces any flags already on the Intent. CLEAR_TOP makes Android close the
        // activities above an existing PortalActivity in the task instead of stacking a second one
        // on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠友申请”页面的Intent
    /** 创建“宠友申请”页面的Intent */
    public static Intent createFriendReqProcessIntent(Context context, RosterElementEntity friendInfo) {
        Intent i = new Intent(context, FriendReqProcessActivity.class);
        // The roster entry is read back with getSerializableExtra, so RosterElementEntity must be
        // Serializable for the parse side to get it.
        i.putExtra("__friendInfo__", friendInfo);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    /** 解析“宠友申请”页面的Intent */
    public static ArrayList parseFriendReqProcessIntent(Intent callerIntent) {
        ArrayList retArray = new ArrayList();

        // Single slot holding the roster entry as an Object. The caller casts it to
        // RosterElementEntity.
        retArray.add(callerIntent.getSerializableExtra("__friendInfo__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠友圈-聊天”页面的Intent
    /** 创建“宠友圈-聊天”页面的Intent */
    public static Intent createGroupChatIntent(Context context, String gid, String gname) {
        // CLEAR_TOP here means reopening a group chat that is already in the task closes whatever
        // was opened above it.
        Intent i = new Intent(context, GroupChattingActivity.class);
        i.putExtra("__gid__", gid);
        i.putExtra("__gname__", gname);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    /** 解析“宠友圈-聊天”页面的Intent */
    public static ArrayList parseBBSChatIntent(Intent callerIntent) {
        ArrayList retArray = new ArrayList();

        // The gid and name were put as Strings; reading them with getSerializableExtra still works
        // because String is Serializable. The result is [gid, gname] as Objects.
        retArray.add(callerIntent.getSerializableExtra("__gid__"));
        retArray.add(callerIntent.getSerializableExtra("__gname__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠拾-聊天”页面的Intent
    /** 创建“宠拾-聊天”页面的Intent */
    public static Intent createTempChatIntent(Context context, String fromUserUid, String fromUserNickname) {
        // The short overload sends maxFriend 0, the same value parseTempChatIntent returns when
        // the key is missing, so the two cases look the same to the receiver.
        return IntentFactory.createTempChatIntent(context, fromUserUid, fromUserNickname, 0);
    }
    /** 创建“宠拾-聊天”页面的Intent */
    public static Intent createTempChatIntent(Context context, String fromUserUid, String fromUserNickname, int maxFriend) {
        // Extras: sender uid, sender nickname and the int maxFriend, all read back by
        // parseTempChatIntent.
        Intent i = new Intent(context, TempChatActivity.class);
        i.putExtra("__fromUserUid__", fromUserUid);
        i.putExtra("__fromUserNickName__", fromUserNickname);
        // maxFriend is passed through unchanged; no range check is made here.
        i.putExtra("__maxFriend__", maxFriend);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Delegates with maxFriend 0, like the short temp chat overload.
     */
    public static Intent createPatienterMainChatIntent(Context context, String fromUserUid, String fromUserNickname) {
        return IntentFactory.createPatienterMainChatIntent(context, fromUserUid, fromUserNickname, 0);
    }

    public static Intent createPatienterMainChatIntent(Context context, String fromUserUid, String fromUserNickname, int maxFriend) {
        // Uses the same three keys as the temp chat Intent, so parseTempChatIntent's [uid,
        // nickname, maxFriend] layout also fits this Intent.
        Intent i = new Intent(context, PatienterMainActivity.class);
        i.putExtra("__fromUserUid__", fromUserUid);
        i.putExtra("__fromUserNickName__", fromUserNickname);
        i.putExtra("__maxFriend__", maxFriend);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Writes the same four keys as createChatIntent, so parseChatIntent reads this Intent in the
     * same slot order.
     */
    public static Intent createPatienterChatIntent(Context context, String userUid, String nickname, boolean isVoiceCalling, long startupRealTimeVoiceBeCallingTime) {
        Intent i = new Intent(context, PatienterChatActivity.class);
        // The key names contain a literal "$" and must match the parse side character for
        // character.
        i.putExtra("__selected$friend__", userUid);
        i.putExtra("__selected$nickname__", nickname);
        i.putExtra("__startupRealTimeVoiceBeCallingForInit__", isVoiceCalling);
        i.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTime);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /** 解析“宠拾-聊天”页面的Intent */
    public static ArrayList parseTempChatIntent(Intent callerIntent) {
        // Returns [uid, nickname, maxFriend]. Example: an Intent from the three-argument overload
        // for uid "u1" and nickname "Ann" yields ["u1", "Ann", 0].
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__fromUserUid__"));
        retArray.add(callerIntent.getSerializableExtra("__fromUserNickName__"));
        // getIntExtra falls back to 0 when the key is absent.
        retArray.add(callerIntent.getIntExtra("__maxFriend__", 0));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠友主页”的Intent
    /** 创建“宠友主页”的Intent */
    public static Intent createFriendInfoIntent(Context context, RosterElementEntity friendInfo) {
        // Same "__friendInfo__" key as the friend-request page, so the two parse methods are
        // interchangeable.
        Intent i = new Intent(context, FriendInfoActivity.class);
        i.putExtra("__friendInfo__", friendInfo);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /** 解析“宠友主页”页面的Intent */
    public static ArrayList parseFriendInfoIntent(Intent callerIntent) {
        // Single slot with the roster entry, or null if it is absent.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__friendInfo__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “查找宠友结果row”页面的Intent
    /** 创建“查找宠友结果row”页面的Intent */
    public static Intent createFriendInfoListIntent(Activity context, ArrayList<RosterElementEntity> friendInfoList) {

        // The list travels under "__friendInfoList__"; ArrayList is Serializable, so putExtra
        // picks the Serializable overload.
        Intent intent = new Intent(context, FindFriendResultActivity.class);
        intent.putExtra("__friendInfoList__", friendInfoList);
        return intent;
    }

    /** 解析“查找宠友结果”页面的Intent */
    public static ArrayList parseFriendInfoListIntent(Intent callerIntent) {
        // Slot 0 holds the whole list as one Object. The caller casts it to a list of
        // RosterElementEntity.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__friendInfoList__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “宠友圈”的Intent
    /** 创建“宠友圈”的Intent */
    public static Intent createMyGroupChatIntent(Activity context) {
        // Opens the group member page with usedFor 0, no gid and owner set to true, through the
        // same builder used for member management.
        return IntentFactory.createGroupMemberActivityIntent(context, 0, null, true);
    }

    public static Intent createGroupChatIntent(Activity context) {
        // No extras are set; the selection mode goes only to the SelManDataUtils singleton on the
        // next line.
        Intent intent = new Intent(context, ContactsActivity.class);
        // Mode 0. The five ContactsActivity builders below set modes 0 to 4, and whichever ran
        // last decides the shared mode.
        SelManDataUtils.getInstance().setSelType(0);
        return intent;
    }

    public static Intent addGroupChatIntent(Activity context, int usedFor, String gidForInit, boolean isGroupOwner,String selMansUUIds) {
        // Only usedFor and the owner flag go into the Intent; the gid and the preselected people
        // go into the singleton.
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("__usedFor__", usedFor);
        // The gid is stored in shared state even when null, replacing any gid left by an earlier
        // call.
        SelManDataUtils.getInstance().setGidForInit(gidForInit);
        intent.putExtra("__isGroupOwner__", isGroupOwner);
        SelManDataUtils.getInstance().setSelType(1);
        // The final list is emptied first, so people from an earlier call never carry over into
        // this one.
        SelManDataUtils.getInstance().getFinalIds().clear();
        // selMansUUIds is a comma-separated uid list. An empty or null-like string, as judged by
        // StringUtils.isEmpty, leaves the final list empty.
        if (!StringUtils.isEmpty(selMansUUIds)) {
            String[] uuids = selMansUUIds.split(",");
            for (String uuid : uuids) {
                // Each uid is looked up in the friend roster. A friend becomes a UserBean with the
                // roster uid and nickname.
                RosterElementEntity info = MyApplication.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uuid);
                if (info != null) {
                    UserBean userBean = new UserBean();
                    userBean.setId(info.getUser_uid());
                    userBean.setFullName(info.getNickname());
                    SelManDataUtils.getInstance().getFinalIds().add(userBean);
                }else {
                    // A uid missing from the roster is kept only if it equals the user's own uid
                    // saved in preferences; it is then added with the saved nickname. Any other
                    // unknown uid is skipped. Example: "a,x,me", where a is a friend, x is unknown
                    // and me is the saved own uid, adds a and me.
                    if(PrefUtils.getString(context, "__uid__", "").equals(uuid)){
                        UserBean userBean = new UserBean();
                        userBean.setId(PrefUtils.getString(context, "__uid__", ""));
                        userBean.setFullName(PrefUtils.getString(context, "__nickname__", ""));
                        SelManDataUtils.getInstance().getFinalIds().add(userBean);
                    }
                }
            }
        }
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “群消息分享”页面的Intent
    /** 创建“群消息分享”页面的Intent */
    public static Intent getSelMansIntent(Activity context, String selmans, String finalIds) {
        // Mode 2 fills two shared lists: selMans from selmans and finalIds from finalIds. Both are
        // comma-separated uid strings.
        Intent intent = new Intent(context, ContactsActivity.class);
        SelManDataUtils.getInstance().setSelType(2);
        // Cleared before refilling, like finalIds below, so each call fully replaces both lists.
        SelManDataUtils.getInstance().getSelMans().clear();
        if (!StringUtils.isEmpty(selmans)) {
            String[] uuids = selmans.split(",");
            for (String uuid : uuids) {
                // Same rule as addGroupChatIntent: roster friends are added, and so is the user's
                // own uid through the preference fallback.
                RosterElementEntity info = MyApplication.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uuid);
                if (info != null) {
                    UserBean userBean = new UserBean();
                    userBean.setId(info.getUser_uid());
                    userBean.setFullName(info.getNickname());
                    SelManDataUtils.getInstance().getSelMans().add(userBean);
                }else {
                    // Own-uid fallback, which applies to selMans only.
                    if(PrefUtils.getString(context, "__uid__", "").equals(uuid)){
                        UserBean userBean = new UserBean();
                        userBean.setId(PrefUtils.getString(context, "__uid__", ""));
                        userBean.setFullName(PrefUtils.getString(context, "__nickname__", ""));
                        SelManDataUtils.getInstance().getSelMans().add(userBean);
                    }
                }
            }
        }
        // For this list only roster friends are added. An own uid missing from the roster is
        // dropped here even though the same uid would be kept in selMans.
        SelManDataUtils.getInstance().getFinalIds().clear();
        if (!StringUtils.isEmpty(finalIds)) {
            String[] uuids = finalIds.split(",");
            for (String uuid : uuids) {
                // Unknown uids are skipped without any error.
                RosterElementEntity info = MyApplication.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uuid);
                if (info != null) {
                    UserBean userBean = new UserBean();
                    userBean.setId(info.getUser_uid());
                    userBean.setFullName(info.getNickname());
                    SelManDataUtils.getInstance().getFinalIds().add(userBean);
                }
            }
        }
        return intent;
    }

    /**
     * Mode 3 only clears selMans and leaves finalIds as an earlier call left it.
     */
    public static Intent getSingleMansIntent(Activity context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        // Mode 3 is written before the clear; the order does not matter because both steps change
        // only the singleton.
        SelManDataUtils.getInstance().setSelType(3);
        SelManDataUtils.getInstance().getSelMans().clear();
        return intent;
    }

    /**
     * Mode 4. Like mode 3, it clears selMans and puts nothing into the Intent.
     */
    public static Intent zfSingleMansIntent(Activity context, String uid) {
        Intent intent = new Intent(context, ContactsActivity.class);
        // The uid argument is neither written into the Intent nor into the singleton.
        SelManDataUtils.getInstance().setSelType(4);
        SelManDataUtils.getInstance().getSelMans().clear();
        return intent;
    }

    /**
     * Plain Intents with no extras for the search, find friend and invite pages, down to the
     * single-argument invite overload.
     */
    public static Intent createSearchIntent(Activity context) {
        Intent intent = new Intent(context, SearchActivity.class);
        return intent;
    }

    public static Intent createFindFriendIntent(Activity context) {
        Intent intent = new Intent(context, FindFriendFormActivity.class);
        return intent;
    }

    public static Intent createInviteFriendIntent(Activity context) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        return intent;
    }

    /**
     * Adds the target mail under "__sendToMail__", which parseInviteFriendIntent reads.
     */
    public static Intent createInviteFriendIntent(Activity context, String mail) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("__sendToMail__", mail);
        return intent;
    }

    /**
     * Returns null for an Intent built by the one-argument overload, since that one writes no
     * mail.
     */
    public static String parseInviteFriendIntent(Intent callerIntent) {

        return callerIntent.getStringExtra("__sendToMail__");
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////// “聊天”页面的Intent
    /** 创建“聊天”页面的Intent */
    public static Intent createChatIntent(Context context, String userUid, String nickname) {
        // Defaults to no incoming voice call and a call time of 0.
        return IntentFactory.createChatIntent(context, userUid, nickname, false, 0);
    }

    /** 创建“聊天”页面的Intent */
    public static Intent createChatIntent(Context context, String userUid, String nickname, boolean isVoiceCalling, long startupRealTimeVoiceBeCallingTime) {
        // CLEAR_TOP here means opening a chat already present in the task closes the screens above
        // it and reuses the chat's place in the stack.
        Intent i = new Intent(context, MyChatActivity.class);
        i.putExtra("__selected$friend__", userUid);
        i.putExtra("__selected$nickname__", nickname);
        i.putExtra("__startupRealTimeVoiceBeCallingForInit__", isVoiceCalling);
        i.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTime);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /** 解析“聊天”页面的Intent */
    public static ArrayList parseChatIntent(Intent callerIntent) {
        // The slot order differs from the put order: [uid, isVoiceCalling, callTime, nickname].
        // Example: createChatIntent(ctx, "u1", "Ann") parses to ["u1", false, 0L, "Ann"], so the
        // nickname is at index 3.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__selected$friend__"));
        retArray.add(callerIntent.getBooleanExtra("__startupRealTimeVoiceBeCallingForInit__", false));
        retArray.add(callerIntent.getLongExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0));
        // The nickname is read last and placed after the two call values.
        retArray.add(callerIntent.getSerializableExtra("__selected$nickname__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “注册”页面的Intent
    public static Intent createRegisterIntent(Activity context) {
        // No extras; the registration screen starts empty.
        Intent intent = new Intent(context, RegisterActivity.class);
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “注册成功”页面的Intent
    public static Intent createRegisterSuccessIntent(Activity context, UserRegisterDTO user) {
        // The registration result travels as a Serializable extra under "__UserRegisterDTO__".
        Intent intent = new Intent(context, RegisterSuccessActivity.class);
        intent.putExtra("__UserRegisterDTO__", user);
        return intent;
    }

    /** 解析【注册成功】页面的Intent，并返回注册成功的用户信息 */
    public static UserRegisterDTO parseRegisterSuccessIntent(Intent callerIntent) {
        // The cast assumes the extra holds a UserRegisterDTO. An absent key gives null.
        return (UserRegisterDTO) callerIntent.getSerializableExtra("__UserRegisterDTO__");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “登陆”页面的Intent
    public static Intent createLoginIntent(Context context) {
        // 进入登陆界面前重新初始化IM SDK
        MyApplication.getInstance(context).getIMClientManager().initMobileIMSDK();

        // The IM SDK is re-initialised by the call above before this Intent is built, so merely
        // creating a login Intent has that side effect.
        Intent intent = new Intent(context, LoginActivity.class);

        return intent;
    }

    /** 创建“登陆”页面的Intent */
    public static Intent createLoginIntent(Activity context, String loginUidOrEmail, String loginPassword) {
        // This overload does not re-initialise the IM SDK; it only pre-fills the uid or email and
        // the password.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("__loginUidOrEmail__", loginUidOrEmail);
        intent.putExtra("__loginPassword__", loginPassword);
        return intent;
    }

    /** 解析“登陆”页面的Intent */
    public static ArrayList parseLoginFormIntent(Intent callerIntent) {
        // Returns [uidOrEmail, password] as Objects, each null when the extra is absent.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__loginUidOrEmail__"));
        retArray.add(callerIntent.getSerializableExtra("__loginPassword__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “查找宠友结果”页面的Intent
    /** 创建“查找宠友结果”页面的Intent */
    public static Intent createFindListFormIntent(Activity context, ArrayList<RosterElementEntity> rosterList) {

        // Same target page as createFriendInfoListIntent, but the list goes under
        // "__rosterList__".
        Intent intent = new Intent(context, FindFriendResultActivity.class);
        intent.putExtra("__rosterList__", rosterList);
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// 跳转到WEB页面的Intent
    /** 创建【跳转到WEB页面】的Intent */
    public static Intent createCommonWebActivityIntent(Activity context, String url) {
        // The key comes from WebViewActivity itself, so both sides use one constant.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEB_URL, url);
        return intent;
    }

    public static String parseCommonWebIntent(Intent callerIntent) {
        // Returns null when no URL was set.
        return callerIntent.getStringExtra(WebViewActivity.WEB_URL);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “礼物贡献名单”页面的Intent
    /** 创建“礼物贡献名单”页面的Intent */
    public static Intent createGiftHistoryIntent(Activity context, String local_uid, String gift_ident) {
        // Two String extras, the local uid and the gift identifier, read back in that order.
        Intent i = new Intent(context, GiftsHistoryActivity.class);
        i.putExtra("__local_uid__", local_uid);
        i.putExtra("__gift_ident__", gift_ident);
        return i;
    }
    /** 解析“礼物贡献名单”页面的Intent */
    public static ArrayList parseGiftHistoryIntent(Intent callerIntent) {
        // Returns [localUid, giftIdent].
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getStringExtra("__local_uid__"));
        retArray.add(callerIntent.getStringExtra("__gift_ident__"));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “文件查看”页面的Intent
    /** 创建“文件查看”页面的Intent */
    public static Intent createBigFileViewerIntent(Context context, String fileName,
                                                   String fileSavePath, String fileMd5, long fileLength, boolean addAsFileHistroy) {
        // The save path is stored under "__fileDir__" and the MD5 under "__fileMd5__". The parse
        // method returns them in the same order they are put.
        Intent i = new Intent(context, BigFileViewerActivity.class);
        i.putExtra("__fileName__", fileName);
        i.putExtra("__fileDir__", fileSavePath);
        i.putExtra("__fileMd5__", fileMd5);
        i.putExtra("__fileLength__", fileLength);
        // The last argument, addAsFileHistroy, is stored under "__canDownload__", and the parse
        // side returns that boolean as slot 4.
        i.putExtra("__canDownload__", addAsFileHistroy);
        return i;
    }
    /** 解析“文件查看”页面的Intent */
    public static ArrayList parseBigFileViewerIntent(Intent callerIntent) {
        // Returns [fileName, fileDir, fileMd5, fileLength, canDownload].
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__fileName__"));
        retArray.add(callerIntent.getSerializableExtra("__fileDir__"));
        retArray.add(callerIntent.getSerializableExtra("__fileMd5__"));
        // A missing length reads as 0L and a missing flag as false.
        retArray.add(callerIntent.getLongExtra("__fileLength__", 0));
        retArray.add(callerIntent.getBooleanExtra("__canDownload__", false));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “群成员列表及删除（管理员）”页面的Intent
    /** 创建“群成员列表及删除（管理员）”页面的Intent */
    public static Intent createGroupMemberActivityIntent(Context context, int usedFor, String gidForInit,
                                                         boolean isGroupOwnerForInit) {
        // Three extras, read back by parseGroupMemberActivityIntent as [usedFor, gid,
        // isGroupOwner].
        Intent i = new Intent(context, GroupMemberActivity.class);
        i.putExtra("__usedFor__", usedFor);
        i.putExtra("__gid__", gidForInit);
        i.putExtra("__isGroupOwner__", isGroupOwnerForInit);
        return i;
    }
    /** 解析“群成员列表及删除（管理员）”页面的Intent */
    public static ArrayList parseGroupMemberActivityIntent(Intent callerIntent) {
        // Also the layout an Intent from createMyGroupChatIntent parses to: [0, null, true].
        ArrayList retArray = new ArrayList();

        // A missing usedFor reads as -1, which differs from the 0 that createMyGroupChatIntent
        // sends.
        retArray.add(callerIntent.getIntExtra("__usedFor__", -1));
        retArray.add(callerIntent.getStringExtra("__gid__"));
        retArray.add(callerIntent.getBooleanExtra("__isGroupOwner__", false));

        return retArray;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// “创建或编辑群信息”页面的Intent
    /** 创建“创建或编辑群信息”页面的Intent */
    public static Intent createGroupInfoIntent(Context context, GroupEntity groupEntity) {
        // The group entity is read back with getSerializableExtra, so GroupEntity must be
        // Serializable. A null entity simply parses back as null.
        Intent i = new Intent(context, GroupInfoActivity.class);
        i.putExtra("__groupInfo__", groupEntity);
        return i;
    }
    /** 解析“创建或编辑群信息”页面的Intent */
    public static ArrayList parseGroupInfoIntent(Intent callerIntent) {
        // Single slot with the group entity as an Object.
        ArrayList retArray = new ArrayList();

        retArray.add(callerIntent.getSerializableExtra("__groupInfo__"));

        return retArray;
    }

    /**
     * One boolean extra, "__isDep__", written under that exact name.
     */
    public static Intent createPatienterActivityIntent(Context context, boolean isDep) {
        Intent i = new Intent(context, PatienterListActivity.class);
        i.putExtra("__isDep__", isDep);
        return i;
    }

    public static Intent createTagsActivityIntent(Context context) {
        Intent i = new Intent(context, TagsActivity.class);
        return i;
    }

    public static Intent createTagsSelActivityIntent(Context context, String patienterUid,
                                                     List<TagBean> tagBeans) {
        // The same activity as createTagsActivityIntent. "selTag" true switches it to selection,
        // with patienterUid sent under "empid" and the current tags under "haveData".
        Intent i = new Intent(context, TagsActivity.class);
        // Key names here are plain strings with no underscores and must match what TagsActivity
        // reads.
        i.putExtra("selTag", true);
        i.putExtra("empid", patienterUid);
        // The cast runs when this line executes. A List that does not implement Serializable
        // throws ClassCastException here, while an ArrayList passes.
        i.putExtra("haveData", (Serializable) tagBeans);
        return i;
    }

    /**
     * The tag travels whole under "TAG_DATA", so TagBean must be something putExtra accepts, such
     * as Serializable or Parcelable.
     */
    public static Intent createTagDetailActivityIntent(Context context, TagBean tagBean) {
        Intent i = new Intent(context, TagDetailActivity.class);
        i.putExtra("TAG_DATA", tagBean);
        return i;
    }

    /**
     * The department id and name go under "PARA_DEPID" and "PARA_DEPNAME"; either may be null.
     */
    public static Intent createDepsActivityIntent(Context context, String id, String depName) {
        Intent i = new Intent(context, DepListActivity.class);
        i.putExtra("PARA_DEPID", id);
        i.putExtra("PARA_DEPNAME", depName);
        return i;
    }

    /**
     * The branch id and name go under "PARA_BRANCHID" and "PARA_BRANCHNAME", the same shape as the
     * department page.
     */
    public static Intent creatBranchActivityIntent(Context context, String id, String branchName) {
        Intent i = new Intent(context, BranchListActivity.class);
        i.putExtra("PARA_BRANCHID", id);
        i.putExtra("PARA_BRANCHNAME", branchName);
        return i;
    }
}
