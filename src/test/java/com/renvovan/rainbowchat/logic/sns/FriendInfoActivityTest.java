/*
 * Two FriendInfoActivity paths. Clicking the nickname bar of a temporary chat with 10003 starts
 * FriendInfoActivity, whose intent parses back to that uid and name. With 10003 logged in as a
 * peer, clicking add and confirming the dialog sends a request; the peer receives it and the stub
 * server stores it as exactly one pending request.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.FriendRows;

import static org.junit.Assert.assertEquals;

public class FriendInfoActivityTest extends AppTestCase {

	@Test
	public void chatTitleOpensTheUsersProfile() {
		login("10001", "111111");
		TempChatActivity chat = Robolectric.buildActivity(TempChatActivity.class,
				IntentFactory.createTempChatIntent(app, "10003", "王强")).setup().get();
		chat.findViewById(R.id.chatting_list_view_nickNameView).performClick();

		Intent profile = waitForStarted(chat, FriendInfoActivity.class);
		// parseFriendInfoIntent gives a list, and element 0 holds the entity.
		RosterElementEntity shown = (RosterElementEntity) IntentFactory.parseFriendInfoIntent(profile).get(0);
		assertEquals("10003", shown.getUser_uid());
		assertEquals("王强", shown.getNickname());
	}

	@Test
	public void addButtonSendsTheRequestToTheUser() throws Exception {
		login("10001", "111111");
		try (ImPeer peer = ImPeer.login("10003", "333333")) {
			// Built by hand with only a uid and nickname, for a user who is not in the roster; the
			// add button has to be visible for such a user.
			RosterElementEntity stranger = new RosterElementEntity();
			stranger.setUser_uid("10003");
			stranger.setNickname("王强");
			FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
					IntentFactory.createFriendInfoIntent(app, stranger)).setup().get();
			View add = info.findViewById(R.id.sns_friend_info_addFriendBtn);
			assertEquals(View.VISIBLE, add.getVisibility());
			add.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.eva_alert_btn_positive).performClick();

			JsonObject got = peer.receive(6, 5000);
			// data is JSON text, and the regex keeps only the digits after user_uid. For example,
			// {"user_uid":"10001","x":1} becomes 10001. Without a match, replaceAll returns the
			// whole string and the assertion fails.
			assertEquals("10001", got.get("data").getAsString().replaceAll(".*\"user_uid\":\"(\\d+)\".*", "$1"));
			List<JsonObject> pending = FriendRows.requests();
			// Exactly one row, so a request sent twice would show as 2.
			assertEquals(1, pending.size());
			assertEquals("10001", pending.get(0).get("from").getAsString());
			assertEquals("10003", pending.get(0).get("to").getAsString());
		}
	}
}
