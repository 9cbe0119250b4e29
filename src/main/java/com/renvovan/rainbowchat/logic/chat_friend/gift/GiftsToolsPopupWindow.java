/*
 * A chat-screen popup with two grids. One is the user's own gift package, where a tap sends that
 * gift to the chat friend. The other is the full catalogue, where a tap asks the friend for that
 * gift. Loading has two stages. loadGiftsData obtains the catalogue and fills the catalogue grid,
 * then calls loadGiftsPackage, which names each package entry through that catalogue and does
 * nothing while the catalogue is missing. The parent activity must forward resume, pause and the
 * history screen's result; parentActive stops any asynchronous result from touching the views once
 * the parent is paused.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面中的礼物工具窗口：上方是自己的礼物包（点击即把该礼物送给好友），
 * 下方是全部礼物（点击即向好友索要该礼物）.
 * <p>
 * 送出礼物时先由服务端从礼物包中扣减（礼物包中没有时不能送出），成功后再发出礼物消息.
 */
public class GiftsToolsPopupWindow extends PopupWindow
{
	/** 打开“礼物记录”界面时使用的requestCode（父Activity在onActivityResult中收到后调用forParentAvtivityResult） */
	public static final int REQUEST_CODE_FOR_GIFTS_HISTORY = 998;

	/** true表示送出或索要礼物后不自动关闭本窗口 */
	private boolean keepShowingAfterSend = false;
	private Activity parentActivity = null;
	/** 聊天好友的uid */
	private String friendUid = null;
	/** 父Activity是否仍处于活动状态（销毁后异步加载的结果不再刷新界面） */
	private boolean parentActive = false;

	private GridView packageGridView = null;
	private GridView allGridView = null;
	private View packageEmptyView = null;

	/** 礼物目录 */
	private GiftsMeta giftsMeta = null;
	/** 自己礼物包中的礼物 */
	private ArrayList<GiftInPackageMeta> giftsInPackage = new ArrayList<GiftInPackageMeta>();

