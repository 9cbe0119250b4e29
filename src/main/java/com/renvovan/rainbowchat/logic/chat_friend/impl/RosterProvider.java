/*
 * Holds the in-memory friend roster as one ArrayListObservable and offers insert-or-replace,
 * removal, lookup by UID, counting and refresh from the server. A refresh goes from
 * getRosterDatasFromServer through HttpRestHelper parsing into putFriends, either blocking the
 * caller (refreshRosterSync) or through RefreshRosterAsyncTask (refreshRosterAsync). All lookups
 * scan the list in order and compare UIDs with equals, so the first match wins. getRosterData
 * hands out the same list object that this class mutates.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshRosterAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

public class RosterProvider {
	private static final String TAG = RosterProvider.class.getSimpleName();
	
	/**
	 * The single list that every method here reads and changes.
	 */
	private ArrayListObservable<RosterElementEntity> rosterData = new ArrayListObservable<RosterElementEntity>();

	/**
	 * 往好友列表的指定位置放入一个好友。
	 * 
	 * @param index 好友列表的位置下标（如果好友列表中已存在该好友，则插入到其已有位置处）
	 * @param friend 要放入的好友
	 */
	public void putFriend(int index, RosterElementEntity friend)
	{
		// A friend already listed is replaced at its current index instead of going to the given one.
		if(isUserInRoster(friend.getUser_uid())) {
			// Replacement in place: if the friend sits at index 2, the new entry is inserted at 2
			// and the old one moves to 3. getIndex then finds the new entry first at 2, so
			// position 2 + 1 = 3 is the old one that gets removed.
			rosterData.add(this.getIndex(friend.getUser_uid()), friend);
			rosterData.remove(this.getIndex(friend.getUser_uid()) + 1, false);
		} else {
			// A UID not yet listed is inserted at the requested index, which must be a valid
			// insertion position in the list.
			rosterData.add(index, friend);
		}
	}
	
	/** 
	 * 往好友列表中新加入一个好友，默认情况是放到列表的第一个位置。 
	 *
	 * @param friend 要放入的好友
	 */
	public void putFriend(RosterElementEntity friend) {
		// New friends go to the front of the list.
		putFriend(0, friend);
	}
	
	public void putFriends(ArrayList<RosterElementEntity> friends) {
		// The list is handed over with false as the flag, and then a single explicit notification
		// follows, carrying the last element. An empty list sends no notification.
		rosterData.putDataList(friends, false);
			
		// notify the observer
		if (rosterData.getDataList().size() > 0)
			rosterData.notifyObserver(rosterData.get(rosterData.getDataList().size() - 1));
	}
	
	/**
	 * 从好友列表中删除指定位置的好友，删除后会触发通知。
	 * 
	 * 如需删除时不触发通知，请调用另一个重载版本：{@link #remove(int, boolean)} 。
	 */
	public boolean remove(int index)
	{
		return remove(index, true);
	}
	
	/**
	 * 从好友列表中删除指定位置的好友。
	 * 
	 * @param shouldNotify 为true则删除后会触发一条通知
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean remove(int index, boolean shouldNotify)
	{
		// A null result from the list's remove is treated as failure.
		RosterElementEntity user = rosterData.remove(index, shouldNotify);
		return user != null;
	}
	
	/**
	 * 从服务器获取好友列表，并同步到内存中
	 * @param context
	 * @return 成功返回true，否则返回false
	 */
	public boolean refreshRosterSync(Context context)
	{
		// 成功先标识先置为true
		boolean rs = true;
		
		// 通过Http协议从服务器获取好友列表
		DataFromServer dfs = getRosterDatasFromServer(context);
		// A null response or one that is not successful stops the refresh, and the in-memory list
		// is left untouched.
		if(dfs == null || !dfs.isSuccess()) rs = false;

		// 如果获取用户好友列表数据成功
		if(rs) {
			// The return value is cast to String and treated as the JSON roster text.
			Log.e("获取好友列表",(String)dfs.getReturnValue());

			// 从服务器返回的JSON中解析出好友数据
			ArrayList<RosterElementEntity> rosterDataFromServer = HttpRestHelper.parseGetRosterFromServer((String)dfs.getReturnValue());
			// 将用户数据放入内存中以便UI使用
			this.putFriends(rosterDataFromServer);
		}
		
		return rs;
	}

	/**
	 * 从服务器获取好友列表并异步更新到内存中（不阻塞调用方）。
	 * @param context
	 * @see #refreshRosterSync(Context)
	 */
	public void refreshRosterAsync(Context context)
	{
		(new RefreshRosterAsyncTask(context)
		{
			@Override
			protected void postData(ArrayList<RosterElementEntity> data)
			{
				// Runs with the parsed roster once the background fetch finishes, going through
				// the same putFriends path as the blocking refresh.
				putFriends(data);
			}
		}).execute();
	}
	
	/**
	 * 获取“我”的好友列表数据（直接返回内存中数据对象）。
	 * 
	 * @param context
	 * @param refreshFromServer 当为true时本方法将内部将阻塞方式调用{@link #refreshRosterSync(Context)}方法以便更新内存中的数据，否则不主动更新
	 * @return 返回内存中的数据对象
	 * @see #refreshRosterSync(Context)
	 * @see #refreshRosterAsync(Context)
	 */
	public ArrayListObservable<RosterElementEntity> getRosterData(Context context, boolean refreshFromServer)
	{
		// With true, the caller blocks on the network refresh, and the refresh's success result is
		// discarded.
		if (refreshFromServer)
			this.refreshRosterSync(context);
		return this.rosterData;
	}
	
	/**
	 * 根据好友User_id获得好友信息。
	 * 
	 * @param user_id 好友userid
	 * @return 如果该用户在好友列表中则返回其用户信息，否则返回null
	 */
	public RosterElementEntity getFriendInfoByUserId(String user_id)
	{
		return getFriendInfoByUid(user_id);
	}

	/**
	 * 根据好友UID获得好友信息。
	 * 
	 * @param uid 好友uid
	 * @return 如果该用户在好友列表中则返回其用户信息，否则返回null
	 */
	public RosterElementEntity getFriendInfoByUid(String uid){
		if(this.rosterData != null){
			for(RosterElementEntity tmp : this.rosterData.getDataList()){
				// A null uid never equals a listed UID, so the lookup returns null.
				if(tmp.getUser_uid().equals(uid))
					return tmp;
			}
		}
		return null;
	}

	/**
	 * 如果好友列表中存在该uid则返回true，否则false。
	 *
	 * @param uid
	 */
	public boolean isUserInRoster(String uid)
	{
		if(this.rosterData != null)
		{
			for(RosterElementEntity tmp : this.rosterData.getDataList())
			{
				if(tmp.getUser_uid().equals(uid))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the position of the first entry whose UID matches, or -1 when there is none.
	 */
	public int getIndex(String uid){
		if(this.rosterData != null) {
			for(int i=0; i<rosterData.getDataList().size(); i++){
				if(this.rosterData.get(i).getUser_uid().equals(uid)){
					return i;
				}
			}
		}
		return -1;
	}

	public int getIndex(RosterElementEntity ree)	{
		return getIndex(ree.getUser_uid());
	}

	/** 
	 * 返回好友列表中共有多少“在线”的好友。
	 * 
	 * @return 返回好友列表中共有多少“在线”好友
	 */
	public int onlineCount()
	{
		// Counts the entries whose isOnline is true; an empty roster gives 0.
		int r = 0;
		
		if(this.rosterData != null) {
			for(RosterElementEntity re : this.rosterData.getDataList()) {
				if(re.isOnline()) {
					r++;
				}
			}
		}
		
		return r;
	}
	
	/**
	 * 返回好友列表中共有多少个好友（而不论在线状态）。
	 * 
	 * @return 返回好友列表中共有多少个好友
	 */
	public int size()
	{
		return this.rosterData.getDataList().size();
	}
	
	/**
	 * 将好友列表中的所有好友状态变为“exit（离线）”状态。
	 */
	public void offlineAll()
	{
		if(this.rosterData != null) {
			for(RosterElementEntity re : this.rosterData.getDataList()) {
				// Entries are changed in place and no notification is sent from here.
				re.offline();
			}
		}
	}
	
	/** 
	 * 通过Http连接从服务器获取好友列表信息.
	 * 注意：本方法要尽量精简代码，不处理任何其他资源内存中的数据，专注于从服务器取数据库中的好友列表数据
	 * 
	 * @return 服务器信息Entity
	 */
	public static DataFromServer getRosterDatasFromServer(Context context) {
		// 从本地内存中取my用户信息
		if (MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null){
			// 系统级错误警告对话框
			ToolKits.fetalErrorAlert(context);
			// Without local user info, a fatal-error alert is shown and a default failed result is
			// returned without any HTTP call.
			return DataFromServer.createDefaultFailed();
		}
		Log.e("获取用户好友列表接口调用","获取用户好友列表接口调用");
		// The request is keyed by the local user's UID.
		return HttpRestHelper.submitGetRosterToServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
	}
}
