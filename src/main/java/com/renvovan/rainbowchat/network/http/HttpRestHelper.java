/*
 * Wraps every chat-server REST call as a synchronous form POST to HTTP_COMMON_CONTROLLER_URL +
 * "rest/" + operation name and turns the JSON reply into a DataFromServer. Each submitX method
 * only maps its arguments onto alternating name/value form fields for the shared post method. The
 * matching parseX method turns the string returnValue into DTOs with Gson, or with fastjson for
 * big-file info. A caller runs submitX off the UI thread, checks isSuccess, and only then passes
 * getReturnValue to the parser. All state is the static client and Gson, shared by every call.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.eva.framework.dto.DataFromServer;
import com.eva.framework.dto.LoginInfo2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与聊天服务端的HTTP REST接口交互（同步调用，请在后台线程中调用submit方法）。
 * <p>
 * 请求：POST HTTP_COMMON_CONTROLLER_URL + "rest/" + 接口名，表单参数；
 * 应答：{"success":true/false,"returnValue":...}，包装成DataFromServer返回，
 * 网络错误时返回success=false的DataFromServer（不抛异常）。
 */
public class HttpRestHelper
{
	private static final String TAG = HttpRestHelper.class.getSimpleName();

	/**
	 * One client is shared by all calls so connections are reused; each call runs with execute(),
	 * blocking the calling thread until the reply arrives.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Used both to build the members field and by every Gson-based parse method; Gson instances
	 * can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	/**
	 * 提交一次REST请求。
	 *
	 * @param op 接口名
	 * @param params 参数名与参数值依次交替
	 */
	private static DataFromServer post(String op, String... params)
	{
		// Created before the try so every exit path returns a DataFromServer: HTTP error, bad JSON
		// or network exception never throws to the caller.
		DataFromServer dfs = new DataFromServer();
		try
		{
			FormBody.Builder form = new FormBody.Builder();
			// Pairs are read two at a time and a trailing unpaired value is ignored, e.g.
			// ("a","1","b") adds only a=1; a null value is sent as an empty string.
			for(int i = 0; i + 1 < params.length; i += 2)
				form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
			Request request = new Request.Builder()
					.url(MyApplication.HTTP_COMMON_CONTROLLER_URL + "rest/" + op)
					.post(form.build())
					.build();
			Response response = client.newCall(request).execute();
			try
			{
				// The body is read before the status check so it is consumed in every case, and
				// the finally below closes the response even if reading or parsing throws.
				String body = response.body().string();
				// On a non-2xx status the body is ignored and returnValue holds only the status
				// text, e.g. "HTTP 500" with success false.
				if(!response.isSuccessful())
				{
					dfs.setSuccess(false);
					dfs.setReturnValue("HTTP " + response.code());
					return dfs;
				}
				// A body that is not a JSON object makes this throw, and the catch below reports
				// it as success false with the exception message.
				JsonObject jo = new JsonParser().parse(body).getAsJsonObject();
				JsonElement rv = jo.get("returnValue");
				// A reply without a "success" field counts as failed even if it carries a
				// returnValue.
				dfs.setSuccess(jo.has("success") && jo.get("success").getAsBoolean());
				// Primitives are unquoted, so "1" comes back as 1 rather than "1"; objects and
				// arrays are re-serialized to JSON text for the parse methods; an absent or
				// JSON-null value gives null.
				dfs.setReturnValue(rv == null || rv.isJsonNull() ? null
						: (rv.isJsonPrimitive() ? rv.getAsString() : rv.toString()));
			}
			finally
			{
				response.close();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "【REST】" + op + "请求失败：" + e.getMessage());
			dfs.setSuccess(false);
			// returnValue then holds the exception message, which may itself be null.
			dfs.setReturnValue(e.getMessage());
		}
		return dfs;
	}

