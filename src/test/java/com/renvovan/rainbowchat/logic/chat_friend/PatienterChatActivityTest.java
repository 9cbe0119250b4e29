/*
 * Robolectric tests of the patient chat screen as reached through the patient main screen.
 * openPatientChat starts that screen for patient 20001, then starts PatienterChatActivity from the
 * intent held by the current tab. It keeps the controller in shown so tests can pause and resume
 * that same activity. The tests check three things: a status observer that is present only while
 * the screen is resumed; text and recorded voice arriving at an ImPeer logged in as 20001; and a
 * reply from that peer landing in the app's message list for 20001. nextMessage, holdToTalk, http
 * and CHAT are shared from MyChatActivityTest.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Intent;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.PatienterMainActivity;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;

import static com.renvovan.rainbowchat.logic.chat_friend.MyChatActivityTest.CHAT;
import static com.renvovan.rainbowchat.logic.chat_friend.MyChatActivityTest.holdToTalk;
import static com.renvovan.rainbowchat.logic.chat_friend.MyChatActivityTest.http;
import static com.renvovan.rainbowchat.logic.chat_friend.MyChatActivityTest.nextMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class PatienterChatActivityTest extends AppTestCase {
	private PatienterChatActivity chat;
	/**
	 * Kept next to chat so the lifecycle of the very instance under test can be driven.
	 */
	private ActivityController<PatienterChatActivity> shown;

	/** The patient screen opens on its chat tab; the tab's activity is started from the intent the screen gave it. */
	private void openPatientChat() {
		login("10001", "111111");
		PatienterMainActivity main = Robolectric.buildActivity(PatienterMainActivity.class, IntentFactory.createPatienterMainChatIntent(app, "20001", "刘洋")).setup().get();
		// The tab spec is unwrapped from its shadow to read its content intent; this relies on the
		// main screen opening on the chat tab for the intent built above.
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		shown = Robolectric.buildActivity(PatienterChatActivity.class, tab.getContentAsIntent()).setup();
		chat = shown.get();
	}

	@Test
	public void aPausedPatientChatIsNoLongerToldOfStatusChanges() {
		openPatientChat();
		// Captures the observer the resumed screen installed, so after resume the test can require
		// that same instance rather than any non-null one.
		Object told = RosterElementEntity.getLiveStatusChangeObs();
		shown.pause();
		assertNull(RosterElementEntity.getLiveStatusChangeObs());
		shown.resume();
		assertSame(told, RosterElementEntity.getLiveStatusChangeObs());
	}

	@Test
	public void textFromTheInputBoxReachesThePatient() throws Exception {
		// The peer connects before the screen opens so it is online when the send happens; closing
		// it in try-with-resources ends its session after each test.
		try (ImPeer patient = ImPeer.login("20001", "555555")) {
			openPatientChat();
			((TextView) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("记得按时服药");
			chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
			JsonObject m = nextMessage(patient);
			// One list comparison checks text, ty, fromType and toType together, so a failure
			// prints all four.
			assertEquals(Arrays.asList("记得按时服药", 0, 0, 1), Arrays.asList(m.get("m").getAsString(), m.get("ty").getAsInt(), m.get("fromType").getAsInt(), m.get("toType").getAsInt()));
		}
	}

	@Test
	public void recordedVoiceGoesUpAndToThePatient() throws Exception {
		try (ImPeer patient = ImPeer.login("20001", "555555")) {
			openPatientChat();
			byte[] voice = holdToTalk(chat);
			JsonObject m = nextMessage(patient);
			assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(m.get("ty").getAsInt(), m.get("fromType").getAsInt(), m.get("toType").getAsInt()));
			// The body's m field is a file name; downloading it from the stub server for user
			// 20001 must give back exactly the bytes holdToTalk recorded.
			assertArrayEquals(voice, http(CHAT + "BinaryDownloader?action=voice_d&user_uid=20001&file_name=" + m.get("m").getAsString(), null));
		}
	}

	@Test
	public void aReplyFromThePatientShowsInThePatientChat() throws Exception {
		try (ImPeer patient = ImPeer.login("20001", "555555")) {
			openPatientChat();
			JsonObject b = new JsonObject();
			b.addProperty("f", "20001");
			b.addProperty("t", "10001");
			b.addProperty("m", "好的，谢谢医生");
			b.addProperty("ty", 0);
			b.addProperty("fromType", 1);
			b.addProperty("toType", 0);
			// The packet is sent with typeu 3 and a body marking 20001 as fromType 1 and 10001 as
			// toType 0.
			patient.send("10001", 3, b.toString());
			// The list is fetched once and then polled, so this relies on the provider appending
			// to that same instance.
			ArrayList<ChatMsgEntity> rows = app.getIMClientManager().getMessagesProvider().getMessages(app, "20001").getDataList();
			idleUntil("reply shown", () -> rows.size() == 1);
			// The row is expected with msg type 2, not the ty 0 carried in the body.
			assertEquals(Arrays.asList(2, "好的，谢谢医生"), Arrays.asList(rows.get(0).getMsgType(), rows.get(0).getText()));
		}
	}
}