	/**
	 * The true argument makes the popup focusable. It spans the full width and is as tall as its
	 * content.
	 */
	public GiftsToolsPopupWindow(boolean keepShowingAfterSend, Activity parentActivity, String friendUid)
	{
		super(LayoutInflater.from(parentActivity).inflate(R.layout.chatting_gifts_tools_popup, null)
				, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.keepShowingAfterSend = keepShowingAfterSend;
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;

		// The white background, together with setOutsideTouchable, lets a tap outside the popup
		// close it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		initViews(getContentView());
	}

	private void initViews(View v)
	{
		packageGridView = (GridView)v.findViewById(R.id.gifts_tools_popup_packageGrid);
		allGridView = (GridView)v.findViewById(R.id.gifts_tools_popup_allGrid);
		packageEmptyView = v.findViewById(R.id.gifts_tools_popup_packageEmpty);

		v.findViewById(R.id.gifts_tools_popup_closeBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		v.findViewById(R.id.gifts_tools_popup_historyBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Passing null as the gift id opens the history unfiltered. The result code
				// returns through the parent's onActivityResult.
				parentActivity.startActivityForResult(IntentFactory.createGiftHistoryIntent(parentActivity, getLocalUid(), null)
						, REQUEST_CODE_FOR_GIFTS_HISTORY);
			}
		});

		// 点击礼物包中的礼物：送给好友
		packageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes giftsInPackage. That list is always replaced together with
				// the package grid's adapter, so the rows and the list stay aligned.
				doSendGift(giftsInPackage.get(position).getGift_ident());
			}
		});
		// 点击全部礼物中的礼物：向好友索要
		allGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes giftsMeta.getGifts() in the same order the catalogue rows
				// were built. Asking for a gift sends a message directly, with no server check
				// against the package.
				MessageHelper.sendGift$For$GetMessageAsync(parentActivity, friendUid, getFriendNickName()
						, giftsMeta.getGifts().get(position).getGift_ident(), null);
				if(!keepShowingAfterSend)
					dismiss();
			}
		});
	}

	public void forParentResume()
	{
		parentActive = true;
	}

	/**
	 * Pausing also closes the popup, so it never stays open over an inactive screen.
	 */
	public void forParentPause()
	{
		parentActive = false;
		dismiss();
	}

	/**
	 * 从“礼物记录”界面返回后刷新礼物包（其间可能又收到了礼物）.
	 */
	public void forParentAvtivityResult()
	{
		loadGiftsPackage();
	}

	/**
	 * 加载礼物目录，完成后再加载自己的礼物包.
	 */
	public void loadGiftsData()
	{
		GiftsProvider.LoadGiftsMetaAsyncTask lgmat = new GiftsProvider.LoadGiftsMetaAsyncTask(parentActivity);
		// The cached catalogue is passed in so the task can skip the network when it is already
		// loaded. A progress dialog shows by default.
		lgmat.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// The catalogue is stored even when the parent is inactive, so a later
				// loadGiftsPackage call can still use it.
				giftsMeta = (GiftsMeta)data;
				if(!parentActive)
					return;

				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for(Gift g : giftsMeta.getGifts())
					rows.add(row(g.getGift_name(), MessageFormat.format(parentActivity.getString(R.string.gifts_tools_popup_price), g.getPrice())));
				allGridView.setAdapter(createAdapter(rows));

				// The package is loaded only now, because its cells are named through the
				// catalogue just stored.
				loadGiftsPackage();
			}
		});
	}

	/**
	 * 异步加载自己的礼物包并刷新到界面.
	 */
	private void loadGiftsPackage()
	{
		// 礼物目录尚未加载成功时礼物包无从显示（loadGiftsData完成后会再调用本方法）
		if(giftsMeta == null)
			return;

		new DataLoadingAsyncTask<Object, Integer, DataFromServer>(parentActivity, parentActivity.getString(R.string.general_loading))
		{
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				return HttpRestHelper.submitGetGiftsPackageToServer(getLocalUid());
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// Results that arrive after the parent has paused are dropped, and giftsInPackage
				// keeps its old contents.
				if(!parentActive)
					return;

				// giftsInPackage is replaced here, just before the adapter is rebuilt from it.
				// This keeps click positions consistent with what is displayed.
				giftsInPackage = HttpRestHelper.parseGetGiftsPackageFromServer((String)result);
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for(GiftInPackageMeta gip : giftsInPackage)
				{
					Gift g = giftsMeta.getGift(gip.getGift_ident());
					// Example: a package entry with count 3 shows its catalogue name, or its raw
					// id if it is missing from the catalogue, above "x3".
					rows.add(row(g != null ? g.getGift_name() : gip.getGift_ident(), "x" + gip.getGift_count()));
				}
				packageGridView.setAdapter(createAdapter(rows));
				packageEmptyView.setVisibility(giftsInPackage.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * 从自己的礼物包中送出一个礼物：服务端扣减成功后发出礼物消息.
	 */
	private void doSendGift(final String giftIdent)
	{
		new DataLoadingAsyncTask<Object, Integer, DataFromServer>(parentActivity, parentActivity.getString(R.string.general_submitting))
		{
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				return HttpRestHelper.submitSendGiftToServer(getLocalUid(), friendUid, giftIdent);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// The server's reply "1" is the only one treated as success; any other value,
				// including null, takes the failure branch.
				if("1".equals(result))
				{
					// The chat message goes out only after the server has deducted the gift from
					// the package.
					MessageHelper.sendGift$For$SendMessageAsync(parentActivity, friendUid, getFriendNickName(), giftIdent, null);
					// When the popup stays open, the package is reloaded so the reduced count
					// shows up.
					if(keepShowingAfterSend)
						loadGiftsPackage();
					else
						dismiss();
				}
				else
				{
					// 礼物包中已没有该礼物
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.gifts_tools_popup_not_in_package), WidgetUtils.ToastType.WARN);
					// Reloading shows the package as the server now holds it, so the gift that
					// could not be sent no longer appears available.
					loadGiftsPackage();
				}
			}
		}.execute();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		// The popup is shown first and the package is refreshed afterwards. The refresh does
		// nothing until loadGiftsData has set the catalogue.
		super.showAtLocation(parent, gravity, x, y);
		// 每次显示时刷新礼物包（上次打开后可能送出或收到了礼物）
		loadGiftsPackage();
	}

	private String getLocalUid()
	{
		return MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid();
	}

	private String getFriendNickName()
	{
		RosterElementEntity friend = MyApplication.getInstance(parentActivity).getIMClientManager().getRosterProvider().getFriendInfoByUid(friendUid);
		// A friend missing from the roster yields an empty nickname rather than null.
		return friend != null ? friend.getNickname() : "";
	}

	/**
	 * The keys "name" and "desc" must match the from-array in createAdapter; both grids share this
	 * row shape.
	 */
	private static Map<String, String> row(String name, String desc)
	{
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		m.put("desc", desc);
		return m;
	}

	private SimpleAdapter createAdapter(List<Map<String, String>> rows)
	{
		// One item layout serves both grids: "name" is bound to the name view and "desc" to the
		// description view.
		return new SimpleAdapter(parentActivity, rows, R.layout.chatting_gifts_tools_popup_item
				, new String[]{"name", "desc"}
				, new int[]{R.id.gifts_tools_popup_item_name, R.id.gifts_tools_popup_item_desc});
	}
}
