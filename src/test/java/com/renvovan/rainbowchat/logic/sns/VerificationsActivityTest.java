/*
 * Friend requests and roster updates. In the first test, a request sent by peer 10003 shows up on
 * the server and in VerificationsActivity's list with its text. Clicking the item starts
 * FriendReqProcessActivity, and agreeing there sends the peer a reply carrying 10001, adds 10003
 * to the roster once, and leaves the two as friends with no request pending. In the second test, a
 * new-friend notice for someone already in the roster leaves one entry. countInRoster counts
 * matches instead of testing for presence, so a duplicate shows as 2.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.FriendRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerificationsActivityTest extends AppTestCase {

	private int countInRoster(String uid) {
		int n = 0;
		for (RosterElementEntity r : app.getIMClientManager().getRosterProvider().getRosterData(app, false).getDataList())
			if (uid.equals(r.getUser_uid())) n++;
		return n;
	}

	@Test
	public void requestFromPeerIsListedAndAgreed() throws Exception {
		login("10001", "111111");
		try (ImPeer peer = ImPeer.login("10003", "333333")) {
			peer.send("0", 5, "{\"localUserUid\":\"10003\",\"friendUserUid\":\"10001\",\"desc\":\"我是王强\"}");
			idleUntil("request on the server", () -> !FriendRows.requests().isEmpty());

			VerificationsActivity ver = Robolectric.buildActivity(VerificationsActivity.class,
					IntentFactory.createVerificationRemindersActivityIntent(app)).setup().get();
			ListView list = ver.findViewById(R.id.sns_verifications_listView);
			// After the count is right, populateItems makes the ListView create its child views,
			// so getChildAt(0) has a view to read.
			idleUntil("request listed", () -> list.getAdapter().getCount() == 1);
			shadowOf(list).populateItems();
			assertEquals("我是王强", ((TextView) list.getChildAt(0).findViewById(R.id.sns_verifications_item_descView)).getText().toString());

			// Starts FriendReqProcessActivity for a result; the captured intent is used to build
			// it.
			shadowOf(list).performItemClick(0);
			ShadowActivity.IntentForResult process = shadowOf(ver).getNextStartedActivityForResult();
			FriendReqProcessActivity proc = Robolectric.buildActivity(FriendReqProcessActivity.class, process.intent).setup().get();
			proc.findViewById(R.id.sns_friend_req_process_agreeBtn).performClick();
			idleUntil("agreed", proc::isFinishing);

			assertEquals("10001", peer.receive(10, 5000).get("data").getAsString().replaceAll(".*\"user_uid\":\"(\\d+)\".*", "$1"));
			// Polls for exactly one entry, so an entry added twice keeps the wait from ending.
			idleUntil("new friend in the app's roster", () -> countInRoster("10003") == 1);
			assertTrue(FriendRows.areFriends("10001", "10003"));
			assertTrue(FriendRows.requests().isEmpty());
		}
	}

	@Test
	public void newFriendNoticeForAListedFriendKeepsOneEntry() throws Exception {
		login("10001", "111111");
		RosterProvider roster = app.getIMClientManager().getRosterProvider();
		// The roster has to hold 10002 before the notice arrives, so a notice that added instead
		// of merging would give a count of 2.
		idleUntil("roster loaded", () -> roster.isUserInRoster("10002"));
		try (ImPeer peer = ImPeer.login("10002", "222222")) {
			// 李娜 agrees to a request of 张伟 though both are friends already (each had asked the other)
			peer.send("0", 8, "{\"srcUserUid\":\"10001\",\"localUserUid\":\"10002\",\"localUserNickName\":\"李娜\"}");
			// The peer's reply shows that the server has handled the notice.
			peer.receive(10, 5000);
			// There is no state to poll for, so the test waits a fixed time before counting.
			idleFor(1000);
			assertEquals(1, countInRoster("10002"));
		}
	}
}