	/** 群成员列表转成[[uid,昵称],..]的JSON文本 */
	private static String membersToJson(ArrayList<GroupMemberEntity> members)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// A null member list yields "[]", so the members form field is always valid JSON.
		if(members != null)
		{
			for(GroupMemberEntity m : members)
				rows.add(new String[]{m.getUser_uid(), m.getNickname()});
		}
		// Each member becomes a two-element array, e.g. uid "u1" and nickname "n1" give
		// [["u1","n1"]].
		return gson.toJson(rows);
	}

	//------------------------------------------------------------------------------ 登陆、注册、版本
	/** 登陆认证，returnValue为{"update_info":..,"authed_info":..}（用户名或密码错误时无authed_info） */
	public static DataFromServer submitLoginToServer(LoginInfo2 li)
	{
		// The whole reply object is returned; the caller must pick out authed_info before calling
		// parseLoginFromServer.
		return post("login"
				, "loginName", li.getLoginName()
				, "loginPsw", li.getLoginPsw()
				, "clientVersion", li.getClientVersion()
				, "deviceInfo", li.getDeviceInfo()
				, "osType", li.getOsType());
	}

	/** 解析登陆返回的authed_info */
	public static RosterElementEntity parseLoginFromServer(String authedInfoJson)
	{
		// Expects only the authed_info JSON text, not the full returnValue returned by
		// submitLoginToServer.
		return gson.fromJson(authedInfoJson, RosterElementEntity.class);
	}

	/** 检查版本更新 */
	public static DataFromServer submitCheckUpdateToServer(String clientVersion)
	{
		return post("check_update", "clientVersion", clientVersion);
	}

	public static AutoUpdateInfoFromServer parseCheckUpdateFromServer(String json)
	{
		return gson.fromJson(json, AutoUpdateInfoFromServer.class);
	}

	/** 注册新用户，returnValue为新用户的RosterElementEntity（被拒绝时为null） */
	public static DataFromServer submitRegisterToServer(UserRegisterDTO u)
	{
		return post("register"
				, "user_mail", u.getUser_mail()
				, "nickname", u.getNickname()
				, "user_psw", u.getUser_psw()
				, "user_sex", u.getUser_sex());
	}

	//------------------------------------------------------------------------------ 好友、用户
	/** 获取好友列表 */
	public static DataFromServer submitGetRosterToServer(String localUid)
	{
		return post("roster", "user_uid", localUid);
	}

	public static ArrayList<RosterElementEntity> parseGetRosterFromServer(String json)
	{
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// RosterElementEntity items and not maps; a null string gives null.
		return gson.fromJson(json, new TypeToken<ArrayList<RosterElementEntity>>(){}.getType());
	}

	/** 按邮箱（useMail为true）或uid查询用户信息，未找到时returnValue为null */
	public static DataFromServer submitGetFriendInfoToServer(boolean useMail, String mail, String uid)
	{
		// Both the mail and the uid are always sent and the flag selects one; a null mail or uid
		// arrives as an empty string.
		return post("friend_info"
				, "use_mail", useMail ? "1" : "0"
				, "user_mail", mail
				, "user_uid", uid);
	}

	public static RosterElementEntity parseGetFriendInfoFromServer(String json)
	{
		return gson.fromJson(json, RosterElementEntity.class);
	}

	/** 随机查找用户：isMale、isOnline为"1"/"0"，"-1"表示不限 */
	public static DataFromServer submitGetRandomFindFriendsToServer(String localUid, String isMale, String isOnline)
	{
		return post("random_friends"
				, "user_uid", localUid
				, "is_male", isMale
				, "is_online", isOnline);
	}

	public static ArrayList<RosterElementEntity> parseGetRandomFindFriendsFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<RosterElementEntity>>(){}.getType());
	}

	/** 获取待处理的加好友请求，returnValue为[RosterElementEntity]（用parseGetRosterFromServer解析） */
	public static DataFromServer submitGetFriendRequestsToServer(String localUid)
	{
		return post("friend_requests", "user_uid", localUid);
	}

	/** 修改昵称和性别，成功返回"1" */
	public static DataFromServer submitUserBaseInfoModifiyToServer(String nickname, String sex, String uid)
	{
		return post("user_base_modify"
				, "nickname", nickname
				, "user_sex", sex
				, "user_uid", uid);
	}

	/** 修改个性签名，成功返回"1" */
	public static DataFromServer submitUserWhatsUpModifiyToServer(String whatsUp, String uid)
	{
		return post("user_whatsup_modify"
				, "whats_up", whatsUp
				, "user_uid", uid);
	}

	/** 修改其它说明，成功返回"1" */
	public static DataFromServer submitUserOtherCaptionModifiyToServer(String userDesc, String uid)
	{
		return post("user_caption_modify"
				, "user_desc", userDesc
				, "user_uid", uid);
	}

	/** 修改密码，成功返回"1"，原密码错误返回"2" */
	public static DataFromServer submitUserPasswordModifiyToServer(String oldPsw, String newPsw, String uid)
	{
		return post("user_psw_modify"
				, "old_psw", oldPsw
				, "new_psw", newPsw
				, "user_uid", uid);
	}

	/** 获取个人相册照片数和个人语音数，returnValue为{"photos":n,"voices":n} */
	public static DataFromServer submitGetPhotosAndVoicesCountToServer(String uid)
	{
		return post("photos_voices_count", "user_uid", uid);
	}

	/** 获取个人相册照片（resType为"0"）或个人语音介绍（"1"）列表，returnValue为[{"file_name":..,"file_size":..,"upload_time":..}]（新的在前） */
	public static DataFromServer submitGetProfileFilesToServer(String uid, String resType)
	{
		return post("profile_files"
				, "user_uid", uid
				, "res_type", resType);
	}

	/** 删除个人相册照片（resType为"0"）或个人语音介绍（"1"），成功返回"1" */
	public static DataFromServer submitDeleteProfileFileToServer(String uid, String resType, String fileName)
	{
		return post("profile_file_delete"
				, "user_uid", uid
				, "res_type", resType
				, "file_name", fileName);
	}

	//------------------------------------------------------------------------------ 群组
	/** 获取我的群列表 */
	public static DataFromServer submitGetMyGroupsToServer(String localUid)
	{
		return post("group_list", "user_uid", localUid);
	}

	public static ArrayList<GroupEntity> parseGetMyGroupsFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<GroupEntity>>(){}.getType());
	}

	/** 获取群信息（imIsInGroup表示myUid是否为群成员），群不存在时returnValue为null */
	public static DataFromServer submitGetGroupInfoToServer(String gid, String myUid)
	{
		return post("group_info"
				, "g_id", gid
				, "user_uid", myUid);
	}

	public static GroupEntity parseGetGroupInfoFromServer(String json)
	{
		return gson.fromJson(json, GroupEntity.class);
	}

	/** 获取群成员列表 */
	public static DataFromServer submitGetGroupMembersListFromServer(String gid)
	{
		return post("group_members", "g_id", gid);
	}

	public static ArrayList<GroupMemberEntity> parseGetGroupMembersListFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<GroupMemberEntity>>(){}.getType());
	}

	/** 建群，returnValue为新群的GroupEntity（用parseGetGroupInfoFromServer解析） */
	public static DataFromServer submitCreateGroupToServer(String ownerUid, String ownerNick, ArrayList<GroupMemberEntity> members)
	{
		return post("group_create"
				, "owner_uid", ownerUid
				, "owner_nick", ownerNick
				, "members", membersToJson(members));
	}

	/** 邀请入群，成功返回"1" */
	public static DataFromServer submitInviteGroupMembersToServer(String inviterUid, String inviterNick, String gid, ArrayList<GroupMemberEntity> members)
	{
		return post("group_invite"
				, "inviter_uid", inviterUid
				, "inviter_nick", inviterNick
				, "g_id", gid
				, "members", membersToJson(members));
	}

	/** 修改群名称，成功返回"1" */
	public static DataFromServer submitGroupNameModifiyToServer(String groupName, String gid, String updUid, String updNick)
	{
		return post("group_name_modify"
				, "g_name", groupName
				, "g_id", gid
				, "upd_uid", updUid
				, "upd_nick", updNick);
	}

	/** 修改我在本群的昵称，成功返回"1" */
	public static DataFromServer submitGroupNickNameModifiyToServer(String nickNameInGroup, String gid, String uid)
	{
		return post("group_nick_modify"
				, "nickname_ingroup", nickNameInGroup
				, "g_id", gid
				, "user_uid", uid);
	}

	/** 修改群公告，成功返回"1"，不是群主返回"2" */
	public static DataFromServer submitGroupNoticeModifiyToServer(String notice, String updUid, String gid)
	{
		return post("group_notice_modify"
				, "g_notice", notice
				, "upd_uid", updUid
				, "g_id", gid);
	}

	/** 退群或删除群成员，members每行为[群id,uid,昵称]，成功返回"1" */
	public static DataFromServer submitDeleteOrQuitGroupToServer(String updUid, String updNick, String gid, String gname, ArrayList<ArrayList> members)
	{
		return post("group_quit_or_remove"
				, "upd_uid", updUid
				, "upd_nick", updNick
				, "g_id", gid
				, "g_name", gname
				, "members", gson.toJson(members));
	}

	/** 解散群，成功返回"1"，不是群主返回"2" */
	public static DataFromServer submitDismissGroupToServer(String ownerUid, String ownerNick, String gid, String gname)
	{
		return post("group_dismiss"
				, "owner_uid", ownerUid
				, "owner_nick", ownerNick
				, "g_id", gid
				, "g_name", gname);
	}

	/** 转让群，成功返回"1"，不是群主返回"2" */
	public static DataFromServer submitTransferGroupToServer(String gid, String ownerUid, String newOwnerUid)
	{
		return post("group_transfer"
				, "g_id", gid
				, "owner_uid", ownerUid
				, "new_owner_uid", newOwnerUid);
	}

	//------------------------------------------------------------------------------ 离线消息、大文件
	/** 获取离线消息（取走后服务端即删除），lastMessageId可为null */
	public static DataFromServer submitGetOfflineChatMessagesToServer(String localUid, String lastMessageId)
	{
		// A null lastMessageId is sent as an empty string by post.
		return post("offline_msgs"
				, "user_uid", localUid
				, "last_msg_id", lastMessageId);
	}

	public static ArrayList<OfflineMsgDTO> parseGetOfflineChatMessagesFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<OfflineMsgDTO>>(){}.getType());
	}

	/** 查询大文件的断点续传信息，returnValue为{"retCode":..,"chunkCount":..} */
	public static DataFromServer queryBigFileInfoFromServer(String fileMd5, String localUid)
	{
		return post("bigfile_info"
				, "file_md5", fileMd5
				, "user_uid", localUid);
	}

	public static JSONObject parseBigFileInfoFromServer(String json)
	{
		// Uses fastjson rather than Gson, so the caller reads retCode and chunkCount from a
		// JSONObject.
		return JSONObject.parseObject(json);
	}

	//------------------------------------------------------------------------------ 礼物
	/** 获取礼物目录，returnValue为[Gift] */
	public static DataFromServer submitGetGiftsMetaToServer()
	{
		// No parameters, so the form body is empty.
		return post("gifts_meta");
	}

	public static ArrayList<Gift> parseGetGiftsMetaFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<Gift>>(){}.getType());
	}

	/** 获取用户的礼物包，returnValue为[GiftInPackageMeta] */
	public static DataFromServer submitGetGiftsPackageToServer(String uid)
	{
		return post("gifts_package", "user_uid", uid);
	}

	public static ArrayList<GiftInPackageMeta> parseGetGiftsPackageFromServer(String json)
	{
		return gson.fromJson(json, new TypeToken<ArrayList<GiftInPackageMeta>>(){}.getType());
	}

	/** 从礼物包中送出一个礼物，成功返回"1"（送出方减一、接收方加一），礼物包中没有该礼物返回"2" */
	public static DataFromServer submitSendGiftToServer(String fromUid, String toUid, String giftIdent)
	{
		return post("gift_send"
				, "from_uid", fromUid
				, "to_uid", toUid
				, "gift_ident", giftIdent);
	}

	/** 获取用户收到和送出的礼物记录（giftIdent为空时不限礼物），returnValue为[{from_uid,from_nickname,to_uid,to_nickname,gift_ident,send_time}] */
	public static DataFromServer submitGetGiftsHistoryToServer(String uid, String giftIdent)
	{
		return post("gifts_history"
				, "user_uid", uid
				, "gift_ident", giftIdent);
	}
}
