/*
 * Shows the local user's gift history as a list of "received from" or "sent to" lines, each with
 * its send time. The local uid and an optional gift id come from the launching Intent. queryData
 * first makes sure the shared gift catalogue is cached, using a blocking fetch, and then requests
 * the history rows. refreshToView can then turn each row's gift_ident into a display name without
 * touching the network. When the catalogue could not be loaded, the raw gift_ident is shown in
 * place of the name.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eva.android.DataLoadableActivity;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 礼物记录界面：列出本地用户收到和送出的礼物（指定了礼物ID时只列该礼物的）.
 */
public class GiftsHistoryActivity extends DataLoadableActivity
{
	/** 本地用户的uid */
	private String localUid = null;
	/** 只看此礼物的记录（为null时不限） */
	private String giftIdent = null;

	private ListView listView = null;
	private View emptyView = null;

	@Override
	protected void initDataFromIntent()
	{
		// The list is read by position: index 0 is the local uid and index 1 is the gift id, which
		// is null when the history is not limited to one gift. The gifts popup opens this screen
		// with null.
		ArrayList params = IntentFactory.parseGiftHistoryIntent(getIntent());
		localUid = (String)params.get(0);
		giftIdent = (String)params.get(1);
	}

	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.gifts_history_titleBar;
		setContentView(R.layout.gifts_history);
		setTitle(R.string.gifts_history_title);

		listView = (ListView)findViewById(R.id.gifts_history_listView);
		emptyView = findViewById(R.id.gifts_history_emptyView);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// 先确保礼物目录已加载（用于显示礼物名称）
		GiftsProvider.getIntance().getGiftsMeta(true);
		// The catalogue is loaded on this same thread just before, so it is ready before the
		// history rows come back.
		return HttpRestHelper.submitGetGiftsHistoryToServer(localUid, giftIdent);
	}

	@Override
	protected void refreshToView(Object data)
	{
		// Each row is a flat string map. The keys read below are gift_ident, to_uid,
		// from_nickname, to_nickname and send_time. The loop then adds a "content" key to every
		// row.
		ArrayList<HashMap<String, String>> rows = new Gson().fromJson((String)data
				, new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
		// Passing false never triggers a network call here; it only reads what queryData cached,
		// and may return null if that fetch failed.
		GiftsMeta gm = GiftsProvider.getIntance().getGiftsMeta(false);

		for(HashMap<String, String> r : rows)
		{
			// Example: for a row with gift_ident "g7" that is missing from the catalogue, g is
			// null and the line shows "g7" as the gift name.
			Gift g = (gm == null ? null : gm.getGift(r.get("gift_ident")));
			String giftName = (g != null ? g.getGift_name() : r.get("gift_ident"));
			// 收到的礼物显示赠送人，送出的礼物显示接收人
			if(localUid.equals(r.get("to_uid")))
				r.put("content", MessageFormat.format(getString(R.string.gifts_history_received), r.get("from_nickname"), giftName));
			else
				r.put("content", MessageFormat.format(getString(R.string.gifts_history_sent), r.get("to_nickname"), giftName));
		}

		// Only "content" and "send_time" are shown, bound in that order to the item's content and
		// time views.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.gifts_history_item
				, new String[]{"content", "send_time"}
				, new int[]{R.id.gifts_history_item_content, R.id.gifts_history_item_time}));
		// The empty view is visible only when the server returned zero rows.
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
