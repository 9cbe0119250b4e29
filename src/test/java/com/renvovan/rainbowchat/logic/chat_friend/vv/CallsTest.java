/*
 * Drives voice and video calls between app user 10001, in a chat with 10002, and an ImPeer logged
 * in as 10002. Call packets are exchanged by typeu, and the tests check dialogs, call activities
 * and the in-chat call panel. openChatWithLina must run after the peer logs in, since it waits for
 * 10002 to show online in the roster. await runs the blocking receive on its own thread while
 * idleUntil pumps the main looper. The cases cover outgoing and incoming voice calls, a video call
 * rejected from either side, and an unanswered voice call timing out on the looper's clock.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallsTest extends AppTestCase {
	private MyChatActivity chat;

	/** 张伟 logs in (李娜 already online) and opens the chat with 李娜. */
	private void openChatWithLina() {
		login("10001", "111111");
		// a call request is only taken from a friend the roster shows online
		idleUntil("李娜 online in the roster", () -> {
			RosterElementEntity lina = app.getIMClientManager().getRosterProvider().getFriendInfoByUid("10002");
			return lina != null && lina.isOnline();
		});
		chat = Robolectric.buildActivity(MyChatActivity.class, IntentFactory.createChatIntent(app, "10002", "李娜")).setup().get();
	}

	/** Taps "+" and the panel's item at the given position (2 voice call, 3 video call). */
	private void tapPlus(int position) {
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		((GridView) chat.findViewById(R.id.chatting_plus_functions_gridview_id)).performItemClick(null, position, position);
	}

	/** The data of the next packet of the typeu the peer gets, while the app's main looper runs. */
	static String await(ImPeer peer, int typeu) throws Exception {
		// receive waits up to 10000 ms; any failure there is rethrown by got.get below.
		FutureTask<JsonObject> got = new FutureTask<>(() -> peer.receive(typeu, 10000));
		new Thread(got).start();
		// idleUntil keeps the main looper running, so packets the app queued on it can actually be
		// sent.
		idleUntil("typeu " + typeu + " to " + peer.uid, got::isDone);
		return got.get().get("data").getAsString();
	}

	private View callPanel() {
		return chat.findViewById(R.id.chatting_list_view_realTimeVoiceOprLL);
	}

	@Test
	public void voiceCallFromTheChatRingsAtTheFriendWhoAnswers() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			tapPlus(2);
			Dialog out = ShadowDialog.getLatestDialog();
			// The outgoing dialog is already showing right after the tap, before the peer has
			// received anything.
			assertTrue(out instanceof VoiceCallOutDialog && out.isShowing());
			// The peer must get a typeu 17 packet whose data is the voice call type.
			assertEquals(VVP2PProvider.CALL_TYPE_VOICE, await(lina, 17));

			// A typeu 19 reply from the peer must close the dialog and show the call panel.
			lina.send("10001", 19, VVP2PProvider.CALL_TYPE_VOICE);
			idleUntil("call panel shown", () -> callPanel().getVisibility() == View.VISIBLE);
			assertFalse(out.isShowing());
			chat.findViewById(R.id.chatting_list_view_realTimeVoiceEndBtn).performClick();
			// The end button must send typeu 14 to the peer and hide the panel.
			assertEquals(VVP2PProvider.CALL_TYPE_VOICE, await(lina, 14));
			assertEquals(View.GONE, callPanel().getVisibility());
		}
	}

	@Test
	public void voiceCallFromTheFriendAcceptedThenHungUpByTheFriend() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			lina.send("10001", 17, VVP2PProvider.CALL_TYPE_VOICE);
			// An incoming typeu 17 packet must open VoiceCallComeDialog.
			idleUntil("ringing", () -> ShadowDialog.getLatestDialog() instanceof VoiceCallComeDialog);
			Dialog come = ShadowDialog.getLatestDialog();
			come.findViewById(R.id.vv_voice_call_acceptBtn).performClick();
			assertEquals(VVP2PProvider.CALL_TYPE_VOICE, await(lina, 19));
			idleUntil("call panel shown", () -> callPanel().getVisibility() == View.VISIBLE);
			assertFalse(come.isShowing());

			lina.send("10001", 14, VVP2PProvider.CALL_TYPE_VOICE);
			idleUntil("call panel closed", () -> callPanel().getVisibility() == View.GONE);
			// A typeu 14 from the peer must hide the panel and leave RealTimeVoiceWrapper not
			// talking.
			assertFalse(RealTimeVoiceWrapper.isTalkingImpl());
		}
	}

	@Test
	public void videoCallRejectedInTheAppReachesTheCaller() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			lina.send("10001", 17, VVP2PProvider.CALL_TYPE_VIDEO);
			// waitForStarted yields the intent the chat started; the activity is then built from
			// it by hand.
			VideoCallComeActivity come = Robolectric.buildActivity(VideoCallComeActivity.class,
					waitForStarted(chat, VideoCallComeActivity.class)).setup().get();
			come.findViewById(R.id.vv_video_call_rejectBtn).performClick();
			// Rejecting must send typeu 20 with the video type to the caller and finish the
			// activity.
			assertEquals(VVP2PProvider.CALL_TYPE_VIDEO, await(lina, 20));
			assertTrue(come.isFinishing());
		}
	}

	@Test
	public void videoCallFromTheChatClosesWhenTheFriendRejects() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			tapPlus(3);
			VideoCallOutActivity out = Robolectric.buildActivity(VideoCallOutActivity.class,
					waitForStarted(chat, VideoCallOutActivity.class)).setup().get();
			assertEquals(VVP2PProvider.CALL_TYPE_VIDEO, await(lina, 17));
			// A typeu 20 from the peer must finish the call-out activity.
			lina.send("10001", 20, VVP2PProvider.CALL_TYPE_VIDEO);
			idleUntil("call-out closed", out::isFinishing);
		}
	}

	@Test
	public void unansweredVoiceCallIsAbortedAfterItsTimeout() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			// The timeout is measured from this moment, taken just before the call starts.
			long shown = SystemClock.uptimeMillis();
			tapPlus(2);
			Dialog out = ShadowDialog.getLatestDialog();
			await(lina, 17);
			// the looper's clock went on while the request travelled: up to 1 s before the timeout
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + VoiceCallOutDialog.CALL_TIMEOUT - 1000 - SystemClock.uptimeMillis()));
			// One second before the timeout the dialog must still be up.
			assertTrue(out.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			// After the last second the app must send typeu 18 with the voice type and close the
			// dialog.
			assertEquals(VVP2PProvider.CALL_TYPE_VOICE, await(lina, 18));
			assertFalse(out.isShowing());
		}
	}
}
