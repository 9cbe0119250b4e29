/*
 * Tests of the gift popup opened from the chat between 10001 and 10002. Results are checked on the
 * wire through ImPeer and in the stub server's gift_packages rows through StoreRows. When a gift
 * is sent, it must reach the friend, one unit must move from sender to receiver, and the popup
 * must close. A gift that was spent through a direct REST call after the popup loaded must be
 * refused with a toast, the package reloaded and nothing added to the chat. A gift received from
 * the friend must show a toast and be stored as a type 9 row.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.widget.GridView;
import android.widget.PopupWindow;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GiftsToolsPopupWindowTest extends AppTestCase {

	private MyChatActivity openChatWithLina() {
		login("10001", "111111");
		return Robolectric.buildActivity(MyChatActivity.class, IntentFactory.createChatIntent(app, "10002", "李娜")).setup().get();
	}

	/**
	 * Linear scan of gift_packages for the row matching both user and gift ident, returning its
	 * gift_count, or 0 when no row matches.
	 */
	private static int countInPackage(String uid, String ident) {
		for (JsonObject g : StoreRows.table("gift_packages"))
			if (uid.equals(g.get("user_uid").getAsString()) && ident.equals(g.get("gift_ident").getAsString()))
				return g.get("gift_count").getAsInt();
		return 0;
	}

	@Test
	public void giftFromThePackageReachesTheFriend() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			MyChatActivity chat = openChatWithLina();
			chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
			((GridView) chat.findViewById(R.id.chatting_plus_functions_gridview_id)).performItemClick(null, 4, 4);
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			GridView pkg = popup.getContentView().findViewById(R.id.gifts_tools_popup_packageGrid);
			// The package grid fills asynchronously, so the test idles until both entries are in
			// the adapter.
			idleUntil("package shown", () -> pkg.getAdapter() != null && pkg.getAdapter().getCount() == 2);
			assertEquals("鲜花", ((Map<?, ?>) pkg.getAdapter().getItem(0)).get("name"));
			pkg.performItemClick(null, 0, 0);

			// receive blocks, so it runs on its own thread while idleUntil keeps the main looper
			// turning for the app's send to go out.
			FutureTask<JsonObject> got = new FutureTask<>(() -> lina.receive(3, 10000));
			new Thread(got).start();
			idleUntil("gift to lina", got::isDone);
			JsonObject m = JsonParser.parseString(got.get().get("data").getAsString()).getAsJsonObject();
			// ty and m are joined into one string so a single assertion shows both values.
			assertEquals("3 g01", m.get("ty").getAsInt() + " " + m.get("m").getAsString());
			// One unit moved: the sender ends at 2 and the receiver at 3, so the fixture held 3
			// and 2 before the send.
			assertEquals(2, countInPackage("10001", "g01"));
			assertEquals(3, countInPackage("10002", "g01"));
			assertFalse(popup.isShowing());
		}
	}

	@Test
	public void giftUsedUpMeanwhileIsNotSent() throws Exception {
		MyChatActivity chat = openChatWithLina();
		chat.doShowGiftsToolsPopupWindow();
		GridView pkg = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gifts_tools_popup_packageGrid);
		idleUntil("package shown", () -> pkg.getAdapter() != null && pkg.getAdapter().getCount() == 2);
		// 张伟's only 咖啡 goes to 王强 from another device
		new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8080/rainbowchat_pro/rest/gift_send")
				.post(new FormBody.Builder().add("from_uid", "10001").add("to_uid", "10003").add("gift_ident", "g02").build()).build()).execute().close();
		// The grid still shows the gift at position 1, confirming it has not reloaded before the
		// click.
		assertEquals("咖啡", ((Map<?, ?>) pkg.getAdapter().getItem(1)).get("name"));
		pkg.performItemClick(null, 1, 1);

		idleUntil("refused", () -> "礼物包中已没有该礼物，无法送出".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the package is fetched again and now holds one entry.
		idleUntil("package reloaded", () -> pkg.getAdapter().getCount() == 1);
		// No chat row may be added for 10002 when the gift is refused.
		assertEquals(0, app.getIMClientManager().getMessagesProvider().getMessages(chat, "10002").getDataList().size());
	}

	@Test
	public void giftFromTheFriendShowsInTheOpenChat() throws Exception {
		MyChatActivity chat = openChatWithLina();
		// a friend's message is only taken as one once the roster lists the friend
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			// Raw body with ty 3 naming gift g03, sent with typeu 3.
			lina.send("10001", 3, "{\"f\":\"10002\",\"t\":\"10001\",\"m\":\"g03\",\"ty\":3}");
			idleUntil("gift hint shown", () -> "收到礼物「蛋糕」，价值 50".equals(ShadowToast.getTextOfLatestToast()));
		}
		List<ChatMsgEntity> rows = app.getIMClientManager().getMessagesProvider().getMessages(chat, "10002").getDataList();
		// The received gift is stored as the last row with msg type 9 and the gift ident as its
		// text.
		assertEquals("9 g03", rows.get(rows.size() - 1).getMsgType() + " " + rows.get(rows.size() - 1).getText());
	}
}
