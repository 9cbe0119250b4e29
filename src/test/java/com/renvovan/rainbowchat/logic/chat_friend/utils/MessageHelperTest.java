/*
 * Exercises MessageHelper.sendPlainTextMessageAsync against ImPeer peers and the stub server. It
 * checks chat rows in the messages provider and conversation rows in the alarms provider. The
 * cases are a round trip in which the sent row's status changes, two back-to-back sends to
 * different users, a send the server never takes, and a message stored for an offline user that is
 * fetched at the next login. Lists are fetched once and then polled with idleUntil, which relies
 * on the providers updating them in place.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class MessageHelperTest extends AppTestCase {

	private static ChatMsgEntity last(List<ChatMsgEntity> l) {
		// Returns null on an empty list, so polling conditions can run before the first row
		// appears.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/**
	 * Builds the JSON body a peer sends, with sender, receiver, text and ty 0.
	 */
	private static String peerMessage(String from, String to, String text) {
		JsonObject mb = new JsonObject();
		mb.addProperty("f", from);
		mb.addProperty("t", to);
		mb.addProperty("m", text);
		mb.addProperty("ty", 0);
		return mb.toString();
	}

	@Test
	public void textMessagesGoBothWaysAndTheSentOneTurnsDelivered() throws Exception {
		login("10001", "111111");
		IMClientManager imc = app.getIMClientManager();
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			// A bare Activity is enough as the send's context; no chat screen is involved.
			Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
			MessageHelper.sendPlainTextMessageAsync(chat, "10002", "李娜", "下午三点会诊", 0, 0, null);
			// Blocks up to 5000 ms for the next typeu 3 packet, which works because the send runs
			// asynchronously.
			JsonObject got = lina.receive(3, 5000);
			assertEquals("10001", got.get("from").getAsString());
			assertEquals("下午三点会诊", JsonParser.parseString(got.get("data").getAsString()).getAsJsonObject().get("m").getAsString());
			List<ChatMsgEntity> withLina = imc.getMessagesProvider().getMessages(app, "10002").getDataList();
			// Waits until the newest row for 10002 reaches send status 1.
			idleUntil("sent row delivered", () -> last(withLina) != null && last(withLina).getSendStatus() == 1);

			lina.send("10001", 3, peerMessage("10002", "10001", "收到"));
			idleUntil("reply in the messages", () -> "收到".equals(last(withLina).getText()));
			// The conversation with 10002 is expected at index 0 of the alarm rows, carrying the
			// reply's text.
			AlarmMessageDto alarm = imc.getAlarmsProvider().getAlarmsData().getDataList().get(0);
			assertEquals("10002", alarm.getDataId());
			assertEquals("收到", alarm.getMsgContent());
		}
	}

	@Test
	public void twoQuickMessagesToTwoUsersEachGoToTheirOwn() throws Exception {
		login("10001", "111111");
		IMClientManager imc = app.getIMClientManager();
		// Waits for the roster to list 20001 before messaging that user.
		idleUntil("roster loaded", () -> imc.getRosterProvider().isUserInRoster("20001"));
		try (ImPeer lina = ImPeer.login("10002", "222222"); ImPeer patient = ImPeer.login("20001", "555555")) {
			Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
			MessageHelper.sendPlainTextMessageAsync(chat, "10002", "李娜", "下午会诊", 0, 0, null);
			// Sent straight after the first send, with 1 as the sixth argument where 10002 got 0.
			MessageHelper.sendPlainTextMessageAsync(chat, "20001", "刘洋", "按时服药", 0, 1, null);
			assertEquals("下午会诊", JsonParser.parseString(lina.receive(3, 5000).get("data").getAsString()).getAsJsonObject().get("m").getAsString());
			assertEquals("按时服药", JsonParser.parseString(patient.receive(3, 5000).get("data").getAsString()).getAsJsonObject().get("m").getAsString());
			List<AlarmMessageDto> rows = imc.getAlarmsProvider().getAlarmsData().getDataList();
			// Rows are looked up by data id because the order of the two conversations is not
			// asserted.
			idleUntil("both conversations listed", () -> alarm(rows, "10002") != null && alarm(rows, "20001") != null);
			assertEquals("下午会诊", alarm(rows, "10002").getMsgContent());
			assertEquals("按时服药", alarm(rows, "20001").getMsgContent());
		}
	}

	/**
	 * Linear search by data id, returning null when no row matches.
	 */
	private static AlarmMessageDto alarm(List<AlarmMessageDto> rows, String uid) {
		for (AlarmMessageDto a : rows)
			if (uid.equals(a.getDataId()))
				return a;
		return null;
	}

	@Test
	public void aMessageTheServerNeverTakesTurnsFailed() {
		login("10001", "111111");
		StubServer.reset(); // the server forgets the session, so it neither takes nor acknowledges what comes
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		MessageHelper.sendPlainTextMessageAsync(chat, "10002", "李娜", "在吗", 0, 0, null);
		List<ChatMsgEntity> withLina = app.getIMClientManager().getMessagesProvider().getMessages(app, "10002").getDataList();
		// With no acknowledgement the newest row must end at send status 2.
		idleUntil("sent row failed", () -> last(withLina) != null && last(withLina).getSendStatus() == 2);
	}

	@Test
	public void aMessageToAnOfflineUserArrivesAtTheNextLoginWithTheRoster() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			lina.send("10001", 3, peerMessage("10002", "10001", "明早交班"));
			// Waits for a typeu -4 packet before the peer disconnects, so the message is with the
			// server first.
			lina.receive(-4, 5000);
		}
		// 10001 logs in only after the message was sent, so it was offline at send time.
		login("10001", "111111");
		IMClientManager imc = app.getIMClientManager();
		idleUntil("roster loaded", () -> imc.getRosterProvider().isUserInRoster("10002"));
		assertEquals("李娜", imc.getRosterProvider().getFriendInfoByUid("10002").getNickname());
		List<ChatMsgEntity> withLina = imc.getMessagesProvider().getMessages(app, "10002").getDataList();
		// The offline message must appear as the newest row for 10002 without any peer being
		// online.
		idleUntil("offline message fetched", () -> last(withLina) != null && "明早交班".equals(last(withLina).getText()));
	}
}
